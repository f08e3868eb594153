/*
 * Fragment counterpart of the user activity base: both getters forward to the UserProxy singleton,
 * so subclasses read account and login state from one place.
 */
package com.ralvalia.groot.user.base;

import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.user.UserProxy;

/**
 * user模块fragment基类
 *
 */
public abstract class BaseUserFragment extends BaseFragment {

    public AccountInfo getAccountInfo() {
        return UserProxy.getInstance().getAccountInfo();
    }

    public boolean isLogin() {
        return UserProxy.getInstance().isLoggedIn();
    }
}
