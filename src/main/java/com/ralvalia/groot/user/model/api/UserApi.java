/*
 * Each static method here builds one SendRequest for a single server endpoint and hands it to the
 * shared ApiClient together with the caller's AsyncCallback. Results arrive only through that
 * callback, typed as a RestResult of the matching entity. Two base URLs are used:
 * Api.buildApiUrl() for the user and stat paths, and Api.buildApiUrl("center-passport") for the
 * auth, image and country paths. Requests end in buildAuth() or buildOpen(), and a few methods add
 * optional params or files to the built request afterwards. The class keeps no state of its own,
 * so its methods need no call order among themselves.
 */
package com.ralvalia.groot.user.model.api;

import android.text.TextUtils;

import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.AppUpdateInfo;
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult;
import com.ralvalia.groot.global.model.entity.PersonProfile;
import com.ralvalia.groot.global.model.entity.ScreenConfig;
import com.ralvalia.groot.global.model.entity.UnitInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.entity.BindMiResult;
import com.ralvalia.groot.user.model.entity.ChangePhoneResult;
import com.ralvalia.groot.user.model.entity.CodeResult;
import com.ralvalia.groot.user.model.entity.CountryGroup;
import com.ralvalia.groot.user.model.entity.DialogueData;
import com.ralvalia.groot.user.model.entity.FeedbackResult;
import com.ralvalia.groot.user.model.entity.GetWXSportDeviceBindResult;
import com.ralvalia.groot.user.model.entity.LoginByPasswordResult;
import com.ralvalia.groot.user.model.entity.RawDataCreateResult;
import com.ralvalia.groot.user.model.entity.RawDataUploadFinishResult;
import com.ralvalia.groot.user.model.entity.RefreshMiAccessTokenResult;
import com.ralvalia.groot.user.model.entity.SetNicknameResult;
import com.ralvalia.groot.user.model.entity.SetPasswordResult;
import com.ralvalia.groot.user.model.entity.UploadHeadiconResult;
import com.ralvalia.groot.user.model.entity.UserExtend;
import com.ralvalia.groot.user.model.entity.VerifyCode;
import com.ralvalia.groot.user.model.entity.VerifyCodeForImage;

import java.io.File;
import java.util.List;

/**
 * Holds no fields and no instance methods, so each call is independent. Concurrent calls share
 * only what ApiClient.getClient() and the argument objects share.
 */
public class UserApi {

