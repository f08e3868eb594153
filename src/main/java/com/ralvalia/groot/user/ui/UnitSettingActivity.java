/*
 * Lets the user pick length and weight units, holding them in the lengthUnit and weightUnit
 * fields, in user shared preferences and on the server. initData shows the cached units first,
 * then loadUserUnits fetches the server's units and overwrites the cache. A touch on one of the
 * four radio buttons calls submitUnitSetting. That method updates the server first and, for a
 * watch, the connected device next. Only after both succeed does saveUnitSetting change the
 * fields, preferences and buttons and notify UnitHelper observers. updateRadioButtons relies on
 * the button fields that initView assigns.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.unit.UnitHelper;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRadioButton;
import com.ralvalia.groot.base.ui.widgets.RyRadioGroup;
import com.ralvalia.groot.global.model.entity.UnitInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.model.api.UserApi;

public class UnitSettingActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * As used in this class, 1 selects the first button of its pair and any other value selects
     * the second. In a submitted pair, 0 means no change. These defaults hold only until initData
     * reads the stored values.
     */
    public int lengthUnit = 1;
    public int weightUnit = 2;

    public RyRadioButton lengthFirstButton;
    public RyRadioButton lengthSecondButton;
    public RyRadioButton weightFirstButton;
    public RyRadioButton weightSecondButton;
    public FeatureTitleBar titleBar;

    /**
     * Shows a loading dialog and fetches the user's units. A non-null result replaces the fields
     * and stored preferences and refreshes the buttons. A null result or a failure only closes the
     * dialog, so the cached units stay on screen.
     */
    public final void loadUserUnits() {
        showLoadingDialog();

        UserApi.getUnits(new AsyncCallback<RestResult<UnitInfo>, Error>() {
            @Override
            public void onSuccess(RestResult<UnitInfo> result) {
                dismissLoadingDialogOnUi();

                Logger.logInfo(logTag, "getUserUnits onSuccess = " + GSON.toJson(result));

                if (result == null || result.getResult() == null) {
                    return;
                }

                lengthUnit = result.getResult().getLengthUnit();
                weightUnit = result.getResult().getWeightUnit();

                SharedPrefsUser.setLengthUnit(lengthUnit);
                SharedPrefsUser.setWeightUnit(weightUnit);

                updateRadioButtons();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "getUserUnits onFailure = " + error);
                dismissLoadingDialogOnUi();
            }
        });
    }

    /**
     * Maps each field onto its button pair: 1 checks the first button and any other value,
     * including 0, checks the second. For example, lengthUnit 2 and weightUnit 1 check
     * lengthSecondButton and weightFirstButton.
     */
    public final void updateRadioButtons() {
        if (lengthUnit == 1) {
            lengthFirstButton.setChecked(true);
        } else {
            lengthSecondButton.setChecked(true);
        }

        if (weightUnit == 1) {
            weightFirstButton.setChecked(true);
        } else {
            weightSecondButton.setChecked(true);
        }
    }

    /**
     * Runs as the last step of a successful submit, so it closes the loading dialog opened there.
     * The parameters hold the submitted pair, not the final state. Example: with fields 1 and 2,
     * saveUnitSetting(0, 1) keeps lengthUnit 1 and sets weightUnit 1. It then stores 1 and 1 and
     * checks lengthFirstButton and weightFirstButton.
     */
    public final void saveUnitSetting(int lengthUnit, int weightUnit) {
        dismissLoadingDialogOnUi();

        Logger.logInfo(logTag, "setUnitSetting onSuccess");

        // 0 leaves the respective unit unchanged
        if (lengthUnit != 0) {
            this.lengthUnit = lengthUnit;
        }

        if (weightUnit != 0) {
            this.weightUnit = weightUnit;
        }

        // Both fields are stored, including the one left unchanged, so the preferences match what
        // the buttons show.
        SharedPrefsUser.setLengthUnit(this.lengthUnit);
        SharedPrefsUser.setWeightUnit(this.weightUnit);

        updateRadioButtons();

        // Lets code observing UnitHelper react to the new units.
        UnitHelper.notifyObservers();
    }


    /**
     * Sends a unit pair in which 0 means keep, for example (2, 0) to change only length. The
     * fields are not touched here, so they keep the old units until saveUnitSetting runs.
     */
    public final void submitUnitSetting(final int lengthUnit, final int weightUnit) {
        // For a watch the device must also be updated. A missing or disconnected deviceService
        // therefore stops the change, with a message, before the server is contacted.
        if (isWatch()) {
            if (deviceService == null) {
                ToastDialog.showMessage(getSupportFragmentManager(), getText(R.string.q));
                return;
            }

            if (!deviceService.isConnected()) {
                ToastDialog.showMessage(getSupportFragmentManager(), getText(R.string.q));
                return;
            }
        }

        showLoadingDialog();

        UserApi.setUnits(lengthUnit, weightUnit, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> result) {
                Logger.logInfo(logTag, "setUserUnits onSuccess = " + result);

                // Only a result whose value is Boolean.TRUE counts as saved. A null result, a null
                // value or false closes the dialog and shows the message.
                if (result != null && Boolean.TRUE.equals(result.getResult())) {
                    if (isWatch()) {
                        // The same pair, still holding 0 for the unchanged unit, is sent on to the
                        // device.
                        deviceService.setUnitSetting(lengthUnit, weightUnit, 0, new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void result) {
                                saveUnitSetting(lengthUnit, weightUnit);
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logInfo(logTag, "setUnitSetting onFailure : " + error);

                                // The fields still hold the units from before this submit, because
                                // saveUnitSetting was not called. Those old units are what the
                                // call below sends back to the server, and its outcome is only
                                // logged.
                                dismissLoadingDialogOnUi();

                                ToastDialog.showMessage(getSupportFragmentManager(), getText(R.string.q));

                                // Restore the previous units on the server since the device was not updated
                                UserApi.setUnits(UnitSettingActivity.this.lengthUnit, UnitSettingActivity.this.weightUnit, new AsyncCallback<RestResult<Boolean>, Error>() {
                                    @Override
                                    public void onSuccess(RestResult<Boolean> result) {
                                        Logger.logInfo(logTag, "setUnitSetting onFailure -> setUserUnits onSuccess : " + result);
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        Logger.logInfo(logTag, "setUnitSetting onFailure -> setUserUnits onFailure : " + error);
                                    }
                                });
                            }
                        });
                    } else {
                        // Without a watch, the server update alone is enough to apply the change.
                        saveUnitSetting(lengthUnit, weightUnit);
                    }
                } else {
                    dismissLoadingDialogOnUi();

                    ToastDialog.showMessage(getSupportFragmentManager(), getText(R.string.q));
                }

            }

            @Override
            public void onFailure(Error error) {
                // A request failure leaves the fields, preferences and buttons untouched.
                dismissLoadingDialogOnUi();

                Logger.logInfo(logTag, "setUserUnits onFailure = " + error);

                ToastDialog.showMessage(getSupportFragmentManager(), getText(R.string.q));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);
    }

    /**
     * Reacts only to ACTION_DOWN and returns true for it, so the button's own touch handling does
     * not receive the press. The check shown after a change comes from updateRadioButtons once the
     * save succeeds. Other actions return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // K2 and J2 pick length 1 and 2, and R2 and Q2 pick weight 1 and 2, each sending 0 for the
        // other unit. Touching the button that already matches the field submits nothing, for
        // example K2 while lengthUnit is 1.
        if (v.getId() == R.id.K2) {
            if (lengthUnit != 1) {
                submitUnitSetting(1, 0);
            }
        } else if (v.getId() == R.id.J2) {
            if (lengthUnit != 2) {
                submitUnitSetting(2, 0);
            }
        } else if (v.getId() == R.id.R2) {
            if (weightUnit != 1) {
                submitUnitSetting(0, 1);
            }
        } else if (v.getId() == R.id.Q2) {
            if (weightUnit != 2) {
                submitUnitSetting(0, 2);
            }
        }

        return true;
    }

    @Override
    public void initData() {
        // The cached units are shown at once, so the screen has a selection before the server
        // reply arrives.
        lengthUnit = SharedPrefsUser.getLengthUnit();
        weightUnit = SharedPrefsUser.getWeightUnit();

        updateRadioButtons();

        loadUserUnits();
    }


    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitleText(getString(R.string.e3));

        RyRadioGroup lengthRadioGroup = findViewById(R.id.c3);
        lengthFirstButton = findViewById(R.id.K2);
        lengthSecondButton = findViewById(R.id.J2);

        weightFirstButton = findViewById(R.id.R2);
        weightSecondButton = findViewById(R.id.Q2);

        // The buttons get this activity as a touch listener, so every selection goes through
        // onTouch and the server round trip.
        lengthFirstButton.setOnTouchListener(this);
        lengthSecondButton.setOnTouchListener(this);
        weightFirstButton.setOnTouchListener(this);
        weightSecondButton.setOnTouchListener(this);
    }
}
