/*
 * Static accessors over SharedPreEngine for the user module's persisted state. Account info and
 * the login token are stored as GSON JSON strings in one module prefs file, alongside integer
 * length and weight units and a push-alias flag. A separate older prefs file holds the previous
 * account format, read by getOldAccount and getOldAccountInfo and wiped by clearAccount. Saving a
 * token also updates the global service endpoint and the register country.
 */
package com.ralvalia.groot.user.model;

import android.text.TextUtils;

import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.user.model.entity.LoginByPasswordResult;
import com.ralvalia.groot.user.model.entity.OldAccount;
import com.ralvalia.groot.user.model.entity.OldAccountInfo;

/**
 * 用户模块相关信息存储：token，用户个人信息，测量单位等
 *
 */
public class SharedPrefsUser extends SharedPreEngine {

    /**
     * Name of the prefs file behind every module key; clearUserPrefs wipes all of them at once.
     */
    private static final String PREFS_MODULE_NAME = "ralvalia_prefs_module_user";

    //存储账户信息
    private static final String KEY_ACCOUNT_INFO = "key_account_info";

    //存储用户设置的测量单位
    private static final String KEY_USER_LENGTH_UNIT = "key_user_length_unit";

    private static final String KEY_USER_WEIGHT_UNIT = "key_user_weight_unit";

    private static final String KEY_IS_SET_MI_PUSH_ALIAS = "key_is_set_mi_push_alias";

    //存储当前登录用户的token
    private static final String KEY_TOKEN = "key_token";


    /**
     * 新的用户信息
     */
    public static AccountInfo getAccountInfo() {
        String json = getAccountInfoJson();
        // An unset key reads back as the default empty string, which yields a new empty
        // AccountInfo rather than null.
        return TextUtils.isEmpty(json) ? new AccountInfo() : GSON.fromJson(json, AccountInfo.class);
    }

    public static void saveAccountInfo(AccountInfo accountInfo) {
        SharedPreEngine.putString(PREFS_MODULE_NAME, KEY_ACCOUNT_INFO, GSON.toJson(accountInfo));
    }

    public static String getAccountInfoJson() {
        return getString(PREFS_MODULE_NAME, KEY_ACCOUNT_INFO, "");
    }


    /**
     * Separate prefs file used only by the old-account readers and clearAccount.
     */
    private static final String PREFS_OLD_USER_NAME = "com.ralvalia.groot.account";
    //存储老的账户
    private static final String KEY_OLD_ACCOUNT = "account";
    //存储老的用户个人信息
    private static final String KEY_OLD_ACCOUNT_INFO = "account_info";

    /**
     * 老的账户信息
     */
    public static OldAccount getOldAccount() {
        if (contains(PREFS_OLD_USER_NAME, KEY_OLD_ACCOUNT)) {
            // The old account is stored as Base64-encoded JSON and decoded with the platform
            // default charset; old account info below is read as plain JSON.
            String acct = new String(Base64Coder.decode(
                    getString(PREFS_OLD_USER_NAME, KEY_OLD_ACCOUNT, "")));
            if (!TextUtils.isEmpty(acct)) {
                return GSON.fromJson(acct, OldAccount.class);
            }
        }
        // Null when the key is absent or decodes to an empty string.
        return null;
    }

    /**
     * 老的用户个人信息
     */
    public static OldAccountInfo getOldAccountInfo() {
        if (contains(PREFS_OLD_USER_NAME, KEY_OLD_ACCOUNT_INFO)) {
            String acctInfo = getString(PREFS_OLD_USER_NAME, KEY_OLD_ACCOUNT_INFO, "");
            if (!TextUtils.isEmpty(acctInfo)) {
                return GSON.fromJson(acctInfo, OldAccountInfo.class);
            }
        }
        return null;
    }

    /**
     * 清除老的账户信息
     */
    public static void clearAccount() {
        SharedPreEngine.clear(PREFS_OLD_USER_NAME);
    }


    /**
     * 获取当前登陆用户的token
     */
    public static LoginByPasswordResult getToken() {
        // A stored token without the substring "region" is treated as unusable: the key is removed
        // and an empty result returned. The unset default "" also takes this path, so a missing
        // token yields a new LoginByPasswordResult, never null.
        String token = getString(PREFS_MODULE_NAME, KEY_TOKEN, "");

        if (!token.contains("region")) {
            remove(PREFS_MODULE_NAME, KEY_TOKEN);
            return new LoginByPasswordResult();
        }

        return TextUtils.isEmpty(token) ? new LoginByPasswordResult() : GSON.fromJson(token, LoginByPasswordResult.class);
    }

    /**
     * 保存token，并更新服务地址与注册国家
     */
    public static void saveToken(LoginByPasswordResult rawToken) {
        // A null region or country leaves Api.serviceName or the register country unchanged; the
        // token is persisted in every case.
        if (rawToken.getRegion() != null) {
            Api.serviceName = rawToken.getRegion().getEndpoint();
        }

        if (rawToken.getCountry() != null) {
            AppRuntime.setRegisterCountry(rawToken.getCountry().getCode());
        }

        SharedPreEngine.putString(PREFS_MODULE_NAME, KEY_TOKEN, GSON.toJson(rawToken));
    }

    public static int getLengthUnit() {
        // Defaults to 1 when no unit has been saved; the weight unit below uses the same default.
        return getInt(PREFS_MODULE_NAME, KEY_USER_LENGTH_UNIT, 1);
    }

    public static void setLengthUnit(int lengthUnit) {
        SharedPreEngine.putInt(PREFS_MODULE_NAME, KEY_USER_LENGTH_UNIT, lengthUnit);
    }

    public static int getWeightUnit() {
        return getInt(PREFS_MODULE_NAME, KEY_USER_WEIGHT_UNIT, 1);
    }

    public static void setWeightUnit(int weightUnit) {
        SharedPreEngine.putInt(PREFS_MODULE_NAME, KEY_USER_WEIGHT_UNIT, weightUnit);
    }

    // 是否设置过小米推送别名
    public static boolean isMiPushAliasSet() {
        // False until setMiPushAliasSet(true) is called, and again after clearUserPrefs.
        return SharedPreEngine.getBoolean(PREFS_MODULE_NAME, KEY_IS_SET_MI_PUSH_ALIAS, false);
    }

    public static void setMiPushAliasSet(boolean isSet) {
        SharedPreEngine.putBoolean(PREFS_MODULE_NAME, KEY_IS_SET_MI_PUSH_ALIAS, isSet);
    }

    /**
     * 清除user模块的sharedpref
     */
    public static void clearUserPrefs() {
        // Clears the whole module file: account info, token, units and the alias flag. The old
        // account file is untouched and needs clearAccount.
        SharedPreEngine.clear(PREFS_MODULE_NAME);
    }
}
