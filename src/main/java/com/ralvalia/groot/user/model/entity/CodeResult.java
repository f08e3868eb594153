package com.ralvalia.groot.user.model.entity;

/**
 * Result type of api/v1/auth/delete_user_detail; its callers read only the envelope's code and
 * message, so it has no fields of its own.
 */
public class CodeResult {
}
