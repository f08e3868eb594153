/*
 * Base activity for the user module that exposes the current account info and login state by
 * delegating each call to the UserProxy singleton.
 */
package com.ralvalia.groot.user.base;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.user.UserProxy;

/**
 * user模块activity基类，提供user模块相关公共方法
 *
 */
public abstract class BaseUserActivity extends BaseActivity {

    public AccountInfo getAccountInfo() {
        return UserProxy.getInstance().getAccountInfo();
    }

    public boolean isLogin() {
        return UserProxy.getInstance().isLoggedIn();
    }
}
