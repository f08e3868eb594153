/*
 * Checks the user service for a newer app build, shows an upgrade notice, downloads the APK behind
 * a progress dialog and hands the file to the system installer. checkAppUpdate must succeed first,
 * because it stores the update info that showUpdateDialog and the download read. Confirming the
 * notice starts the download, and its completion runs installApk on the UI handler. On Android O
 * and later, if the app may not install packages, installApk opens settings with request code 100.
 * The host must then forward onActivityResult here so the install is retried or the stored
 * listener gets onCancel.
 */
package com.ralvalia.groot.base.ui.apk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.dialog.DownloadDialog;
import com.ralvalia.groot.base.ui.dialog.UpgradeNoticeDialog;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.AppUpdateInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.download.OkDownloadClient;
import com.ralvalia.groot.lib.component.download.OnDownloadListener;
import com.ralvalia.groot.lib.component.download.model.DownloadInfo;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private final String tag = getClass().getSimpleName();
    /**
     * A new client is created on each download; the progress dialog's click listener cancels
     * whichever client is current at that moment.
     */
    private OkDownloadClient downloadClient;
    private UpgradeNoticeDialog upgradeNoticeDialog;
    private DownloadDialog downloadDialog;
    /**
     * Set only by a successful checkAppUpdate; while it is null, showUpdateDialog and downloadApk
     * return without doing anything.
     */
    private AppUpdateInfo updateInfo;
    /**
     * Written by downloadApk and read by installApk, including the retry from onActivityResult
     * after the user grants install permission.
     */
    private String apkLocalPath;
    /**
     * Listener from the latest showUpdateDialog, kept so onActivityResult can report onCancel when
     * install permission is still refused.
     */
    private OnCheckUpdateListener listener;

    /**
     * Returns without calling resultCallback when the network is unavailable or no user service
     * exists, so callers cannot count on either callback arriving.
     */
    public void checkAppUpdate(final com.ralvalia.groot.lib.common.asynccallback.AsyncCallback<AppUpdateInfo, com.ralvalia.groot.lib.common.error.Error> resultCallback) {
        Logger.logInfo(tag, "checkAppUpdate");
        if (!NetworkUtil.isNetworkAvailable(AppRuntime.application)) {
            return;
        }
        UserService userService = ModuleManager.getInstance().getUserService();
        if (null == userService) {
            return;
        }
        userService.checkAppUpdate(
                new com.ralvalia.groot.lib.common.asynccallback.AsyncCallback<AppUpdateInfo, com.ralvalia.groot.lib.common.error.Error>() {
                    @Override
                    public void onSuccess(AppUpdateInfo data) {
                        Logger.logInfo(tag, "checkAppUpdate onSuccess:" + GSON.toJson(data));
                        // Stored before forwarding, so a showUpdateDialog call made from the
                        // success callback already sees the new info.
                        updateInfo = data;
                        if (null != resultCallback) {
                            resultCallback.sendSuccessMessage(data);
                        }
                    }

                    @Override
                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                        Logger.logError(tag, "checkAppUpdate onFailure:" + error);
                        if (null != resultCallback) {
                            resultCallback.sendFailureMessage(error);
                        }
                    }
                });
    }

    private void downloadApk(Object host, final OnCheckUpdateListener updateListener) {
        Logger.logInfo(tag, "downloadApk");
        if (null == updateInfo) {
            return;
        }
        // A visible earlier progress dialog is dismissed so that only one is shown at a time.
        if (null != downloadDialog && downloadDialog.isVisible()) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        // A forced update is passed to the dialog; its click cancels the running download and
        // reports onCancel to the caller.
        downloadDialog = new DownloadDialog.Builder().setForced(updateInfo.isForce()).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != downloadClient) {
                    downloadClient.cancel();
                }
                if (null != updateListener) {
                    updateListener.onCancel();
                }
            }
        }).build();
        // The host chooses the fragment manager, either an activity's support manager or a
        // fragment's child manager; any other host returns here, before a client is created, so no
        // download starts.
        FragmentManager fm = null;
        if (host instanceof FragmentActivity) {
            fm = ((FragmentActivity) host).getSupportFragmentManager();
        } else if (host instanceof Fragment) {
            fm = ((Fragment) host).getChildFragmentManager();
        }
        if (null == fm) {
            return;
        }
        downloadDialog.show(fm, null);
        downloadClient = new OkDownloadClient();
        // The file name comes from the new version code; for example, version code 42 gives
        // "v_42.apk" inside the APK download directory.
        apkLocalPath = SDCard.getApkDownloadDir(AppRuntime.application) + "v_" + updateInfo.getNewVersionCode() + ".apk";
        final List<DownloadInfo> list = new ArrayList<>();
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setUrl(updateInfo.getDownloadUrl());
        downloadInfo.setLocalPath(apkLocalPath);
        // The expected size is taken from the update info's length.
        downloadInfo.setSize(updateInfo.getLength());
        list.add(downloadInfo);
        downloadClient.addListener(new OnDownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(final float progress) {
                // Each download callback that touches the dialog or the installer is posted to the
                // global UI handler, so the work runs on the UI thread whichever thread reports
                // progress.
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The cast truncates, so a progress of 57.9 shows as 57.
                        downloadDialog.setProgress((int) progress);
                    }
                });
            }

            @Override
            public void onComplete() {
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        downloadDialog.setProgress(100);
                        installApk(host);
                    }
                });
            }

            @Override
            public void onCancel() {
                // Cancellation is only logged; the dialog and the caller's listener are handled by
                // the click that cancelled.
                Logger.logError(tag, "downloadApk onCancel");
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(tag, "downloadApk onFailure:" + error);
                // A failure closes the dialog and reports onCancel to the caller, the same outcome
                // as a user cancel.
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != downloadDialog && downloadDialog.isVisible()) {
                            downloadDialog.dismiss();
                        }
                        if (null != updateListener) {
                            updateListener.onCancel();
                        }
                    }
                });
            }
        });
        downloadClient.start(list, true);
    }

    /**
     * Starts the installer for the file at apkLocalPath, or defers to the unknown-sources settings
     * screen when the app may not request installs yet.
     */
    private void installApk(Object host) {
        Logger.logInfo(tag, "installApk");
        if (TextUtils.isEmpty(apkLocalPath)) {
            Logger.logError(tag, "installApk apkLocalPath is null");
            return;
        }
        // The progress dialog is closed before the app hands off to the installer.
        if (null != downloadDialog && downloadDialog.isVisible()) {
            downloadDialog.dismiss();
        }
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            File apkFile = new File(apkLocalPath);
            if (!apkFile.exists()) {
                Logger.logError(tag, "installApk apkFile is null");
                return;
            }
            // The file URI is used only below API 24. From 24 on, a FileProvider content URI with
            // authority package name plus ".share.provider" replaces it, and read permission is
            // granted to the receiving installer.
            Uri uri = Uri.fromFile(apkFile);
            if (Build.VERSION.SDK_INT >= 24) {
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(AppRuntime.application, AppRuntime.application.getPackageName() + ".share.provider", apkFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without the permission the install stops here; onActivityResult calls
                    // installApk again once the settings screen returns.
                    boolean installAllowed = AppRuntime.application.getPackageManager().canRequestPackageInstalls();
                    if (!installAllowed) {
                        startInstallPermissionSettingActivity(host);
                        return;
                    }
                }
            }
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            // For a host that is neither a FragmentActivity nor a Fragment, the intent is built
            // but never started.
            if (host instanceof FragmentActivity) {
                ((FragmentActivity) host).startActivity(i);
            } else if (host instanceof Fragment) {
                ((Fragment) host).startActivity(i);
            }
        } catch (Exception e) {
            // Any failure from FileProvider or startActivity is only logged; no listener is
            // called.
            Logger.logError(tag, "installApk Exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * Only request code 100, the one used by the settings launch, is handled. Below O the
     * permission counts as granted.
     */
    public void onActivityResult(Object host, int requestCode, int resultCode, Intent data) {
        Logger.logInfo(tag, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        if (requestCode == 100) {
            boolean installAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || AppRuntime.application.getPackageManager().canRequestPackageInstalls();
            if (installAllowed) {
                installApk(host);
            } else {
                if (null != listener) {
                    listener.onCancel();
                }
            }
        }
    }

    /**
     * onConfirm fires when the notice is confirmed, before the download starts. onCancel fires
     * when the notice is closed, when the download is cancelled or fails, or when install
     * permission stays refused.
     */
    public interface OnCheckUpdateListener {
        void onConfirm();

        void onCancel();
    }

    public void showUpdateDialog(Object host, final OnCheckUpdateListener updateListener) {
        Logger.logInfo(tag, "showUpdateDialog");
        // Does nothing unless a check has stored info that reports a new version.
        if (null == updateInfo || !updateInfo.isHasNew()) {
            return;
        }
        listener = updateListener;
        if (null != upgradeNoticeDialog && upgradeNoticeDialog.isVisible()) {
            upgradeNoticeDialog.dismiss();
            upgradeNoticeDialog = null;
        }
        upgradeNoticeDialog = new UpgradeNoticeDialog.Builder()
                .setTitle(String.format(LocaleUtil.getDefault(), AppRuntime.application.getString(R.string.app_update_new_version), updateInfo.getNewVersionName()))
                .setContent(updateInfo.getChangeLog())
                .setCancelVisible(!updateInfo.isForce())
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.logError(tag, "showUpdateDialog cancel");
                        if (null != updateListener) {
                            updateListener.onCancel();
                        }
                    }
                })
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.logInfo(tag, "showUpdateDialog confirm");
                        // The notice is dismissed and onConfirm is reported before the download
                        // starts with the same host and listener.
                        upgradeNoticeDialog.dismiss();
                        if (null != updateListener) {
                            updateListener.onConfirm();
                        }
                        downloadApk(host, updateListener);
                    }
                }).build();
        // The host is resolved to a fragment manager the same way as in downloadApk; an
        // unsupported host means the notice is never shown.
        FragmentManager fm = null;
        if (host instanceof FragmentActivity) {
            fm = ((FragmentActivity) host).getSupportFragmentManager();
        } else if (host instanceof Fragment) {
            fm = ((Fragment) host).getChildFragmentManager();
        }
        if (null == fm) {
            return;
        }
        upgradeNoticeDialog.show(fm, null);
    }

    private void startInstallPermissionSettingActivity(Object host) {
        Logger.logInfo(tag, "startInstallPermissionSettingActivity");
        // Request code 100 must match the value checked in onActivityResult, or the install is
        // never retried.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + AppRuntime.application.getPackageName()));
        if (host instanceof FragmentActivity) {
            ((FragmentActivity) host).startActivityForResult(intent, 100);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, 100);
        }
    }
}
