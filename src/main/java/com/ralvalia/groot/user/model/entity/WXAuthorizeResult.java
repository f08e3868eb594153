/*
 * Plain holder for an authorization callback: auth code, state string and an integer error code
 * that is 0 until set.
 */
package com.ralvalia.groot.user.model.entity;

public class WXAuthorizeResult {
    public String authCode;
    public String state;
    public int errorCode;
}
