package groot.device;

import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.band.model.entity.BindDeviceResult;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.component.network.entity.RestResult;

/**
 * Reports a device the band has bound to the server (the user's bind_device call, with the bind
 * info's signature), and passes the server's answer to the callback: success with no payload, or
 * the server's error.
 */
public final class BindSuccessNotifier {
    public static void notifyBindSuccess(OnDeviceBindListener listener,
                                         BindInfo info,
                                         AsyncCallback callback) {
        DeviceModuleApi.bindDeviceBySign(info.getDid(), info.getMac(), info.getPid(), info.getSn(), info.getNonce(),
                info.getSign(), info.getSignVersion(), info.getToken(),
                new AsyncCallback<RestResult<BindDeviceResult>, Error>() {
                    @Override
                    public void onSuccess(RestResult<BindDeviceResult> result) {
                        if (callback != null) {
                            callback.sendSuccessMessage(null);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.sendFailureMessage(new ServerError(error.getCode(), error.getDetail()));
                        }
                    }
                });
    }
}
