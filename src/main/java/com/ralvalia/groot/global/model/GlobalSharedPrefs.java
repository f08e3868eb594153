/*
 * Static accessors that read and write one preferences file, "prefs_global", through the helpers
 * inherited from SharedPreEngine. Each getter pairs with a setter on the same key constant, and
 * each getter supplies its own default when the key is absent. Lists are kept as JSON strings
 * written with GSON.toJson and parsed back with GSON.fromJsonList. Product details get one key per
 * product id.
 */
package com.ralvalia.groot.global.model;

import android.text.TextUtils;

import com.ralvalia.groot.global.model.entity.BindEntry;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.component.json.GSON;

import java.util.ArrayList;
import java.util.List;

public class GlobalSharedPrefs extends SharedPreEngine {
    /**
     * 获取已经同意的最新的隐私协议版本
     */
    public static int getAgreePersonalPrivacyVersion() {
        // The default of 0 means no version has been recorded yet. isAgreePersonalPrivacy compares
        // against this value.
        return getInt(PREFS_NAME, KEY_IS_AGREE_PERSONAL_PRIVACY_VERSION, 0);
    }

    public static int getUpgradeVersionApp() {
        return SharedPreEngine.getInt(PREFS_NAME, KEY_UPGRADE_VERSION_APP, 0);
    }

    public static List<BindEntry> getProductList() {
        String str = getString(PREFS_NAME, KEY_PRODUCT_LIST, "");
        // The "" default means an absent key and a stored empty string both produce a new empty
        // list instead of calling the parser.
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        } else {
            return GSON.fromJsonList(str, BindEntry.class);
        }
    }

    public static String getEnv() {
        return SharedPreEngine.getString(PREFS_NAME, KEY_ENV, "");
    }

    public static String getPersonalPrivacyUpdateVision() {
        // This getter defaults to null, unlike the other string getters here, which default to ""
        // or "version". Callers must check for null.
        return getString(PREFS_NAME, KEY_IS_AGREE_PERSONAL_PRIVACY_UPDATE_VISION, null);
    }

    public static String getProductDetail(int productId) {
        // The key is the prefix plus the id, so productId 12 reads "key_product_detail_12".
        // setProductDetail builds the same key.
        return getString(PREFS_NAME, KEY_PRODUCT_DETAIL + productId, "");
    }

    public static List<BindEntry.Product> getProducts() {
        String str = getString(PREFS_NAME, KEY_PRODUCTS, "");
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        } else {
            return GSON.fromJsonList(str, BindEntry.Product.class);
        }
    }

    public static String getUpgradeVersion() {
        // An absent key returns the literal text "version", not an empty string.
        return getString(PREFS_NAME, KEY_UPGRADE_VERSION, "version");
    }

    public static boolean isAgreePersonalPrivacy(int agreeVersion){
        // Both stored values must match. For example, if the flag is true and the stored version
        // is 3, calling with 4 returns false. Both setAgreePersonalPrivacy and
        // setAgreePersonalPrivacyVersion have to be written for this to become true.
        return getBoolean(PREFS_NAME, KEY_IS_AGREE_PERSONAL_PRIVACY, false) && getAgreePersonalPrivacyVersion() == agreeVersion;
    }

    public static boolean isMtu() {
        // This flag defaults to true when absent, while the other boolean flags here default to
        // false.
        return getBoolean(PREFS_NAME, KEY_MTU, true);
    }

    public static boolean isPhy() {
        return getBoolean(PREFS_NAME, KEY_PHY, false);
    }

    public static boolean isOperationShow() {
        return getBoolean(PREFS_NAME, KEY_IS_OPERATION_SHOW, false);
    }

    /**
     * 已经同意的最新的隐私协议版本
     */
    public static void setAgreePersonalPrivacyVersion(int value) {
        putInt(PREFS_NAME, KEY_IS_AGREE_PERSONAL_PRIVACY_VERSION, value);
    }

    public static void setUpgradeVersionApp(int value) {
        SharedPreEngine.putInt(PREFS_NAME, KEY_UPGRADE_VERSION_APP, value);
    }

    public static void setProductList(List<BindEntry> value) {
        // Written with GSON.toJson and read back by getProductList with fromJsonList. Both sides
        // must keep the same JSON shape.
        putString(PREFS_NAME, KEY_PRODUCT_LIST, GSON.toJson(value));
    }

    public static void setEnv(String value) {
        putString(PREFS_NAME, KEY_ENV, value);
    }

    public static void setAgreePersonalPrivacy(boolean value) {
        putBoolean(PREFS_NAME, KEY_IS_AGREE_PERSONAL_PRIVACY, value);
    }

    public static void setPersonalPrivacyUpdateVision(String value) {
        putString(PREFS_NAME, KEY_IS_AGREE_PERSONAL_PRIVACY_UPDATE_VISION, value);
    }

    public static void setOperationShow(boolean show) {
        putBoolean(PREFS_NAME, KEY_IS_OPERATION_SHOW, show);
    }

    public static void setPhy(boolean value) {
        putBoolean(PREFS_NAME, KEY_PHY, value);
    }

    public static void setProductDetail(int productId, String value) {
        putString(PREFS_NAME, KEY_PRODUCT_DETAIL + productId, value);
    }

    public static void setProducts(List<BindEntry.Product> value) {
        // Pairs with getProducts, which parses this JSON back with BindEntry.Product as the
        // element type.
        putString(PREFS_NAME, KEY_PRODUCTS, GSON.toJson(value));
    }

    public static void setUpgradeVersion(String value) {
        putString(PREFS_NAME, KEY_UPGRADE_VERSION, value);
    }

    /**
     * Every key in this class lives in this single preferences file, which is separate from the
     * "prefs_stat" file.
     */
    private static final String PREFS_NAME = "prefs_global";
    private static final String KEY_PRODUCT_DETAIL = "key_product_detail_";
    private static final String KEY_PRODUCT_LIST = "key_product_list";
    private static final String KEY_PRODUCTS = "key_products";
    private static final String KEY_ENV = "key_env";
    private static final String KEY_MTU = "key_mtu";
    private static final String KEY_PHY = "key_phy";
    private static final String KEY_IS_OPERATION_SHOW = "key_is_operation_show";
    private static final String KEY_IS_AGREE_PERSONAL_PRIVACY = "key_is_agree_personal_privacy";
    private static final String KEY_IS_AGREE_PERSONAL_PRIVACY_VERSION = "key_is_agree_personal_privacy_version";
    private static final String KEY_IS_AGREE_PERSONAL_PRIVACY_UPDATE_VISION = "key_is_agree_personal_privacy_update_vision";
    private static final String KEY_UPGRADE_VERSION_APP = "key_upgrade_version_app";
    private static final String KEY_UPGRADE_VERSION = "key_upgrade_version";

}
