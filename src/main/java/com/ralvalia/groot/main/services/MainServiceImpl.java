/*
 * Module service for the main feature: it reacts to login, logout and network changes, pushes
 * today's server health results to Google Fit, and stores uploaded health and sport records in the
 * local Repository. startSyncGoogleFit checks Google Play availability and Fit permission, then
 * fires five independent requests for the current day: steps, heart rate, sleep, distance and
 * calories. Each callback converts its own result into GoogleFitData objects and shares them, with
 * no ordering between the callbacks. uploadDomainData walks the records of a DataUploadDomain and
 * saves each one according to its runtime type.
 */
package com.ralvalia.groot.main.services;

import android.content.Context;

import com.ralvalia.groot.global.model.api.GlobalApi;
import com.ralvalia.groot.global.model.entity.CalorieDomain;
import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.global.model.entity.DeviceHealthSleep;
import com.ralvalia.groot.global.model.entity.DistanceDomain;
import com.ralvalia.groot.global.model.entity.GoogleFitData;
import com.ralvalia.groot.global.model.entity.HealthData;
import com.ralvalia.groot.global.model.entity.HealthDataDomain;
import com.ralvalia.groot.global.model.entity.HealthHeartRate;
import com.ralvalia.groot.global.model.entity.HealthStep;
import com.ralvalia.groot.global.model.entity.HeartRateDomain;
import com.ralvalia.groot.global.model.entity.SportRecordDomain;
import com.ralvalia.groot.global.model.entity.StepDomain;
import com.ralvalia.groot.global.service.ModuleServiceType;
import com.ralvalia.groot.global.service.module.MainService;
import com.ralvalia.groot.global.util.GoogleService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.main.model.HealthManager;
import com.ralvalia.health.model.Repository;
import com.ralvalia.health.model.entity.Health;
import com.ralvalia.health.model.entity.Sport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import groot.fit.GoogleFitHelper;
import groot.module.ModuleServiceHelper;

public class MainServiceImpl implements MainService {

  public final String logTag = getClass().getSimpleName();

  /**
   * Left empty; module setup happens in onLoggedIn through ModuleServiceHelper.initModule.
   */
  @Override
  public void start(Context context, boolean isLogin) {

  }

  @Override
  public void onNetworkChanged(boolean networkAvailable) {
    // The module's enabled state follows network availability on every change.
    ModuleServiceHelper.setModuleEnabled(this, networkAvailable);
  }

