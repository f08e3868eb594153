/*
 * Holds only the int status code of a third-party bind result.
 */
package com.ralvalia.groot.user.model.entity;

public class BindThirdResult {

    public int code;

    public BindThirdResult() {
    }
}
