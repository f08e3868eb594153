/*
 * Fluent wrapper over AndPermission's runtime API. The constructor captures a runtime option for
 * the context, permissions or permissionGroups turns it into a request, and requestPermissions
 * starts that request with a callback.
 */
package com.ralvalia.groot.base.ui.permission;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;
import com.yanzhenjie.permission.runtime.option.RuntimeOption;

import java.util.List;

public class RunningPermission {

    public RuntimeOption option;
    public PermissionRequest request;

    public RunningPermission(Context context) {
        option = AndPermission.with(context).runtime();
    }


    public RunningPermission permissions(String... permissions) {
        // Must be called before requestPermissions, which uses request. Each call replaces the
        // previous request rather than adding to it.
        request = option.permission(permissions);
        return this;
    }

    public RunningPermission permissionGroups(String[]... permissionGroups) {
        request = option.permission(permissionGroups);
        return this;
    }


    public void requestPermissions(OnRequestPermissionCallback callback) {
        request.onGranted(callback::onGranted).onDenied(data -> callback.onDenied(data)).start();
    }

    public interface OnRequestPermissionCallback {
        void onDenied(List<String> data);

        void onGranted(List<String> data);
    }
}
