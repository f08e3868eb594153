/*
 * Runs one of three Mi account flows, chosen by the integer "type" extra: 1 binds through
 * MiOauthClient, 2 unbinds through UserApi.unbindThird, and 3 reauthorizes through MiOauthClient.
 * initData fills the icon, title and texts for that type, and a click on the single action button
 * runs the matching flow. Each flow shows a loading dialog and on success finishes with RESULT_OK;
 * bind and unbind first refresh the account info and the device list. Failures dismiss the loading
 * dialog and post a ConfirmDialog with a message, except code -100 in bind and reauthorize, which
 * ends with no dialog. initView must run before initData, because initData fills the views that
 * initView finds.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.ThirdAccountType;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.third.MiOauthClient;

@Route(path = "/user/mi_bind")
public class MiBindActivity extends BaseUserActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public ImageView iconImage;
    public TextView tipsText;
    public TextView actionButton;
    /**
     * 1 bind, 2 unbind, 3 reauthorize. It stays 0 when the extras are absent or lack "type", and
     * then the action button does nothing.
     */
    public int bindType;
    public TextView subTitleText;

    @Override
    public void onClick(View view) {
        // Only the action button is registered with this listener, and the flow it starts depends
        // on the bindType set in initData.
        if (view.getId() == R.id.tv_mi_bind_ok) {
            if (bindType == 1) {
                startBindMi();
            } else if (bindType == 2) {
                checkMiBinding();
            } else if (bindType == 3) {
                reauthorizeMi();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_mi_bind, false, true);
    }

    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bindType = extras.getInt("type");
            if (bindType == 1) {
                iconImage.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.icon_mi_bind));
                actionButton.setText(getResources().getString(R.string.mi_bind_button));
                // A caller-supplied "title" switches the title, subtitle and tips to the caller's
                // texts; without it the default title and tips strings are used. The subtitle
                // shows only when a "subTitle" extra exists, whichever branch ran.
                if (extras.containsKey("title")) {
                    titleBar.setTitle(extras.getString("title"));
                    subTitleText.setText(extras.getString("subTitle"));
                    tipsText.setText(extras.getString("tips"));
                } else {
                    titleBar.setTitle(getString(R.string.mi_bind_title));
                    tipsText.setText(getString(R.string.mi_bind_tips));
                }
                ViewUtils.setVisibleIf(extras.containsKey("subTitle"), subTitleText);
            } else if (bindType == 2) {
                subTitleText.setText(getString(R.string.mi_unbind_subtitle));
                iconImage.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.icon_mi_not_bind_dialog));
                tipsText.setText(getResources().getString(R.string.mi_unbind_tips));
                actionButton.setText(getResources().getString(R.string.mi_unbind_button));
            } else if (bindType == 3) {
                titleBar.setTitle(getString(R.string.mi_reauthorize_title));
                iconImage.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.icon_mi_bind));
                tipsText.setText(getResources().getString(R.string.mi_reauthorize_tips));
                actionButton.setText(getResources().getString(R.string.mi_reauthorize_button));
            }
        }
    }

    public final void reauthorizeMi() {
        showLoadingDialog();
        // A successful reauthorize finishes straight away, without the account and device refresh
        // that bind and unbind do.
        MiOauthClient.getInstance().startReauthorize(this, new AsyncCallback<Void, Error>() {

            @Override
            public void onSuccess(Void v) {
                Logger.logInfo(logTag, "MiBindActivity.reauthorize onSuccess");
                finishBinding();
            }

            @Override
            public void onFailure(Error error) {
                dismissLoadingDialogOnUi();
                Logger.logError(logTag, "MiBindActivity.reauthorize onFailure:" + error);
                // Code -100 returns with no dialog; every other failure shows the reauthorize
                // failure message.
                if (error.getCode() == -100) {
                    return;
                }
                // Posting to the global UI handler builds and shows the dialog on that handler's
                // thread, whichever thread delivers the callback.
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                                .setContent(getString(R.string.mi_reauthorize_failed))
                                .build();
                        confirmDialog.show(getSupportFragmentManager(), null);
                    }
                });
            }
        });
    }

    public final void finishBinding() {
        // Callers that launched this screen for a result get RESULT_OK with an empty intent. Only
        // the success paths call this, so a failed flow leaves the activity open and sets no
        // result.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.mi_bind_title_bar);
        // Style 1 and the default title apply to every type; type 3 and callers with a "title"
        // extra overwrite the title later in initData.
        titleBar.setStyle(1);
        titleBar.setTitle(getString(R.string.mi_bind_title));
        iconImage = findViewById(R.id.iv_icon);
        tipsText = findViewById(R.id.tv_tips);
        actionButton = findViewById(R.id.tv_mi_bind_ok);
        subTitleText = findViewById(R.id.tv_sub_title);
        actionButton.setOnClickListener(this);
    }

    public final void startBindMi() {
        showLoadingDialog();
        MiOauthClient.getInstance().startBind(this, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {

            @Override
            public void onSuccess(Void v) {
                Logger.logInfo(logTag, "MiBindActivity.startBindMi onSuccess");
                // After a successful bind the account info is refreshed. Either outcome of that
                // refresh then refreshes the device list (when a device service is registered) and
                // finishes, so a refresh error does not stop the screen from closing with success.
                UserProxy.getInstance().refreshAccountInfo(new AsyncCallback<AccountInfo, Error>() {
                    @Override
                    public void onSuccess(AccountInfo accountInfo) {
                        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                        if (deviceService != null) {
                            // A null callback is passed and finishBinding runs right after, so
                            // finishing does not wait for the device list to load.
                            deviceService.refreshDeviceList(null);
                        }
                        finishBinding();
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "MiBindActivity.startBindMi onFailure:" + error);
                        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                        if (deviceService != null) {
                            deviceService.refreshDeviceList(null);
                        }
                        finishBinding();
                    }
                });
            }

            @Override
            public void onFailure(final com.ralvalia.groot.lib.common.error.Error error) {
                // Dismissed before any dialog is posted, so the loading indicator goes away
                // whether or not a message follows.
                dismissLoadingDialogOnUi();
                Logger.logError(logTag, "MiBindActivity bind mi onFailure:" + error);
                // Codes 1 and 101702 each get their own message, -100 gets none, and any other
                // code gets the generic bind failure message.
                if (error.getCode() == 1) {
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                                    .setContent(getString(R.string.mi_bind_error_code_1))
                                    .build();
                            confirmDialog.show(getSupportFragmentManager(), null);
                        }
                    });
                } else if (error.getCode() == 101702) {
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                                    .setContent(getString(R.string.mi_bind_error_code_101702))
                                    .build();
                            confirmDialog.show(getSupportFragmentManager(), null);
                        }
                    });
                } else if (error.getCode() != -100) {
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                                    .setContent(getString(R.string.mi_bind_failed))
                                    .build();
                            confirmDialog.show(getSupportFragmentManager(), null);
                        }
                    });
                }
            }
        });
    }

    public final void checkMiBinding() {
        showLoadingDialog();
        // Sends an unbind request for the MI type value; the server's Boolean result decides
        // between the refresh-and-finish path and the failure dialog.
        UserApi.unbindThird(ThirdAccountType.MI.getVal(), new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> restResult) {
                // A false result is handled like a failed request: the loading dialog is
                // dismissed, the unbind failure message is shown, and the activity stays open.
                if (restResult.getResult()) {
                    UserProxy.getInstance().refreshAccountInfo(new AsyncCallback<AccountInfo, Error>() {
                        @Override
                        public void onSuccess(AccountInfo accountInfo) {
                            DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                            if (deviceService != null) {
                                deviceService.refreshDeviceList(null);
                            }
                            finishBinding();
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(logTag, "MiBindActivity.startBindMi onFailure:" + error);
                            DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                            if (deviceService != null) {
                                deviceService.refreshDeviceList(null);
                            }
                            finishBinding();
                        }
                    });
                } else {
                    dismissLoadingDialogOnUi();
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                                    .setContent(getString(R.string.mi_unbind_failed))
                                    .build();
                            confirmDialog.show(getSupportFragmentManager(), null);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Error error) {
                dismissLoadingDialogOnUi();
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                                .setContent(getString(R.string.mi_unbind_failed))
                                .build();
                        confirmDialog.show(getSupportFragmentManager(), null);
                    }
                });
            }
        });
    }
}
