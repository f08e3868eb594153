package com.ralvalia.groot.user.model.entity;

/**
 * Result of api/v1/image/image_verify_code: the captcha image (Base64 PNG) and the session key that
 * goes back with the typed code (register's image_session_id, delete_user_detail's session id).
 */
public class VerifyCodeForImage {
    private String img;
    private String key;

    public String getImg() {
        return img;
    }

    public String getKey() {
        return key;
    }
}