    /**
     * Sends an image type, a count and a scene. The count goes out as its decimal text, so 3
     * becomes "3" and -1 becomes "-1". The parsed ImgSaveOssResult reaches the caller only through
     * the callback.
     */
    public static void saveImageToOss(final String imgType, final int number, final String scene, AsyncCallback<RestResult<ImgSaveOssResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/img_save_oss")
                .addParam("img_type", imgType)
                .addParam("number", Integer.toString(number))
                .addParam("scene", scene)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The base URL and the path are joined into one string here, not passed as two arguments, so
     * any separator between them must already be in the pieces. The request is built open rather
     * than with buildAuth, so this call does not rest on an existing login.
     */
    public static void loginByPassword(String name, String pwd, String authToken, AsyncCallback<RestResult<LoginByPasswordResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport") + "api/v1/auth/login")
                .addParam("username", name)
                .addParam("password", pwd)
                .addParam("auth_token", authToken)
                .buildOpen();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The caller's code and type strings go out unchanged. The reply has the same
     * LoginByPasswordResult type as the password login, so one callback handler can serve both.
     */
    public static void loginByThirdParty(String code, String type, AsyncCallback<RestResult<LoginByPasswordResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/third_login")
                .addParam("code", code)
                .addParam("type", type)
                .buildOpen();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The second argument is sent under "verify_code", not "password", even though the parameter
     * is named pwd. The reply is still parsed as LoginByPasswordResult.
     */
    public static void loginByVerifyCode(String name, String pwd, String authToken, AsyncCallback<RestResult<LoginByPasswordResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport") + "api/v1/auth/login_verify_code")
                .addParam("username", name)
                .addParam("verify_code", pwd)
                .addParam("auth_token", authToken)
                .buildOpen();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Both passwords go out as given, and no comparison is made on the client. Because the request
     * is built with buildAuth, it belongs to a logged-in session.
     */
    public static void setPassword(String oldPwd, String newPwd, AsyncCallback<RestResult<SetPasswordResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/set_password")
                .addParam("old_password", oldPwd)
                .addParam("new_password", newPwd)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The reply type is RestResult of Void, so a caller can only learn from the callback whether
     * the call succeeded, with no payload.
     */
    public static void modifyTempUserEmail(String oldEmail, String newEmail, AsyncCallback<RestResult<Void>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/modify_temp_user_email")
                .addParam("old_email", oldEmail)
                .addParam("new_email", newEmail)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Both int arguments are sent as decimal strings, so a dataTime of 1700 becomes "1700" and a
     * duration of 0 becomes "0". The id is sent under "did" and the type under "raw_type". The
     * order of addParam calls here differs from the order of the arguments.
     */
    public static void createRawData(String did, String type, String desc, int dataTime, int duration, AsyncCallback<RestResult<RawDataCreateResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "stat/raw_data_create")
                .addParam("raw_type", type)
                .addParam("desc", desc)
                .addParam("data_time", Integer.toString(dataTime))
                .addParam("did", did)
                .addParam("duration", Integer.toString(duration))
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The id and length go out as decimal text under "raw_data_id" and "length". Values are not
     * range-checked here, so negatives are sent as written, for example "-5".
     */
    public static void finishRawDataUpload(int id, int length, AsyncCallback<RestResult<RawDataUploadFinishResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "stat/raw_data_upload_finish")
                .addParam("raw_data_id", Integer.toString(id))
                .addParam("length", Integer.toString(length))
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The request is built before its optional param is added, so auth_code is attached to the
     * built request itself. TextUtils.isEmpty is true for both null and "", so in either case the
     * request goes out with no auth_code at all.
     */
    public static void refreshMiAccessToken(String authCode, AsyncCallback<RestResult<RefreshMiAccessTokenResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl("center-passport"), "user/refresh_mi_access_token").buildAuth();
        if (!TextUtils.isEmpty(authCode)) {
            request.addParam("auth_code", authCode);
        }
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Takes no arguments and sends the account lookup on the general base URL. The path is joined
     * onto the base by string concatenation.
     */
    public static void getAccountInfo(AsyncCallback<RestResult<AccountInfo>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl() + "user/get_account_info")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }


    /**
     * All six strings are added even when null or empty, and what that sends depends on
     * SendRequest. The sessionId goes out as "image_session_id", the same name deleteUserDetail
     * uses. The request is open, as fits a user who has no account yet.
     */
    public static void register(String username, String password, String countryCode, String verifyCode, String authToken,String sessionId, AsyncCallback<RestResult<LoginByPasswordResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport") + "api/v1/auth/register")
                .addParam("username", username)
                .addParam("password", password)
                .addParam("country_code", countryCode)
                .addParam("verify_code", verifyCode)
                .addParam("auth_token", authToken)
                .addParam("image_session_id", sessionId)
                .buildOpen();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Sends only a country code and an auth token, with no username or password. The reply is
     * parsed as LoginByPasswordResult, like the other login and register calls.
     */
    public static void registerByToken(String countryCode, String authToken, AsyncCallback<RestResult<LoginByPasswordResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport") + "api/v1/auth/register_by_token")
                .addParam("country_code", countryCode)
                .addParam("auth_token", authToken)
                .buildOpen();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The request is open, so it can be sent while logged out. The new password and the code go
     * out together in one request. The reply is a plain Boolean wrapped in RestResult.
     */
    public static void retrievePassword(String username, String password, String verifyCode, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/retrieve_password")
                .addParam("username", username)
                .addParam("password", password)
                .addParam("verify_code", verifyCode)
                .buildOpen();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Unlike setPassword, no old password is sent, only the new one. It is still built with
     * buildAuth, so it applies to the current session.
     */
    public static void updateEmptyPassword(String password, AsyncCallback<RestResult<SetPasswordResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/update_empty_password")
                .addParam("password", password)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The nickname string is sent unchanged. Any length or character rules are left to the server
     * and to the SetNicknameResult it returns.
     */
    public static void setNickname(String nickName, AsyncCallback<RestResult<SetNicknameResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/set_nickname")
                .addParam("nickname", nickName)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The whole Profile object is serialized by GSON.toJson into one string and sent under the
     * single param "list". Any field added to Profile therefore changes what is sent, with no edit
     * needed here.
     */
    public static void setProfileSetting(PersonProfile.Profile profile, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/set_profile_setting")
                .addParam("list", GSON.toJson(profile))
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Each unit is added to the built request only when it is non-zero. For example, length_unit 0
     * and weight_unit 2 send only weight_unit=2, and 0 and 0 send a request with neither param.
     */
    public static void setUnits(int length_unit, int weight_unit, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/set_units")
                .buildAuth();
        // A unit of 0 is left out of the request
        if (length_unit != 0) {
            request.addParam("length_unit", String.valueOf(length_unit));
        }

        if (weight_unit != 0) {
            request.addParam("weight_unit", String.valueOf(weight_unit));
        }

        ApiClient.getClient().send(request, callback);
    }

    /**
     * The email and the code are sent together on the center-passport base. The reply type is
     * Void, so success or failure is the only outcome a caller can see.
     */
    public static void confirmTmpEmail(String email, String code, AsyncCallback<RestResult<Void>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport") + "api/v1/auth/confirmation_tmp_email")
                .addParam("email", email)
                .addParam("verify_code", code)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Sends only the type string. Compare bindThird, which sends a code and the type to a sibling
     * path.
     */
    public static void unbindThird(String type, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/unbind_third")
                .addParam("type", type)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Attaches the file at the given path under the form field "file". new File(path) does not
     * check that the file exists, and a null path throws NullPointerException before anything is
     * sent.
     */
    public static void uploadHeadicon(String path, final AsyncCallback<RestResult<UploadHeadiconResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/upload_headicon")
                .addFile(new SendRequest.FileParam("file", new File(path)))
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The fb_id is sent as decimal text. The file is attached only when path is neither null nor
     * empty. The image list is serialized by GSON.toJson into one "img" param only when the list
     * is not null, so an empty list is still sent.
     */
    public static void addTalkData(int fb_id, String content, String path, List<String> imgs, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/add_talk_data")
                .addParam("fb_id", Integer.toString(fb_id))
                .addParam("content", content)
                .buildAuth();
        if (!TextUtils.isEmpty(path)) {
            request.addFile(new SendRequest.FileParam("file", new File(path)));
        }
        if (imgs != null) {
            request.addParam("img", GSON.toJson(imgs));
        }
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Only the email is sent. No verify code goes with it, unlike bindPhone.
     */
    public static void bindEmail(String email, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/bind_email")
                .addParam("email", email)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The caller's code is sent under "auth_code", the same param name refreshMiAccessToken uses.
     * The reply is a BindMiResult.
     */
    public static void bindMi(String code, AsyncCallback<RestResult<BindMiResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/bind_mi")
                .addParam("auth_code", code)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The phone number and its verify code go out together in one authenticated request.
     */
    public static void bindPhone(String phone, String code, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/bind_phone")
                .addParam("phone", phone)
                .addParam("verify_code", code)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The URL is built by concatenation here, while the neighbouring bind calls pass the base and
     * the path as two arguments.
     */
    public static void bindThird(String code, String type, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport") + "api/v1/auth/bind_third")
                .addParam("code", code)
                .addParam("type", type)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Needs a verify code for both the old and the new address, sent as four separate params. The
     * reply type is ChangePhoneResult, the same type modifyPhone uses.
     */
    public static void modifyEmail(String oldEmail, String oldCode, String newEmail, String newCode, AsyncCallback<RestResult<ChangePhoneResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/modify_email")
                .addParam("old_email", oldEmail)
                .addParam("old_verify_code", oldCode)
                .addParam("new_email", newEmail)
                .addParam("new_verify_code", newCode)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Mirrors modifyEmail field for field, with phone in place of email, and returns the same
     * ChangePhoneResult type.
     */
    public static void modifyPhone(String oldPhone, String oldCode, String newPhone, String newCode, AsyncCallback<RestResult<ChangePhoneResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/modify_phone")
                .addParam("old_phone", oldPhone)
                .addParam("old_verify_code", oldCode)
                .addParam("new_phone", newPhone)
                .addParam("new_verify_code", newCode)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The name is sent under the generic key "key". The request is open, so this check can run
     * before login.
     */
    public static void checkAccountExists(String name, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport") + "api/v1/auth/check_account_exists")
                .addParam("key", name)
                .buildOpen();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The version code and name are read from AppRuntime.application at call time, and the code is
     * sent as decimal text. The request is built open, and service_token is added only when
     * UserProxy reports a login. So the same call works both logged in and logged out.
     */
    public static void getAppUpdateInfo(AsyncCallback<RestResult<AppUpdateInfo>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/app_update")
                .addParam("version_code", Integer.toString(SystemUtil.getVersionCode(AppRuntime.application)))
                .addParam("version_name", SystemUtil.getVersionName(AppRuntime.application))
                .buildOpen();
        if (UserProxy.getInstance().isLoggedIn()) {
            request.addParam("service_token", UserProxy.getInstance().getServiceToken());
        }
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Sends no params, so the answer depends only on the session attached by buildAuth.
     */
    public static void checkDeleteAccount(AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/check_delete_account")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }
    
    /**
     * Sends only the old password. The Boolean in the reply is the single result the callback
     * gets.
     */
    public static void checkOldPassword(String oldPwd, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/check_old_password")
                .addParam("old_password", oldPwd)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Same "key" param as checkAccountExists, but built with buildAuth instead of buildOpen, so it
     * is tied to the current session.
     */
    public static void checkUpe(String name, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport"), "api/v1/auth/check_upe")
                .addParam("key", name)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Open request pairing a key with a code. The key is whatever identifier the caller used, for
     * example the same value earlier passed to sendVerifyCode.
     */
    public static void checkVerifyCode(String key, String code, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport") + "api/v1/auth/check_verify_code")
                .addParam("key", key)
                .addParam("verify_code", code)
                .buildOpen();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Both ints go out as decimal text. The id is sent as "fb_id", the same name addTalkData and
     * getAllTalk use, and star is sent unchecked, so 0 or 6 go out as written.
     */
    public static void closeFeedback(int id, int star, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/close_feedback")
                .addParam("fb_id", Integer.toString(id))
                .addParam("star", Integer.toString(star))
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Sends an image session id and a verify code, and expects a CodeResult rather than a Boolean.
     */
    public static void deleteUserDetail(String sessionId, String verifyCode, AsyncCallback<RestResult<CodeResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl("center-passport"), "api/v1/auth/delete_user_detail")
                .addParam("image_session_id", sessionId)
                .addParam("verify_code", verifyCode)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The fixed params are added first, including app_version, which is read at call time. Device
     * fields, the optional file and the optional image list are then added to the built request.
     */
    public static void submitFeedback(String type, String topic, String content, String phone, String email, String path, String happenTime, String happenArea, List<String> imgs, AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "user/feedback")
                .addParam("type", type)
                .addParam("topic", topic)
                .addParam("content", content)
                .addParam("phone", phone)
                .addParam("email", email)
                .addParam("happen_time", happenTime)
                .addParam("happen_area", happenArea)
                .addParam("app_version", SystemUtil.getVersionName(AppRuntime.application))
                .buildAuth();
        // getDeviceService() is used without a null check, while the device it returns is checked.
        // When no device is present, pid and fw_version are simply left out.
        Device device = ModuleManager.getInstance().getDeviceService().getDevice();
        if (device != null) {
            // The int pid is sent as decimal text, for example 1234 as "1234". The firmware string
            // is sent as returned by getFwVer().
            request.addParam("pid", Integer.toString(device.getPid()));
            request.addParam("fw_version", device.getFwVer());
        }

        // Same rule as addTalkData: a null or empty path means no file is attached.
        if (!TextUtils.isEmpty(path)) {
            request.addFile(new SendRequest.FileParam("file", new File(path)));
        }

        // A non-null list, even an empty one, is serialized into one "img" param. A null list
        // sends no img param.
        if (imgs != null) {
            request.addParam("img", GSON.toJson(imgs));
        }
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Open request sending the identifier under "key". The VerifyCode reply is what the caller
     * receives, and checkVerifyCode later takes a key and code.
     */
    public static void sendVerifyCode(String name, AsyncCallback<RestResult<VerifyCode>, Error> callback) {
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl("center-passport") + "api/v1/auth/send_verify_code")
                .addParam("key", name)
                .buildOpen();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Sends no params and expects a VerifyCodeForImage. This call is open, so it can be made
     * before login.
     */
    public static void getImageVerifyCode(AsyncCallback<RestResult<VerifyCodeForImage>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl("center-passport")+ "api/v1/image/image_verify_code")
                .buildOpen();
        ApiClient.getClient().send(request, callback);
    }


    /**
     * The feedback id goes out as "fb_id" and the page number as "p", both as decimal text, so
     * page 2 becomes "p=2".
     */
    public static void getAllTalk(int id, int page, AsyncCallback<RestResult<DialogueData>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_all_talk")
                .addParam("fb_id", Integer.toString(id))
                .addParam("p", Integer.toString(page))
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The only method here that sets the HTTP method explicitly, to GET. Every other method uses
     * whatever method SendRequest.Builder gives by default.
     */
    public static void getCountryGroups(AsyncCallback<RestResult<CountryGroup>, Error> callback) {
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl("center-passport") + "api/v1/country/country_groups").method("GET").buildOpen();

        ApiClient.getClient().send(request, callback);
    }

    /**
     * The int argument is named type but is sent under "index", as decimal text.
     */
    public static void getFeedbackHistory(int type, AsyncCallback<RestResult<FeedbackResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "user/feedback_history")
                .addParam("index", String.valueOf(type))
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * No params are sent. The PersonProfile reply holds the Profile that setProfileSetting sends
     * back as JSON.
     */
    public static void getProfileSetting(AsyncCallback<RestResult<PersonProfile>, Error> callback) {
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "user/get_profile_setting").buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The callback gets a RestResult whose payload is a List of ScreenConfig rather than a single
     * entity.
     */
    public static void getScreenConfig(AsyncCallback<RestResult<List<ScreenConfig>>, Error> callback) {
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "user/get_screen_config").buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Sends no params and relies only on the authenticated session for which user is meant.
     */
    public static void getUserExtend(AsyncCallback<RestResult<UserExtend>, Error> callback) {
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "user/get_user_extend").buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Reads back the units that setUnits writes. The reply type is UnitInfo.
     */
    public static void getUnits(AsyncCallback<RestResult<UnitInfo>, Error> callback) {
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "user/get_units").buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The device id string goes out as "did", the same name createRawData uses. A null did is
     * passed to addParam unchanged.
     */
    public static void getWxSportDeviceBindInfo(String did, AsyncCallback<RestResult<GetWXSportDeviceBindResult>, Error> callback) {
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "user/get_wx_sport_device_bind_info")
                .addParam("did", did)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }
}
