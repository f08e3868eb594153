/*
 * Compare code against these constants: 0 success, 1 name too long, 2 update failed.
 */
package com.ralvalia.groot.user.model.entity;

public class SetNicknameResult {
    public static final int SUCCESS = 0;
    public static final int NAME_TOO_LONG = 1;
    public static final int UPDATE_FAIL = 2;

    public int code;
}
