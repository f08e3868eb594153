/*
 * Phone change status: code is 0 on success, 1 or 2 when the old or new verification fails, and 3
 * if the number is already the new phone.
 */
package com.ralvalia.groot.user.model.entity;

public class ChangePhoneResult {

    public static final int SUCCESS = 0;
    public static final int OLD_VERIFY_ERROR = 1;
    public static final int NEW_VERIFY_ERROR = 2;
    public static final int ALREADY_NEW_PHONE = 3;

    public int code;
}
