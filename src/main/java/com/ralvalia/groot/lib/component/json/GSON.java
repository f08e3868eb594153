/*
 * Static Gson helpers that build a fresh Gson for each call. Empty or null input gives an empty
 * answer instead of an exception: null from fromJson, an empty list from fromJsonList, and "" from
 * toJson for a null bean.
 */
package com.ralvalia.groot.lib.component.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GSON {

    public static <T> T fromJson(String json, Class<T> classz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json, classz);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                // Any failure here, such as input that is not a JSON array, is printed and
                // swallowed. The list keeps whatever elements were parsed before the failure,
                // possibly none.
                for (JsonElement elem : new JsonParser().parse(json)
                        .getAsJsonArray()) {
                    list.add(gson.<T>fromJson(elem, cls));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * bean转json
     */
    public static String toJson(Object classzBean) {
        if (classzBean != null) {
            Gson gson = new Gson();
            return gson.toJson(classzBean);
        }
        return "";
    }

}
