/*
 * Builds and sends the device module's server requests, one static method per endpoint, with no
 * state shared between calls. Each method starts a SendRequest.Builder on Api.buildApiUrl() plus a
 * relative path, adds its parameters, finishes with buildAuth(), and hands the request and the
 * caller's callback to ApiClient.getClient().send. The result therefore arrives later as a
 * RestResult of that endpoint's type. A few methods add optional parameters to the already built
 * request before sending it, and uploadDeviceData is the one method that rejects input locally.
 * Nothing here retries, caches or touches the preferences store.
 */
package com.ralvalia.groot.device.model.api;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvalia.groot.device.band.model.entity.BindDeviceResult;
import com.ralvalia.groot.device.band.model.entity.ServerDevice;
import com.ralvalia.groot.device.band.model.entity.ServerMijiaDevice;
import com.ralvalia.groot.device.model.entity.BindDeviceThirdResult;
import com.ralvalia.groot.device.model.entity.CheckPermitResult;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketBannerItem;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult;
import com.ralvalia.groot.device.model.entity.DialBackgroundResult;
import com.ralvalia.groot.device.model.entity.DialTemplateConfig;
import com.ralvalia.groot.device.model.entity.GpsInfo;
import com.ralvalia.groot.device.model.entity.NotificationSetting;
import com.ralvalia.groot.device.model.entity.PictureStyle;
import com.ralvalia.groot.device.model.entity.RegisterDeviceResult;
import com.ralvalia.groot.device.model.entity.StatisticalReportEntity;
import com.ralvalia.groot.device.model.entity.TransitCityList;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.model.DeviceDial;
import com.ralvalia.groot.global.device.model.GetServerRalvaliaUnbindTokenResult;
import com.ralvalia.groot.global.device.model.RalvaliaBindToken;
import com.ralvalia.groot.global.device.model.UnBindDeviceResult;
import com.ralvalia.groot.global.model.entity.BindEntry;
import com.ralvalia.groot.global.model.entity.BloodOxygenDomain;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.HealthData;
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.global.model.entity.WatchWeatherCityInfo;
import com.ralvalia.groot.global.model.entity.WeatherCityInfoList;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;

import java.util.List;
import java.util.Map;

/**
 * The class holds no fields and every method is static, and each call builds a fresh request, so
 * calls do not affect one another on the client side.
 */
public class DeviceModuleApi {