  @Override
  public void startSyncGoogleFit() {
    // Both guards return before any request, so nothing is shared without Play services and Fit
    // permission.
    if (!GoogleService.isGooglePlayAvailable()) {
      Logger.logError(logTag, "startSyncGoogleFit not support google service and return");
      return;
    }
    if (!GoogleFitHelper.getGoogleFit().hasPermission()) {
      Logger.logError(logTag, "startSyncGoogleFit has not permission and return");
      return;
    }
    //auto sync
    {
      // Current time in seconds formatted as yyyy-MM-dd; the same date is both start and end, so
      // each request covers only today.
      long time = System.currentTimeMillis() / 1000;
      String today = TimeFormat.formatTime(time, "yyyy-MM-dd");
      Logger.logInfo(logTag, "startSyncGoogleFit today=" + today);
      GlobalApi.requestHealths("STEP_RESULT_DATA", today, today, new AsyncCallback<RestResult<HealthData<StepDomain>>, Error>() {
        @Override
        public void onFailure(Error error) {
          Logger.logError(logTag, "getStepOfDay-" + error);
        }

        @Override
        public void onSuccess(RestResult<HealthData<StepDomain>> result) {
          Logger.logInfo(logTag, "getStepOfDay onSuccess" + GSON.toJson(result));
          Calendar calendar = Calendar.getInstance();
          // Minute and second are zeroed so each later HOUR_OF_DAY set lands on the top of that
          // hour today.
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          // When the server returns no days, null is passed to parseStepDay.
          StepDomain stepDomain = result.getResult().getDays().isEmpty() ? null : result.getResult().getDays().get(0);
          List<HealthStep.StepDay> stepDays = HealthManager.parseStepDay(stepDomain);
          List<GoogleFitData.Step> steps = new LinkedList<>();
          for (HealthStep.StepDay stepDay : stepDays) {
            int step = stepDay.getStep();
            int hour = stepDay.getHour();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            // The loop stops at the first hour whose start lies in the future, and any entries
            // after it are dropped.
            if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
              break;
            }
            long startTime = calendar.getTimeInMillis() / 1000;
            calendar.set(Calendar.HOUR_OF_DAY, hour + 1);
            // The end is capped at now. At 14:25, hour 14 gives start 14:00 and end min(15:00,
            // 14:25) = 14:25. For hour 23, setting 24 rolls over to the next midnight, and the cap
            // brings it back to now.
            long end = Math.min(calendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000);
            GoogleFitData.Step hourStep = new GoogleFitData.Step(startTime, end, step);
            steps.add(hourStep);
          }
          GoogleFitHelper.getGoogleFit().shareSteps(steps);
        }
      });

      GlobalApi.requestHealths("HEART_RATE_RESULT_DATA", today, today, new AsyncCallback<RestResult<HealthData<HeartRateDomain>>, Error>() {
        @Override
        public void onFailure(Error error) {
          Logger.logError(logTag, "getHeartRateOfDay-" + error);
        }

        @Override
        public void onSuccess(RestResult<HealthData<HeartRateDomain>> result) {
          Logger.logInfo(logTag, "getHeartRateOfDay onSuccess" + GSON.toJson(result));
          Calendar calendar = Calendar.getInstance();
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          // When the server returns no days, null is passed to parseHeartRateHour.
          HeartRateDomain rateDay = result.getResult().getDays().isEmpty() ? null : result.getResult().getDays().get(0);
          List<HealthHeartRate.RateHour> rateDays = HealthManager.parseHeartRateHour(rateDay).getList();
          List<GoogleFitData.HeartRate> heartRates = new LinkedList<>();
          for (HealthHeartRate.RateHour rateHour : rateDays) {
            int hour = rateHour.getHour();
            int avg = rateHour.getAvg();
            // Each hour becomes one sample stamped at the hour's start and carrying that hour's
            // average. Unlike steps, future hours are not filtered out.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            long startTime = calendar.getTimeInMillis() / 1000;
            GoogleFitData.HeartRate heartRate = new GoogleFitData.HeartRate(startTime, avg);
            heartRates.add(heartRate);
          }
          GoogleFitHelper.getGoogleFit().shareHeartRates(heartRates);
        }
      });

      GlobalApi.requestSleepResult(today, today, new AsyncCallback<RestResult<DeviceHealthSleep>, Error>() {
        @Override
        public void onFailure(Error error) {
          Logger.logError(logTag, "getSleepOfDay-" + error);
        }

        @Override
        public void onSuccess(RestResult<DeviceHealthSleep> result) {
          Logger.logInfo(logTag, "getSleepOfDay onSuccess" + GSON.toJson(result));
          // Stops without sharing when the result, its payload or its sleep list is null.
          if (null == result || null == result.getResult() || null == result.getResult().getSleeps()) {
            return;
          }
          List<DeviceHealthSleep.SleepsBean> sleepsBeanList = result.getResult().getSleeps();
          List<GoogleFitData.Sleep> sleepList = new ArrayList<>();
          for (DeviceHealthSleep.SleepsBean sleepsBean : sleepsBeanList) {
            List<GoogleFitData.Sleep.Stage> stageList = new ArrayList<>();
            for (DeviceHealthSleep.SleepsBean.SleepItemsBean sleepItemsBean : sleepsBean.getSleepItems()) {
              int status = 0;
              // Server status codes are remapped for Google Fit: 0 becomes 5, 3 becomes 1, 1
              // becomes 4. Any other code is skipped and adds no stage.
              if (sleepItemsBean.getStatus() == 0) {
                status = 5;
              } else if (sleepItemsBean.getStatus() == 3) {
                status = 1;
              } else if (sleepItemsBean.getStatus() == 1) {
                status = 4;
              } else {
                continue;
              }
              GoogleFitData.Sleep.Stage stage = new GoogleFitData.Sleep.Stage(sleepItemsBean.getStart(), sleepItemsBean.getEnd(), status);
              stageList.add(stage);
            }
            // One Sleep per server entry, added even when all its items were skipped and stageList
            // is empty.
            GoogleFitData.Sleep sleep = new GoogleFitData.Sleep(sleepsBean.getDate(), stageList);
            sleepList.add(sleep);
          }
          GoogleFitHelper.getGoogleFit().shareSleep(sleepList);
        }
      });


      GlobalApi.requestHealths("DISTANCE_RESULT_DATA", today, today, new AsyncCallback<RestResult<HealthData<DistanceDomain>>, Error>() {
        @Override
        public void onFailure(Error error) {
          Logger.logInfo(logTag, "getHealthDistance day onFailure:" + error);
        }

        @Override
        public void onSuccess(RestResult<HealthData<DistanceDomain>> result) {
          Logger.logInfo(logTag, "getHealthDistance day onSuccess:" + GSON.toJson(result));
          DistanceDomain distanceDay = result.getResult().getDays().isEmpty() ? null : result.getResult().getDays().get(0);
          // With no days the distance is 0, so an interval with zero distance is still shared.
          float dis = result.getResult().getDays().isEmpty() ? 0 : distanceDay.getTotal();
          Calendar calendar = Calendar.getInstance();
          long end = calendar.getTimeInMillis() / 1000; // 结束时间
          calendar.set(Calendar.HOUR_OF_DAY, 0);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          // Start is today's local midnight and end is the current time, so the whole day's total
          // goes out as one interval.
          long start = calendar.getTimeInMillis() / 1000; //开始时间
          List<GoogleFitData.Distance> distanceList = new LinkedList<>();
          GoogleFitData.Distance distance = new GoogleFitData.Distance(start, end, dis);
          distanceList.add(distance);
          GoogleFitHelper.getGoogleFit().shareDistances(distanceList);
        }
      });


      GlobalApi.requestHealths("CALORIE_RESULT_DATA", today, today, new AsyncCallback<RestResult<HealthData<CalorieDomain>>, Error>() {
        @Override
        public void onFailure(Error error) {
          Logger.logInfo(logTag, "getHealthDistance day onFailure:" + error);
        }

        @Override
        public void onSuccess(RestResult<HealthData<CalorieDomain>> result) {
          Logger.logInfo(logTag, "getHealthCalorie day onSuccess:" + GSON.toJson(result));
          CalorieDomain calorieDomain = result.getResult().getDays().isEmpty() ? null : result.getResult().getDays().get(0);
          // With no days the calorie value is 0, and an interval is still shared.
          int cal = result.getResult().getDays().isEmpty() ? 0 : calorieDomain.getTotal();
          Calendar calendar = Calendar.getInstance();
          long end = calendar.getTimeInMillis() / 1000; // 结束时间
          calendar.set(Calendar.HOUR_OF_DAY, 0);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          long start = calendar.getTimeInMillis() / 1000; //开始时间
          List<GoogleFitData.Calorie> calorieList = new LinkedList<>();
          // The integer total is divided by 1000 before sharing; 2500 becomes 2.5f.
          GoogleFitData.Calorie calorie = new GoogleFitData.Calorie(start, end, cal / 1000f);
          calorieList.add(calorie);
          GoogleFitHelper.getGoogleFit().shareCalories(calorieList);
        }
      });
    }
  }

  @Override
  public void onLoggedIn() {
    // Module initialisation runs on login rather than in start.
    ModuleServiceHelper.initModule(this);
  }

  @Override
  public void onLoggedOut() {
    Logger.logInfo(logTag, "onUserLogout");
    // removeCallbacksAndMessages(null) clears every pending runnable and message on both global
    // handlers, including ones posted by other code.
    GlobalHandler.getGlobalUiHandler().removeCallbacksAndMessages(null);
    GlobalHandler.getGlobalWorkerHandler().removeCallbacksAndMessages(null);
  }


  @Override
  public void uploadDomainData(DataUploadDomain uploadDomain) {
    Logger.logInfo(logTag, "updateHealthRecord");
    // Returns when the domain, its data list or that list is empty.
    if (null == uploadDomain || null == uploadDomain.getDatas() || uploadDomain.getDatas().isEmpty()) {
      return;
    }
    for (DataUploadDomain.Data data : uploadDomain.getDatas()) {
      if (data.getRecords().isEmpty()) {
        continue;
      }
      // Records are untyped. Dispatch is by instanceof, and any other record type is ignored.
      for (Object o : data.getRecords()) {
        if (o instanceof HealthDataDomain) {//日常数据
          HealthDataDomain healthData = (HealthDataDomain) o;
          // A Health row is keyed by device id, date and the enclosing data's type, and stores the
          // whole record as JSON.
          Health health = new Health(healthData.getDid(), healthData.getDate(), data.getType(), GSON.toJson(o));
          Repository.INSTANCE.updateHealth(health);
        } else if (o instanceof SportRecordDomain) {//运动数据
          SportRecordDomain sportRecord = (SportRecordDomain) o;
          // A Sport row is keyed by device id and start time, and stores the whole record as JSON.
          Sport sport = new Sport(sportRecord.getDid(), sportRecord.getStartTime(), GSON.toJson(o));
          Repository.INSTANCE.updateSport(sport);
        }
      }
    }

  }

  @Override
  public ModuleServiceType getType() {
    return ModuleServiceType.MAIN;
  }

  @Override
  public int getPriority() {
    return 4;
  }
}
