/*
 * Static light-sensor hook whose empty body ignores the listener and lux reading.
 */
package light.sensor;

import com.king.zxing.manager.AmbientLightManager;

public final class LightSensorCallbacks {
    public static void onSensorChanged(AmbientLightManager.OnLightSensorEventListener onLightSensorEventListener, float lux) {
    }
}
