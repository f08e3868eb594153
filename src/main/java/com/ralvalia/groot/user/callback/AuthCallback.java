/*
 * Declares a single callback, onUnAuthorize, with no arguments and no return value.
 */
package com.ralvalia.groot.user.callback;

public interface AuthCallback {
   void onUnAuthorize();
}
