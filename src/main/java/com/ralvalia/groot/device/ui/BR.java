package com.ralvalia.groot.device.ui;

/**
 * Data binding variable ids, one app-wide numbering in alphabetical order (user.ui's BR holds the
 * same values for its names).
 */
public class BR {
    public static final int _all = 0;
    public static final int adapter = 1;
    public static final int aestheticViewModel = 2;
    public static final int blePhoneViewModel = 3;
    public static final int contactListViewModel = 4;
    public static final int enabled = 5;
    public static final int hideAvatar = 6;
    public static final int item = 7;
    public static final int model = 8;
    public static final int person = 9;
    public static final int photoViewModel = 10;
    public static final int position = 11;
    public static final int title = 12;
    public static final int viewModel = 13;
}
