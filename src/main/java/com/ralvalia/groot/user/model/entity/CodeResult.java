package com.ralvalia.groot.user.model.entity;

/**
 * Result of api/v1/auth/delete_user_detail: code 0 when the cancellation request was taken.
 */
public class CodeResult {
    public int code;

    public int getCode() {
        return code;
    }
}
