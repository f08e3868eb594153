/*
 * Envelope of an API response: an integer code (0 means success), a message and a typed result
 * payload. The static factories build a parameterized RestResult<...> Type at runtime so Gson can
 * fill the generic result field. fromJsonCompat reads the code first, so failure responses are
 * never parsed into the payload type.
 */
package com.ralvalia.groot.lib.component.network.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

public class RestResult<R> {

    private int code;
    /**
     * Gson fills msg from either a "msg" key or a "message" key.
     */
    @SerializedName(value = "msg", alternate = "message")
    private String msg;
    private R result;

    /**
     * Builds RestResult<clazz> as a Type by hand. When clazz is a Collection subtype, the argument
     * becomes List<clazz>, so the payload is parsed as a list.
     */
    public static <R> RestResult<R> fromJson(String json, final Class<?> clazz) {
        return new Gson().fromJson(json, new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                if (Collection.class.isAssignableFrom(clazz)) {
                    return new Type[]{
                            new ParameterizedType() {
                                @Override
                                public Type[] getActualTypeArguments() {
                                    return new Type[]{clazz};
                                }

                                @Override
                                public Type getRawType() {
                                    return List.class;
                                }

                                @Override
                                public Type getOwnerType() {
                                    return null;
                                }
                            }
                    };
                } else {
                    return new Type[]{clazz};
                }
            }

            @Override
            public Type getRawType() {
                return RestResult.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        });
    }

    public static <R> RestResult<R> fromJsonCompat(String json, Type type) {
        RestResult<R> result = new RestResult<>();
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(json);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        result.setCode(code);
        // Only a success code with a known type parses the payload. For example,
        // {"code":5,"message":"x"} yields code 5, msg "x" and a null result, and type is never
        // used.
        if (code == 0 && type != null) {
            // Resolves to the private Type overload below, because type is declared as Type rather
            // than Class.
            return fromJson(json, type);
        } else {
            // "msg" wins when both keys are present, and a JSON null in either key is skipped.
            if (jsonObject.has("msg") && !jsonObject.get("msg").isJsonNull()) {
                result.setMsg(jsonObject.get("msg").getAsString());
            } else if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull()) {
                result.setMsg(jsonObject.get("message").getAsString());
            }
            return result;
        }
    }

    /**
     * Builds RestResult<type> and reads the JSON with Gson's adapter for it. An IOException is
     * printed and null is returned.
     */
    private static <R> RestResult<R> fromJson(String json, final Type type) {
        TypeAdapter<RestResult<R>> adapter = (TypeAdapter<RestResult<R>>)
                new Gson().getAdapter(TypeToken.get(new ParameterizedType() {
                    @Override
                    public Type[] getActualTypeArguments() {
                        return new Type[]{type};
                    }

                    @Override
                    public Type getRawType() {
                        return RestResult.class;
                    }

                    @Override
                    public Type getOwnerType() {
                        return null;
                    }
                }));
        try {
            return adapter.fromJson(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public R getResult() {
        return result;
    }

    /**
     * Gson leaves code at 0 when the body has no "code" key, so such a body counts as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(R result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "RestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }
}
