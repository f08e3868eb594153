/*
 * Static hook for sleep-assist uploads whose empty body ignores the listener and time.
 */
package ble.device.support;

import com.ralvalia.ble.common.device.OnSleepAssistDataUploadListener;

public final class SleepAssistUploadCalls {
    public static void sendSleepAssistUpload(OnSleepAssistDataUploadListener onSleepAssistDataUploadListener, long time) {
    }
}
