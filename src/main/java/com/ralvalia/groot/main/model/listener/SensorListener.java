/*
 * Turns gyroscope readings into per-minute restlessness flags and uploads them in ten-minute
 * windows through DataUploadApi.uploadSleepData. startListening must run first: it registers this
 * listener and fetches the power and keyguard managers that the timer reads. Each accepted event
 * integrates angular speed into angle, adds to shake_count for each axis that moved half a degree
 * or more, and starts a CountDownTimer if none is running. Each tick turns shake_count into a 0 or
 * 1 in shakeSamples and resets it, and the finish posts the samples; the upload callbacks or
 * stopListening clear the timer and the samples.
 */
package com.ralvalia.groot.main.model.listener;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.PowerManager;

import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.TimeUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.health.model.api.DataUploadApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SensorListener implements SensorEventListener {
  public Context context;
  /**
   * Timestamp of the previous event in nanoseconds; zero means no event has been seen yet, so the
   * first event only records times and skips integration.
   */
  public float timestamp = 0;
  /**
   * Same event time kept as a long; it is the value subtracted when computing dT.
   */
  private long lastEventTimestamp = 0;
  /**
   * Running rotation per axis in radians, summed over every accepted event; this class never
   * resets it.
   */
  public float angle[]= new float[3];
  /**
   * Zero also means "not yet set", so an axis whose degree reading is exactly zero is re-seeded
   * instead of compared.
   */
  public float lastX = 0, lastY = 0, lastZ = 0;  //上次x,y,z轴角度值
  /**
   * Threshold crossings since the last tick; each tick sets it back to 0.
   */
  public int shake_count = 0;
  public SensorManager sensorManager;
  public Sensor gyroscope;
  /**
   * Window start as Unix seconds, sent as start_time.
   */
  public int sleepStartTime;

  public UserService userService;
  public PowerManager powerManager;

  public KeyguardManager keyguardManager;

  /**
   * One entry per tick: 0 for a still minute with the keyguard locked, 1 otherwise.
   */
  public List<Integer> shakeSamples = new ArrayList<>();
  public CountDownTimer sleepTimer;

  public SensorListener(Context context) {
    this.context = context;
  }

  /**
   * Unregisters from the sensor service, cancels any running window and discards its samples, so
   * nothing is uploaded for that window.
   */
  public void stopListening() {
    if (sensorManager != null) {
      sensorManager.unregisterListener(this);
      sensorManager = null;
    }
    if (sleepTimer != null) {
      sleepTimer.cancel();
      sleepTimer = null;
    }
    shakeSamples.clear();
  }

  public void startListening() {
    // Get an instance of the SensorManager
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    if (sensorManager == null) {
      Logger.logInfo("groot-sensor", "sensor\u00a0not\u00a0supported");
    }
    // SENSOR_DELAY_NORMAL sets how often onSensorChanged fires; a slower rate means a larger dT
    // per integration step.
    sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    Logger.logInfo("groot-sensor", "sensor supported");
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {

  }

  @Override
  public void onSensorChanged(final SensorEvent sensorEvent) {
    if (sensorEvent.sensor == null) {
      return;
    }
    String hourText = TimeUtil.formatUTC(System.currentTimeMillis(), "HH");
    int currentHour = Integer.parseInt(hourText);
    // The hour string from TimeUtil.formatUTC is parsed to 0–23. Events are dropped for hours 3–4
    // and 10–20, so only hours 0–2, 5–9 and 21–23 count: hour 2 passes, hour 3 returns.
    if ((currentHour > 2 && currentHour < 5) || (currentHour > 9 && currentHour < 21)) {
      return;
    }
    // Looked up on every event, so a logout stops sampling from the next event on.
    userService = ModuleManager.getInstance().getUserService();
    if (userService == null || !userService.isLoggedIn()) {
      return;
    }
    if (sensorEvent.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
      return;
    }
    // Only one window runs at a time; the timer is set back to null in the upload callbacks (and
    // by stopListening), so the next window starts on the first event after an upload answers.
    if (sleepTimer == null) {
      // Ten-minute window (600000 ms) that ticks once a minute (60000 ms); the window's samples
      // are posted when it finishes.
      sleepTimer = new CountDownTimer(600000, 1000 * 60) {
        @Override
        public void onTick(long l) {
          // A minute counts as still (0) only when there were fewer than 300 crossings and the
          // keyguard is locked. For example, 120 crossings with the keyguard unlocked still gives
          // 1.
          if (shake_count < 300 && keyguardManager.isKeyguardLocked()) {  //静止或并未长时间未进行操作
            shakeSamples.add(0);
            Logger.logInfo("groot-sensor", "shakeTime: " + shake_count + " isScreenOn: " + powerManager.isScreenOn() + " isKeyguardLocked "
                + keyguardManager.isKeyguardLocked());
          } else { //有晃动
            shakeSamples.add(1);
            Logger.logInfo("groot-sensor", "shakeTime: " + shake_count + " isScreenOn: " + powerManager.isScreenOn() + " isKeyguardLocked "
                + keyguardManager.isKeyguardLocked());
          }
          // Resetting here makes each sample cover only the events since the previous tick.
          shake_count = 0;
        }

        //休眠时长间隔为10分钟时，发起io请求
        @Override
        public void onFinish() {
          try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start_time", sleepStartTime);
            JSONArray jsonArray = new JSONArray();
            // point keeps the samples in tick order.
            for (int i = 0; i < shakeSamples.size(); i++) {
              jsonArray.put(i, shakeSamples.get(i));
            }
            jsonObject.put("point", jsonArray);
            Calendar calendar = Calendar.getInstance();
            int offset = calendar.get(Calendar.ZONE_OFFSET); // 时区
            int dstOff = calendar.get(Calendar.DST_OFFSET); // 夏令时偏移
            // Zone offset plus daylight-saving offset, each converted from milliseconds to
            // seconds. For example, UTC+8 with no DST gives 28800000/1000 + 0 = 28800.
            jsonObject.put("deviation", (offset / 1000) + (dstOff / 1000));
            // Failure, success and a false result all cancel and null the timer and clear the
            // samples, so the next gyroscope event starts a new window.
            DataUploadApi.uploadSleepData(jsonObject, new AsyncCallback<RestResult<Boolean>, Error>() {
              @Override public void onFailure(Error error) {
                if (sleepTimer != null) {
                  sleepTimer.cancel();
                  sleepTimer = null;
                }
                shakeSamples.clear();
                Logger.logError("groot-sensor", "startUploadAppSleepData fail " + error.toString());
              }

              @Override public void onSuccess(RestResult<Boolean> booleanRestResult) {
                if (booleanRestResult.getResult()) {
                  Logger.logInfo("groot-sensor", "startUploadAppSleepData success");
                  if (sleepTimer != null) {
                    sleepTimer.cancel();
                    sleepTimer = null;
                  }
                  shakeSamples.clear();
                } else {
                  Logger.logError("groot-sensor", "startUploadAppSleepData fail");
                  if (sleepTimer != null) {
                    sleepTimer.cancel();
                    sleepTimer = null;
                  }
                  shakeSamples.clear();
                }
              }
            });
          } catch (Exception ignore) {

          }
        }
      };
      sleepTimer.start();
      Calendar calendar = Calendar.getInstance();
      // Unix seconds cast to int, taken right after the timer starts, so start_time marks the
      // window's first second.
      sleepStartTime = (int) (calendar.getTimeInMillis() / 1000);
    }

      if (timestamp != 0) {
        // The nanosecond gap is converted to seconds; events 200000000 ns apart give dT = 0.2.
        final float dT = (sensorEvent.timestamp - lastEventTimestamp) * (1.0f / 1000000000.0f);
        // Angular speed in rad/s times seconds gives the radians added to the running total. For
        // example, 0.5 rad/s over 0.2 s adds 0.1 rad, about 5.7°.
        angle[0] += sensorEvent.values[0] * dT;
        angle[1] += sensorEvent.values[1] * dT;
        angle[2] += sensorEvent.values[2] * dT;
        float anglex = (float) Math.toDegrees(angle[0]);
        float angley = (float) Math.toDegrees(angle[1]);
        float anglez = (float) Math.toDegrees(angle[2]);
        // The first nonzero reading seeds lastX. After that, a move of 0.5° or more from the
        // stored value counts one crossing and becomes the new reference: 10.0 → 10.6 counts, then
        // 10.6 → 10.9 does not.
        if (lastX == 0) {
          lastX = anglex;
        } else {
          if (Math.abs(lastX - anglex) >= 0.5) {
            lastX = anglex;
            shake_count++;
          }
        }
        // Y and Z follow the same rule, so one event can add up to 3 to shake_count.
        if (lastY == 0) {
          lastY = angley;
        } else {
          if (Math.abs(lastY - angley) >= 0.5) {
            lastY = angley;
            shake_count++;
          }
        }
        if (lastZ == 0) {
          lastZ = anglez;
        } else {
          if (Math.abs(lastZ - anglez) >= 0.5) {
            lastZ = anglez;
            shake_count++;
          }
        }
      }
      // Set on every gyroscope event that passes the filters, including the first, so the next
      // event has a base for dT.
      timestamp = sensorEvent.timestamp;
      lastEventTimestamp = sensorEvent.timestamp;
  }
}
