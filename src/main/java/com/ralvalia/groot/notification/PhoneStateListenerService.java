/*
 * Bound service that registers a PhoneStateListener when created and turns call-state changes into
 * onTelephony events on AppNotificationManager. The incomingCall flag links the callbacks: only a
 * call that rang first produces CONNECTED and DISCONNECTED, so off-hook and idle states without a
 * ring are ignored. onDestroy() unregisters the listener only if registration succeeded, as
 * recorded in listening.
 */
package com.ralvalia.groot.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralvalia.groot.base.ui.abs.BaseService;
import com.ralvalia.groot.device.notification.AppNotificationManager;
import com.ralvalia.groot.device.notification.NotificationUtil;
import com.ralvalia.groot.global.addressbook.AddressBook;
import com.ralvalia.groot.global.device.model.AppNotification;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.log.Logger;

public class PhoneStateListenerService extends BaseService {
    /**
     * Null when the system returns no telephony service; then no listener is registered.
     */
    public TelephonyManager telephonyManager;
    public PhoneStateListener phoneStateListener;
    // set while a call that started ringing is in progress
    public boolean incomingCall;
    /**
     * Becomes true only after listen() succeeds and is never reset here; onDestroy() relies on it
     * to skip unregistering a listener that was never added.
     */
    public boolean listening;

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logInfo(logTag, "PhoneStateListenerService.onCreate");
        initPhoneStateListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo(logTag, "PhoneStateListenerService.onDestroy");
        if (telephonyManager != null && listening) {
            try {
                // LISTEN_NONE removes the listener so no further call-state callbacks arrive after
                // destruction.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                Logger.logError(logTag, "onDestroy listen ex=" + ExceptionUtils.getStackMessage(e));
            }
        }
    }

    public final void initPhoneStateListener() {
        Logger.logInfo(logTag, "PhoneStateListenerService.initPhoneStateListener");
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        Logger.logInfo(logTag, "PhoneStateListenerService state:CALL_STATE_RINGING incomingNumber:" + incomingNumber);
                        incomingCall = true;
                        // The ringing status sent depends on NotificationUtil's device check:
                        // answerable when it returns true, unanswerable otherwise.
                        if (NotificationUtil.isNexus5X()) {
                            AppNotificationManager.getInstance().onTelephony(AppNotification.Telephony.Status.RINGING_ANSWERABLE, incomingNumber);
                        } else {
                            AppNotificationManager.getInstance().onTelephony(AppNotification.Telephony.Status.RINGING_UNANSWERABLE, incomingNumber);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Logger.logInfo(logTag, "PhoneStateListenerService state:CALL_STATE_OFFHOOK incomingNumber:" + incomingNumber);
                        // Off-hook without a preceding ring, such as an outgoing call, is not
                        // reported.
                        if (!incomingCall) {
                            Logger.logInfo(logTag, "PhoneStateListenerService OFFHOOK isn't incoming call and return");
                            return;
                        }
                        AppNotificationManager.getInstance().onTelephony(AppNotification.Telephony.Status.CONNECTED, incomingNumber);
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        Logger.logInfo(logTag, "PhoneStateListenerService state:CALL_STATE_IDLE incomingNumber:" + incomingNumber);
                        if (!incomingCall) {
                            Logger.logInfo(logTag, "PhoneStateListenerService IDLE isn't incoming call and return");
                            return;
                        }
                        // Clearing the flag ends the tracked call, so later states without a new
                        // ring are ignored again. Example: ring, answer, hang up gives a ringing
                        // status, CONNECTED, then DISCONNECTED; a ring left unanswered skips
                        // CONNECTED.
                        incomingCall = false;
                        AddressBook addressBook = new AddressBook();
                        boolean isMissedCall = addressBook.isMissedCall(context, incomingNumber);
                        Logger.logError(logTag, "hangUp: " + isMissedCall);
                        // When AddressBook reports a missed call the DISCONNECTED event keeps the
                        // caller's number; any other ended call sends an empty number.
                        if (isMissedCall) {
                            AppNotificationManager.getInstance().onTelephony(AppNotification.Telephony.Status.DISCONNECTED, incomingNumber);
                        } else {
                            AppNotificationManager.getInstance().onTelephony(AppNotification.Telephony.Status.DISCONNECTED, "");
                        }
                        break;
                }
            }
        };

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // A failing listen() is logged and leaves listening false, so the service stays up
            // without call events.
            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                listening = true;
            } catch (Exception e) {
                Logger.logError(logTag, "initPhoneStateListener listen ex=" + ExceptionUtils.getStackMessage(e));
            }
        }
    }

    /**
     * Carries no methods; onBind() returns a new one per bind, giving clients a handle with no
     * extra API.
     */
    public class MyBinder extends Binder {

    }
}
