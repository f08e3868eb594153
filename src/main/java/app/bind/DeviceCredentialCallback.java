/*
 * Second step of the bind information request. DeviceInfoCallback fetches the device info; this
 * callback then takes the credential reply, merges both into one bind-info object, and reports it
 * or the error through the callback held by DeviceInfoCallback.
 */
package app.bind;

import com.ralvalia.ble.common.model.entity.RalvaliaDeviceBindInfo;
import com.ralvalia.ble.common.stack.Base64Coder;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;

/**
 * Combines the earlier device info with the credential reply into a RalvaliaDeviceBindInfo and hands
 * it to the caller's callback.
 */
public class DeviceCredentialCallback extends AsyncProtocolCallback {
    public final DeviceInfoCallback deviceInfoCallback;
    /**
     * Device info from the first reply, which supplies the did and model that the credential reply
     * does not carry.
     */
    public final PBDevice.DeviceInfo deviceInfo;
    public DeviceCredentialCallback(DeviceInfoCallback deviceInfoCallback, PBDevice.DeviceInfo deviceInfo) {
        super();
        this.deviceInfoCallback = deviceInfoCallback;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-bind", "PbApi.getDevCredential onFailure:" + bleError);
        if (deviceInfoCallback.callback != null) {
            deviceInfoCallback.callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(Object object) {
        // The cast assumes the protocol layer delivers a DeviceCredential for this request; any
        // other type would throw ClassCastException here.
        PBDevice.DeviceCredential response = (PBDevice.DeviceCredential) object;
        RalvaliaDeviceBindInfo bindInfo = new RalvaliaDeviceBindInfo();
        bindInfo.setDid(deviceInfo.getDid());
        bindInfo.setModel(deviceInfo.getModel());
        bindInfo.setSn(response.getSn());
        bindInfo.setNonce(response.getNonce());
        // The signature arrives as bytes and is stored as a Base64 string, while the serial, nonce
        // and signature version are copied unchanged.
        bindInfo.setSign(Base64Coder.encode(response.getSign().toByteArray()));
        bindInfo.setSignVersion(response.getSignVer());
        if (deviceInfoCallback.callback != null) {
            deviceInfoCallback.callback.sendSuccessMessage(bindInfo);
        }
    }
}
