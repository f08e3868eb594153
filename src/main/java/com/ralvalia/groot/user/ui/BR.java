/*
 * Holds constant integer ids for data-binding property names; _all and none both equal 0.
 */
package com.ralvalia.groot.user.ui;

public class BR {
    public static final int _all = 0;
    public static final int none = 0;
    public static final int enabled = 5;
    public static final int title = 12;
    public static final int viewModel = 13;
    public static final int account = 14;
    public static final int permissions = 15;

}
