/*
 * Pairs a boolean outcome with a LoginByPasswordResult held in token.
 */
package com.ralvalia.groot.user.model.entity;

public class SetPasswordResult {
    public LoginByPasswordResult token;
    public boolean result;
}
