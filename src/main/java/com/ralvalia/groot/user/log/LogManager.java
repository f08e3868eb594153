/*
 * Collects diagnostic output and manages the on-disk log directory. A lazily created singleton
 * offers logRuntimeStatus, which writes build, device, permission, device-service and push state
 * to the log. It also offers two asynchronous jobs on the global thread pool: clearLogs deletes
 * the log directory and logs.zip, and zipLogs first records runtime status, prunes older .data
 * files when more than 15 exist, then zips the directory into logs.zip. Both jobs report success
 * through an optional AsyncCallback; zipLogs passes the zip path, or an empty string when the
 * directory cannot be listed.
 */
package com.ralvalia.groot.user.log;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.common.util.ZipUtil;
import com.ralvalia.groot.lib.log.GrootDiskFormatStrategy;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.lib.log.util.GrootLogStorageUtil;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.push.PushManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 日志管理类
 *
 */
public class LogManager {
    /**
     * Monitor that getInstance holds while it creates the singleton.
     */
    public static final Object lock = new Object();
    public static LogManager instance;

    /**
     * Double-checked: the outer test skips locking once an instance exists, and the inner test
     * stops a thread that waited on the lock from creating a second instance.
     */
    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Logs the notification status of the device service when one is registered; does nothing if
     * ModuleManager returns null.
     */
    public final void checkDeviceService() {
        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null) {
            deviceService.logNotificationStatus();
        }
    }

    /**
     * Logs each permission requested in the app's manifest together with its current grant result.
     */
    public final void checkPermissions() {
        List<String> permissions = new ArrayList<>();
        try {
            PackageManager packageManager = AppRuntime.application.getPackageManager();
            // GET_PERMISSIONS is needed so that requestedPermissions is filled in on the returned
            // PackageInfo.
            PackageInfo packInfo = packageManager.getPackageInfo(AppRuntime.application.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions.addAll(Arrays.asList(packInfo.requestedPermissions));
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package can't be found, the list stays empty and the loop below
            // logs nothing.
            e.printStackTrace();
        }
        for (String permission : permissions) {
            int result = PermissionChecker.checkSelfPermission(AppRuntime.application, permission);
            if (result == PermissionChecker.PERMISSION_GRANTED) {
                Logger.logInfo("groot-runtime", "RuntimeLogManager checkPermission check " + permission + " Granted");
            } else if (result == PermissionChecker.PERMISSION_DENIED) {
                Logger.logInfo("groot-runtime", "RuntimeLogManager checkPermission check " + permission + " Denied");
            } else if (result == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                Logger.logInfo("groot-runtime", "RuntimeLogManager checkPermission check " + permission + " Denied_APP_OP");
            } else {
                // Any other return code is logged as its raw integer.
                Logger.logInfo("groot-runtime", "RuntimeLogManager checkPermission check " + permission + " result=" + result);
            }
        }
    }

    /**
     * 打印开发时需要关心的信息
     */
    public void logRuntimeStatus() {
        Logger.logInfo("groot-runtime", "-------------------check app runtime status begin-------------------");
        Logger.logInfo("groot-runtime", "android-platform=" + Build.VERSION.SDK_INT
                + "\n" + "versionCode=" + SystemUtil.getVersionCode(AppRuntime.application)
                + "\n" + "versionName=" + SystemUtil.getVersionName(AppRuntime.application)
                + "\n" + "phone_model=" + SystemUtil.getDeviceModel()
                + "\n" + "timezoneId=" + SystemUtil.getTimeZoneID()
                + "\n" + AppRuntime.displayInfo + "\n");
        //检查应用所需权限
        checkPermissions();
        // This logs the notification status of the device service.
        checkDeviceService();
        //消息推送注册信息
        Logger.logInfo("groot-runtime", "Push " + "isRegistered=" + PushManager.getInstance().isRegistered());
        Logger.logInfo("groot-runtime", "Push " + "isSetAlias=" + SharedPrefsUser.isMiPushAliasSet());
        Logger.logInfo("groot-runtime", "-------------------check app runtime status end-------------------");
        // Blocks the calling thread for 300 ms after the status lines; when called from zipLogs
        // this is a pool thread, and the pause comes before the log directory is read.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除日志文件
     */
    public void clearLogs(final AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error> listener) {
        //清理日志文件
        GlobalHandler.getGlobalThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Removes the whole log directory, then the separate logs.zip under the storage
                // path; the callback is sent afterwards without checking either deletion's result.
                FileUtil.deleteDirectory(GrootDiskFormatStrategy.getLogDirPath(AppRuntime.application));
                FileUtil.deleteFile(GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "logs.zip");
                if (listener != null) {
                    listener.sendSuccessMessage(null);
                }
            }
        });
    }


    /**
     * 日志压缩打包
     */
    public void zipLogs(final AsyncCallback<String, com.ralvalia.groot.lib.common.error.Error> listener) {
        GlobalHandler.getGlobalThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                //记录问题排查时需要的信息
                logRuntimeStatus();
                //压缩
                String dirPath = GrootDiskFormatStrategy.getLogDirPath(AppRuntime.application);
                String zipPath = GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "logs.zip";
                File zip = new File(zipPath);
                // Any earlier logs.zip is removed before the new archive is written.
                FileUtil.deleteFile(zipPath);
                File srcFiles = new File(dirPath);
                File[] files = srcFiles.listFiles();
                // listFiles returns null when the path is missing or not a directory; the caller
                // then gets success with an empty string instead of a path.
                if (files == null) {
                    if (listener != null) {
                        listener.sendSuccessMessage("");
                    }
                    return;
                }
                //日志文件超过15个时，按修改时间从早到晚删除连续的.data日志文件
                if (files.length > 15) {
                    // Sorts oldest first: when o2 is newer, diff is positive and o1 goes first.
                    // Times 100 and 200 give a diff of 100, so the file modified at 100 precedes
                    // the one at 200.
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            long diff = o2.lastModified() - o1.lastModified();
                            if (diff > 0)
                                return -1;
                            else if (diff == 0)
                                return 0;
                            else
                                return 1;
                        }
                    });
                    // The loop covers all but the newest 15 files; it stops at the first name not
                    // ending in ".data". Sorted [a.data, b.data, c.txt, d.data, ...] deletes only a
                    // and b, and the newest 15 always remain.
                    int deleteCount = files.length - 15;
                    List<String> deleteItems = new ArrayList<>();
                    for (int i = 0; i < deleteCount; i++) {
                        // Each examined name is logged, including the name that stops the loop.
                        Logger.logInfo("groot-runtime", files[i].getName());
                        if (!files[i].getName().endsWith(".data")) break;
                        deleteItems.add(files[i].getAbsolutePath());
                    }
                    for (String fileName : deleteItems) {
                        FileUtil.deleteFile(fileName);
                    }
                }
                try {
                    // Zips the log directory into logs.zip; an IOException is caught here, so the
                    // callback below is still sent with zipPath.
                    ZipUtil.zip(zip, srcFiles);
                } catch (IOException e) {
                }
                if (listener != null) {
                    listener.sendSuccessMessage(zipPath);
                }
            }
        });
    }

}
