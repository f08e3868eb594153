/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.data;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/** Texts and visibility of sign-in screen items, as the account server configures them. */
public class AppConfigure {
    public enum ConfigureId {
        AUTO_GENERATED_PASSWORD_BUTTON, DOWN_LINK_REGISTER_BUTTON, FORGOT_PASSWORD, LOGIN_BUTTON, LOGIN_PROMPT,
        NEED_PWD_WHEN_PHONE_REGISTER, PASSWORD_RULES, REGISTER_PROMPT, REGISTER_SMS_ALERT, SET_PASSWORD_PROMPT,
        UP_LINK_REGISTER_BUTTON, UP_LINK_SLOT1_REGISTER_BUTTON, UP_LINK_SLOT2_REGISTER_BUTTON
    }

    private static final AppConfigure INSTANCE = new AppConfigure();
    private final Map<ConfigureId, JSONObject> items = new EnumMap<>(ConfigureId.class);

    public static AppConfigure getInstance() {
        return INSTANCE;
    }

    /** Takes {"LOGIN_PROMPT": {"text": "...", "display": true}, ...}; unknown keys are skipped. */
    public synchronized void update(JSONObject config) {
        for (ConfigureId id : ConfigureId.values()) {
            JSONObject item = config.optJSONObject(id.name());
            if (item != null) {
                items.put(id, item);
            }
        }
    }

    public synchronized String getText(ConfigureId id) {
        JSONObject item = items.get(id);
        return item == null ? null : item.optString("text", null);
    }

    public synchronized boolean getDisplay(ConfigureId id, boolean defValueIfNoConfig) {
        JSONObject item = items.get(id);
        return item == null || !item.has("display") ? defValueIfNoConfig : item.optBoolean("display");
    }
}