    ///////////////////////////////////////////////////////////////////////////
    // 消息推送
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 更改消息推送的开关
     *
     * @param callback 更改成功|失败回调
     */
    public static void updateNotificationSetting(Boolean enable, String key, String value, AsyncCallback<RestResult<Boolean>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The request is built first so the optional fields below can be added only when supplied.
        // With enable null and no key/value pair, it carries no fields beyond what buildAuth adds.
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "user/set_notification_setting").buildAuth();
        // A null enable leaves out notificationEnable entirely, so the call can send only a list
        // change. Otherwise Boolean.toString sends "true" or "false".
        if (enable != null) {
            request.addParam("notificationEnable", enable.toString());
        }
        // Both key and value must be non-empty. The pair then becomes a one-entry JSON object sent
        // as list, so key "sms" with value "1" gives {"sms":"1"}. If either is empty, list is left
        // out.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            JsonObject obj = new JsonObject();
            obj.addProperty(key, value);
            request.addParam("list", obj.toString());
        }
        ApiClient.getClient().send(request, callback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 天气
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 搜索天气城市列表
     *
     * @param key      搜索内容
     * @param callback 请求回调
     */
    public static void searchWeatherCity(String key, AsyncCallback<RestResult<WeatherCityInfoList>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The search text is forwarded unchanged, with no trimming or empty check here.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/search_weather_city")
                .addParam("key", key)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 根据位置获得天气城市列表
     *
     * @param location 位置
     * @param callback 请求回调
     */
    public static void getWeatherLocationIds(String location, AsyncCallback<RestResult<List<WatchWeatherCityInfo>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // lang carries the phone's system language from LocaleUtil, read at each call, so a locale
        // change shows up on the next request.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/weather/get_location_id")
                .addParam("location", location)
                .addParam("lang", LocaleUtil.getSystemLanguage())
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 第三方绑定
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 绑定第三方设备
     *
     * @param did      设备的设备id
     * @param callback 请求回调
     */
    public static void bindDeviceThird(String did, AsyncCallback<RestResult<BindDeviceThirdResult>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // Only the device id is sent. This path has the api/v1 prefix, unlike the user/bind_device
        // path used by bindDeviceBySign, so the two calls reach different endpoints.
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "api/v1/user/bind_device")
                .addParam("did", did)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 验证码解绑
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 发送解绑验证码
     *
     * @param token    token
     * @param callback 发送成功|失败回调
     */
    public static void sendUnbindCode(String token, AsyncCallback<RestResult<Boolean>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The token field sent here has the same name as in unbindDeviceByCode, which sends the
        // token again together with the code.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/user/send_unbind_code")
                .addParam("token", token)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 通过验证码解绑设备
     *
     * @param code     验证码
     * @param token    token
     * @param callback 请求回调
     */
    public static void unbindDeviceByCode(String code, String token, AsyncCallback<RestResult<Boolean>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The code and the token are both sent unchanged, with no empty check.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/user/unbind_device_by_code")
                .addParam("code", code)
                .addParam("token", token)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 设备数据上传
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 上传设备数据
     *
     * @param pid               产品id
     * @param dataSetBase64List 批量上传数据集合的Base64
     * @param callback          上传成功|失败回调
     */
    public static void uploadDeviceData(int pid, List<String> dataSetBase64List, AsyncCallback<RestResult<Boolean>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // Null or empty input fails at once: the callback gets an Error with code -1 and no
        // request is sent. With a null callback the method just returns, and the caller gets no
        // signal either way.
        if (dataSetBase64List == null || dataSetBase64List.isEmpty()) {
            if (callback != null) {
                callback.sendFailureMessage(new com.ralvalia.groot.lib.common.error.Error(-1, "dataSetBase64List is null"));
            }
            return;
        }
        // The whole list is serialized by GSON.toJson into a single data field, and pid goes
        // through the int form of addParam.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/data_upload")
                .addParam("data", GSON.toJson(dataSetBase64List))
                .addParam("pid", pid)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 上传睡眠数据
     *
     * @param callback 上传成功|失败回调
     */
    public static void uploadSleepResult(String sleepResultList, AsyncCallback<RestResult<Boolean>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // sleepResultList must already be serialized by the caller, because it is sent as one
        // string field.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/sleep_result_upload")
                .addParam("sleep_result_list", sleepResultList)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得血氧测量结果
     *
     * @param callback 请求回调
     */
    public static void getBloodOxygenData(String startTime, String endTime, AsyncCallback<RestResult<HealthData<BloodOxygenDomain>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // type is fixed to blood-oxygen results, and both times are passed through as strings in
        // whatever format the caller supplies.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/user/healths")
                .addParam("type", "BLOOD_OXYGEN_RESULT_DATA")
                .addParam("start_time", startTime)
                .addParam("end_time", endTime)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 上传设备数据
     *
     * @param callback 上传成功|失败回调
     */
    public static void uploadDeviceDatas(String datas, AsyncCallback<RestResult<Boolean>, com.ralvalia.groot.lib.common.error.Error> callback) {

        // This differs from uploadDeviceData in three ways. It posts to the api/v1 path under the
        // datas field, it expects the payload already serialized, and it makes no empty check, so
        // any value goes straight to addParam.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/device/data_upload")
                .addParam("datas", datas)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 上传设备数据的统计信息
     *
     * @param callback 上传成功|失败回调
     */
    public static void uploadStatisticData(StatisticalReportEntity data, AsyncCallback<RestResult<RepairFileInfo>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // data must not be null, because its getters are called while the request is built. Its
        // payload is serialized with GSON.toJson, while type goes out as getType returns it.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/statistic_data")
                .addParam("type", data.getType())
                .addParam("data", GSON.toJson(data.getData()))
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 注册绑定|解绑设备
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 注册设备
     *
     * @param callback 注册成功|失败回调
     */
    public static void registerDevice(String data, AsyncCallback<RestResult<RegisterDeviceResult>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The data string is sent unchanged, so building and encoding it is left to the caller.
        ApiClient.getClient().send(new SendRequest.Builder().path(Api.buildApiUrl(), "api/v1/user/register_device")
                .addParam("data", data)
                .buildAuth(), callback);
    }

    /**
     * 绑定设备
     *
     * @param callback 绑定成功|失败回调
     */
    public static void bindDeviceBySign(String did, String mac, int pid, int sn, int nonce, String sign, int signVersion, String deviceToken, AsyncCallback<RestResult<BindDeviceResult>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // Every numeric argument is turned into decimal text with Integer.toString, so pid 1024
        // gives "1024" and a negative nonce keeps its minus sign. sign and deviceToken are passed
        // through as given, so no signing happens in this method.
        ApiClient.getClient().send(new SendRequest.Builder().path(Api.buildApiUrl(), "user/bind_device")
                .addParam("did", did)
                .addParam("mac", mac)
                .addParam("pid", Integer.toString(pid))
                .addParam("sn", Integer.toString(sn))
                .addParam("nonce", Integer.toString(nonce))
                .addParam("sign", sign)
                .addParam("sign_version", Integer.toString(signVersion))
                .addParam("device_token", deviceToken)
                .buildAuth(), callback);
    }

    /**
     * 通过解绑token解绑设备
     *
     * @param ralvaliaDid         设备id
     * @param ralvaliaUnbindToken 解绑token
     * @param callback         请求结果回调
     */
    public static void unbindRalvaliaDeviceByToken(String ralvaliaDid, String ralvaliaUnbindToken, AsyncCallback<RestResult<UnBindDeviceResult>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The two values go out under the field names ralvalia_did and
        // device_ralvalia_unbind_token, which differ from the argument names.
        ApiClient.getClient().send(new SendRequest.Builder().path(Api.buildApiUrl(), "user/unbind_ralvalia_device_by_token")
                .addParam("ralvalia_did", ralvaliaDid)
                .addParam("device_ralvalia_unbind_token", ralvaliaUnbindToken)
                .buildAuth(), callback);
    }

    /**
     * 解绑设备
     *
     * @param did      设备id
     * @param callback 请求回调
     */
    public static void unbindDevice(String did, AsyncCallback<RestResult<Boolean>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // This is a plain unbind by device id, without the token or code that the other unbind
        // calls send.
        ApiClient.getClient().send(new SendRequest.Builder().path(Api.buildApiUrl(), "user/unbind_device")
                .addParam("did", did)
                .buildAuth(), callback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 自定义表盘
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 图片上传到服务器Oss中
     *
     * @param imgType  图片类型
     * @param number   上传图片的张数
     * @param scene    上传的业务场景等
     * @param callback 上传成功|失败回调
     */
    public static void uploadImgToOss(String imgType, int number, String scene, AsyncCallback<RestResult<ImgSaveOssResult>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // number is sent as text through Integer.toString, so 3 becomes "3". No image data goes
        // into this request, only the type, count and scene.
        ApiClient.getClient().send(new SendRequest.Builder().path(Api.buildApiUrl(), "user/img_save_oss")
                .addParam("img_type", imgType)
                .addParam("number", Integer.toString(number))
                .addParam("scene", scene)
                .buildAuth(), callback);

    }

    /**
     * 用户上传自定义表盘
     *
     * @param appExhibit 自定义表盘的描述信息
     * @param dialType   盘面类型
     * @param nameCode   自定义表盘的名称编码
     * @param callback   请求回调
     */
    public static void uploadCustomDial(int pid, String appExhibit, int dialType, int nameCode, int dialModel, AsyncCallback<RestResult<Integer>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // All int arguments use the int form of addParam, and appExhibit is sent as the caller
        // built it.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/upload_custom_dial")
                .addParam("pid", pid)
                .addParam("app_exhibit", appExhibit)
                .addParam("dial_type", dialType)
                .addParam("name_code", nameCode)
                .addParam("dial_model", dialModel)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void getComputingAesthetics(int deviceType, AsyncCallback<RestResult<List<PictureStyle>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The deviceType argument is sent under the field name pid.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/computing_aesthetics")
                .addParam("pid", deviceType)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 删除表盘
     *
     * @param deviceDialId 盘面的id
     * @param callback     删除成功|失败回调
     */
    public static void deleteDial(int deviceDialId, int pid, AsyncCallback<RestResult<Integer>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The dial id is sent under the field name id, next to pid.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/delete_dial")
                .addParam("pid", pid)
                .addParam("id", deviceDialId)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得设备的相关认证信息
     *
     * @param pid      product_id
     * @param callback 获得成功|失败回调
     */
    public static void getDeviceCertificationInfo(int pid, AsyncCallback<RestResult<Map<String, String>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // This is the same build-and-send pattern written as one expression, and the response is
        // decoded as a string-to-string map.
        ApiClient.getClient().send(new SendRequest.Builder().path(Api.buildApiUrl(), "device/device_certification_info").addParam("pid", pid).buildAuth(), callback);
    }

    /**
     * 获得设备绑定入口信息
     *
     * @param callback 获得成功|失败回调
     */
    public static void getBindEntries(AsyncCallback<RestResult<List<BindEntry>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // No fields are set beyond those that buildAuth adds.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/bind_entrys")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得表盘组件信息
     *
     * @param callback 请求回调
     */
    public static void getComponentInfo(String availableName, int pid, String otaVersion, AsyncCallback<RestResult<List<DialTemplateConfig.Component>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // availableName is sent as available_type_ids and otaVersion as ota_version, both passed
        // through unchanged.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/get_component_info")
                .addParam("pid", pid)
                .addParam("available_type_ids", availableName)
                .addParam("ota_version", otaVersion)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得图片背景信息
     *
     * @param callback 请求回调
     */
    public static void getDialBackgrounds(AsyncCallback<RestResult<List<DialBackgroundResult>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // No parameters are set, and the result is decoded as a list of DialBackgroundResult.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/get_dial_bg")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得指定的表盘详情
     *
     * @param callback 请求回调
     */
    public static void getDialDetail(int dialId, int pid, AsyncCallback<RestResult<DeviceDialMarketResult.Res.DialInfo>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // dialId goes out under the field name id.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/dial_detail_by_id")
                .addParam("pid", pid)
                .addParam("id", dialId)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得指定id的表盘列表信息
     *
     * @param ids      表盘的id
     * @param callback 请求回调
     */
    public static void getDialList(String ids, int pid, AsyncCallback<RestResult<List<DeviceDial.SurfaceInfo>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // ids is sent as a single string field, so any joining of several ids is done by the
        // caller.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/get_dial_list")
                .addParam("pid", pid)
                .addParam("ids", ids)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得表盘商城的轮播图
     *
     * @param callback 请求回调
     */
    public static void getDialBanner(int pid, AsyncCallback<RestResult<List<DeviceDialMarketBannerItem>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // banner_set_page is fixed at "1", and android_version carries this app's version code
        // read from AppRuntime.application. ios_version is always sent empty from this code.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/dial_banner")
                .addParam("pid", pid)
                .addParam("banner_set_page", "1")
                .addParam("android_version", SystemUtil.getVersionCode(AppRuntime.application))
                .addParam("ios_version", "")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 分页获得表盘市场中的表盘数据
     *
     * @param page     页码
     * @param callback 请求回调
     */
    public static void getDialMarket(int pid, int page, String ota_version, AsyncCallback<RestResult<DeviceDialMarketResult>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The page size is fixed at 10, so the caller moves through the market by changing page
        // alone. The version fields match those of getDialBanner and getDialRank, plus ota_version
        // taken from the argument.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/dial_market")
                .addParam("pid", pid)
                .addParam("page", page)
                .addParam("size", 10)
                .addParam("lang", LocaleUtil.getSystemLanguage())           //需要本地化
                .addParam("android_version", SystemUtil.getVersionCode(AppRuntime.application))
                .addParam("ios_version", "")
                .addParam("ota_version", ota_version)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 表盘市场中的表盘排行集合
     *
     * @param callback 请求回调
     */
    public static void getDialRank(int pid, AsyncCallback<RestResult<List<DeviceDialMarketResult.Res.DialInfo>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The version fields are the same as in getDialBanner, but no page or size fields are
        // sent.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/dial_rank")
                .addParam("pid", pid)
                .addParam("android_version", SystemUtil.getVersionCode(AppRuntime.application))
                .addParam("ios_version", "")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 通过产品id获得产品的详情信息
     *
     * @param pid      产品id
     * @param callback 请求回调
     */
    public static void getProductDetail(int pid, AsyncCallback<RestResult<BindEntry.Product>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // pid uses the int form of addParam here, while getResRepairFile turns it into text
        // itself.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/product_detail")
                .addParam("pid", pid)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得产品列表
     *
     * @param callback 请求回调
     */
    public static void getProducts(AsyncCallback<RestResult<List<BindEntry.Product>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // No filter fields are set, unlike getProductDetail, which names one pid.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/products")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得需要修复的资源文件
     *
     * @param did        did
     * @param lost_files 缺失的文件
     * @param pid        pid
     * @param callback   请求回调
     */
    public static void getResRepairFile(String did, int pid, String lost_files, AsyncCallback<RestResult<RepairFileInfo>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // pid becomes text by concatenation with an empty string, so 42 gives "42". lost_files is
        // sent exactly as the caller built it.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/get_res_repair_file")
                .addParam("did", did)
                .addParam("lost_files", lost_files)
                .addParam("pid", pid + "")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 绑定设备
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 获得用户绑定的设备列表
     *
     * @param callback 请求回调
     */
    public static void getServerDeviceList(AsyncCallback<RestResult<List<ServerDevice>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // No user or device fields are set, so the request relies on what buildAuth adds.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/device_list")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得设备的解绑token
     *
     * @param device    设备id
     * @param secSuites 支持的安全套件
     * @param callback  请求回调
     */
    public static void getRalvaliaUnbindToken(String device, List<Integer> secSuites, AsyncCallback<RestResult<GetServerRalvaliaUnbindTokenResult>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The request is built first so accept_sec_suite can be added only when suites are given.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_ralvalia_unbind_token")
                .addParam("did", device)
                .buildAuth();
        // Null or empty secSuites leave accept_sec_suite out. Otherwise the ids become a JSON
        // array string, so entries 1 and 2 give [1,2].
        if (secSuites != null && secSuites.size() > 0) {
            JsonArray obj = new JsonArray();
            for (Integer secSuite : secSuites) {
                obj.add(secSuite);
            }
            request.addParam("accept_sec_suite", obj.toString());
        }
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得设备的绑定token
     *
     * @param device    设备id
     * @param secSuites 支持的安全套件
     * @param callback  请求回调
     */
    public static void getRalvaliaBindToken(String device, List<Integer> secSuites, AsyncCallback<RestResult<RalvaliaBindToken>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The did field is the same as in the unbind-token request, and the response is decoded as
        // RalvaliaBindToken.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_ralvalia_bind_token")
                .addParam("did", device)
                .buildAuth();
        // This follows the same accept_sec_suite rule as getRalvaliaUnbindToken, so changes to one
        // should be matched in the other.
        if (secSuites != null && secSuites.size() > 0) {
            JsonArray obj = new JsonArray();
            for (Integer secSuite : secSuites) {
                obj.add(secSuite);
            }
            request.addParam("accept_sec_suite", obj.toString());
        }
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 获得远程通知设置
     *
     * @param callback 请求回调
     */
    public static void getNotificationSettingRemote(AsyncCallback<RestResult<NotificationSetting>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // No fields are set beyond auth, and the response is decoded as NotificationSetting.
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "user/get_notification_setting").buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 查询小米设备列表
     *
     * @param callback 回调
     */
    public static void getMiDeviceList(AsyncCallback<RestResult<List<ServerMijiaDevice>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // No fields are set beyond auth, and the response is decoded as a list of
        // ServerMijiaDevice.
        ApiClient.getClient().send(new SendRequest.Builder().path(Api.buildApiUrl(), "user/mi_device_list").buildAuth(), callback);
    }

    /**
     * 服务器获得转场城市列表
     *
     * @param mac      mac
     * @param aid      aid
     * @param key      key
     * @param callback callback
     */
    public static void getTransitCityList(String mac, String aid, String key, AsyncCallback<RestResult<TransitCityList>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The mac argument is sent under the field name did, together with aid and key unchanged.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_transit_city_list")
                .addParam("did", mac)
                .addParam("aid", aid)
                .addParam("key", key)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 固件升级(参照服务器字段)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 检查固件升级
     *
     * @param did       设备id
     * @param pid       产品id
     * @param fwVersion 固件版本
     * @param isAllFlag 非0时is_all传1，否则传0
     */
    public static void checkFirmwareUpdate(String did, int pid, String fwVersion, int isAllFlag, AsyncCallback<RestResult<FirmwareUpdateInfo>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // Any non-zero flag becomes 1 and zero becomes 0, so 2 and -1 both send is_all 1 and the
        // server only ever sees 0 or 1.
        boolean isAll = isAllFlag != 0;
        ApiClient.getClient().send(new SendRequest.Builder().path(Api.buildApiUrl(), "device/firmware_update")
                .addParam("did", did)
                .addParam("pid", pid)
                .addParam("fw_version", fwVersion)
                .addParam("is_all", isAll ? 1 : 0)
                .buildAuth(), callback);
    }

    /**
     * 检查固件调试升级
     *
     * @param did           设备id
     * @param pid           产品id
     * @param fwVersion     固件版本
     * @param targetVersion 目标版本
     */
    public static void checkFirmwareUpdateDebug(String did, int pid, String fwVersion, String targetVersion, AsyncCallback<RestResult<FirmwareUpdateInfo>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The fields are the same as in checkFirmwareUpdate, except that target_version replaces
        // is_all and the path is the debug variant.
        ApiClient.getClient().send(new SendRequest.Builder().path(Api.buildApiUrl(), "device/firmware_update_debug")
                .addParam("did", did)
                .addParam("pid", pid)
                .addParam("fw_version", fwVersion)
                .addParam("target_version", targetVersion)
                .buildAuth(), callback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 鉴权
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 检查设备使用权限
     *
     * @param gps      gps 经纬度
     * @param mac      mac
     * @param pid      pid
     * @param callback callback
     */
    public static void checkUsePermit(GpsInfo gps, String mac, int pid, AsyncCallback<RestResult<CheckPermitResult>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // gps is serialized with GSON.toJson into one field, and mac and pid are sent alongside
        // it.
        ApiClient.getClient().send(new SendRequest.Builder().path(Api.buildApiUrl(), "device/check_use_permit")
                .addParam("gps", GSON.toJson(gps))
                .addParam("mac", mac)
                .addParam("pid", pid)
                .buildAuth(), callback);
    }
}
