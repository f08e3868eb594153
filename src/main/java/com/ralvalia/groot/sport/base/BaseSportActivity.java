/*
 * Gives sport screens the account info held by the inherited userService, reading the field once
 * and returning null when no service is set.
 */
package com.ralvalia.groot.sport.base;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.service.module.UserService;

public abstract class BaseSportActivity extends BaseActivity {
    public AccountInfo getAccountInfo() {
        UserService userService = this.userService;
        if (null != userService) {
            return userService.getAccountInfo();
        }
        return null;
    }
}
