/*
 * Empty subclass that takes all of its behavior from EntryActivity under this package and class
 * name.
 */
package com.ralvalia.groot.wxapi;

import com.ralvalia.wechat.EntryActivity;

public class WXEntryActivity extends EntryActivity {
}
