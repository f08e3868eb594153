/*
 * Carries only an integer result code, which stays 0 when no value is set.
 */
package com.ralvalia.groot.user.model.entity;

public class RawDataUploadFinishResult {

    public int code;
}
