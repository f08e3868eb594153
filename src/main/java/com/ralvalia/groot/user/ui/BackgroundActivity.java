/*
 * Helps the user keep the app running in the background by showing vendor-specific instructions
 * and shortcuts into each phone maker's system settings. initView binds the brand spinner and the
 * nine tip panels, and initData then reads the device manufacturer and preselects the matching
 * spinner entry and shortcut texts. Each spinner selection goes through SpinnerSelectedListener to
 * showTipForPosition, which leaves exactly one panel visible. Clicks on the shortcut texts go
 * through onClick to a goto method, which opens a settings screen by explicit component or intent
 * action, logs any failure and falls back to the general system settings screen.
 */
package com.ralvalia.groot.user.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.R;
import com.ralvalia.groot.user.base.BaseUserActivity;

/**
 * Registered with ARouter under this path, so it is opened by route rather than by class. The
 * activity also serves as the click listener for every shortcut text it binds.
 */
@Route(path = "/user/background")
public class BackgroundActivity extends BaseUserActivity implements View.OnClickListener {
    /**
     * The array order defines spinner positions 0 to 8, which updateVendorTip and
     * showTipForPosition hard-code, so reordering or inserting a name means updating both switch
     * ladders.
     */
    public static final String[] vendorNames = new String[]{"MIUI", "EMUI", "OPPO ColorOS", "vivo Funtouch OS", "Flyme", "OnePlus", "Samsung", "Smartisan OS", "Other"};
    public FeatureTitleBar titleBar;
    public Spinner brandSpinner;
    public ArrayAdapter<String> brandAdapter;
    /**
     * Each vendor has a tip panel plus zero, one or two clickable shortcut texts, all bound in
     * initView; otherTipView is the only panel with no shortcut.
     */
    public View xiaomiTipView;
    public RyTextView xiaomiAutoStartText;
    public RyTextView xiaomiPowerText;
    public View huaweiTipView;
    public RyTextView huaweiAutoStartText;
    public RyTextView huaweiPowerText;
    public View smartisanTipView;
    public RyTextView smartisanAutoStartText;
    public RyTextView smartisanPowerText;
    public View samsungTipView;
    public RyTextView samsungPowerText;
    public View vivoTipView;
    public RyTextView vivoPowerText;
    public View meizuTipView;
    public RyTextView meizuTextView;
    public View oppoTipView;
    public RyTextView oppoAutoStartText;
    public RyTextView oppoPowerText;
    public View onePlusTipView;
    public RyTextView onePlusTextView;
    public View otherTipView;

    /**
     * The constructor is private, so only the outer activity creates this listener, and as an
     * inner class it calls the activity's showTipForPosition directly.
     */
    public class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        private SpinnerSelectedListener() {}

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes vendorNames, so position 2 ("OPPO ColorOS") shows oppoTipView
            // and hides the other eight panels.
            showTipForPosition(position);
        }

        /**
         * Leaves whichever panel is currently visible unchanged.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Wraps Build.MANUFACTURER, the vendor string reported by the device, which updateVendorTip
     * compares case-insensitively.
     */
    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o);
    }

    @Override
    public void initData() {
        // updateVendorTip touches brandSpinner and the tip views, so the views must already be
        // bound by initView before this runs, or those fields are still null.
        updateVendorTip();
    }

    @Override
    public void initView() {
        // Binds every view and wires the listeners; the fields set here are the ones that
        // updateVendorTip, showTipForPosition and onClick depend on.
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.l2));
        brandSpinner = findViewById(R.id.x3);
        // O0 supplies the row layout for the closed spinner and N0 for the drop-down rows, both
        // filled from vendorNames.
        brandAdapter = new ArrayAdapter<>(this, R.layout.O0, vendorNames);
        brandAdapter.setDropDownViewResource(R.layout.N0);
        brandSpinner.setAdapter(brandAdapter);
        brandSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        // Shifts the drop-down list 110 pixels down from the spinner's anchor.
        brandSpinner.setDropDownVerticalOffset(110);
        xiaomiTipView = findViewById(R.id.K1);
        xiaomiAutoStartText = findViewById(R.id.I1);
        xiaomiPowerText = findViewById(R.id.J1);
        // Registers this activity as the listener; onClick later tells the texts apart only by
        // view id.
        xiaomiAutoStartText.setOnClickListener(this);
        xiaomiPowerText.setOnClickListener(this);
        huaweiTipView = findViewById(R.id.a1);
        huaweiAutoStartText = findViewById(R.id.b1);
        huaweiPowerText = findViewById(R.id.c1);
        huaweiAutoStartText.setOnClickListener(this);
        huaweiPowerText.setOnClickListener(this);
        smartisanTipView = findViewById(R.id.y);
        smartisanAutoStartText = findViewById(R.id.w);
        smartisanPowerText = findViewById(R.id.x);
        smartisanAutoStartText.setOnClickListener(this);
        smartisanPowerText.setOnClickListener(this);
        samsungTipView = findViewById(R.id.n3);
        samsungPowerText = findViewById(R.id.m3);
        samsungPowerText.setOnClickListener(this);
        vivoTipView = findViewById(R.id.J4);
        vivoPowerText = findViewById(R.id.I4);
        vivoPowerText.setOnClickListener(this);
        meizuTipView = findViewById(R.id.b);
        meizuTextView = findViewById(R.id.a);
        meizuTextView.setOnClickListener(this);
        oppoTipView = findViewById(R.id.b2);
        oppoAutoStartText = findViewById(R.id.Z1);
        oppoPowerText = findViewById(R.id.a2);
        oppoAutoStartText.setOnClickListener(this);
        oppoPowerText.setOnClickListener(this);
        onePlusTipView = findViewById(R.id.Y1);
        onePlusTextView = findViewById(R.id.X1);
        onePlusTextView.setOnClickListener(this);
        otherTipView = findViewById(R.id.c2);
    }

    /**
     * Opens a battery-use optimization screen inside the system settings package by explicit
     * component. The same pattern recurs in each goto method: if the component is missing or
     * cannot be started, startActivity throws, the error is logged and the general settings screen
     * is tried instead. A second failure is logged and swallowed, so the user just stays on this
     * screen.
     */
    public final void gotoAppBatteryOptimizationSettings() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.fuelgauge.appBatteryUseOptimization.AppBatteryUseOptimizationActivity"));
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(logTag, "gotoChuiZiPowerSet exception:" + e);
            try {
                // The fallback uses the standard Settings.ACTION_SETTINGS action rather than a
                // vendor component.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(logTag, "gotoAndroidSettings exception:" + e1);
            }
        }
    }

    /**
     * Targets an activity in the com.smartisanos.security package, falling back to general
     * settings as above.
     */
    public final void gotoSmartisanAutoStart() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.smartisanos.security", "com.smartisanos.security.invokeHistory.InvokeHistoryActivity"));
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(logTag, "gotoChuiZiAutoStart exception:" + e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(logTag, "gotoAndroidSettings exception:" + e1);
            }
        }
    }

    public final void gotoHuaweiAutoStart() {
        try {
            Intent intent = new Intent();
            // Starts the target screen in a new task, which only this method and
            // gotoSamsungPowerSettings request.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(logTag, "gotoHuaWeiAutoStart exception:" + e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(logTag, "gotoAndroidSettings exception:" + e1);
            }
        }
    }

    /**
     * Opens the excessive-power manager activity in the com.vivo.abe package, which onClick
     * reaches from vivoPowerText's id.
     */
    public final void gotoVivoAutoStart() {
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(logTag, "gotovivoAutoStart exception:" + e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(logTag, "gotoAndroidSettings exception:" + e1);
            }
        }
    }

    /**
     * Opens a permission entry activity in the com.coloros.safecenter package.
     */
    public final void gotoOppoAutoStart() {
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(logTag, "gotoOPPOAutoStart exception:" + e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(logTag, "gotoAndroidSettings exception:" + e1);
            }
        }
    }

    public final void gotoOppoPowerSettings() {
        try {
            Intent intent = new Intent();
            // The component lives in com.android.settings, while its class name, built by
            // concatenating two literals, is in the com.oppo.settings namespace.
            ComponentName comp = new
                    ComponentName("com.android.settings", "com.oppo.settings" +
                    ".SettingsActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(logTag, "gotoOPPOPowerSet exception:" + e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(logTag, "gotoAndroidSettings exception:" + e1);
            }
        }
    }

    /**
     * Opens the battery activity in the com.samsung.android.sm_cn package, in a new task as in the
     * Huawei method.
     */
    public final void gotoSamsungPowerSettings() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.battery.BatteryActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(logTag, "gotoSamsungPowerSet exception:" + e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(logTag, "gotoAndroidSettings exception:" + e1);
            }
        }
    }

    /**
     * Opens the app security activity in the com.meizu.safe package.
     */
    public final void gotoMeizuAutoStart() {
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(logTag, "gotoMeizuAutoStart exception:" + e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(logTag, "gotoAndroidSettings exception:" + e1);
            }
        }
    }

    /**
     * Opens the auto-start management activity in com.miui.securitycenter.
     */
    public final void gotoMiuiAutoStart() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(logTag, "gotoMiAutoStart exception:" + e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(logTag, "gotoAndroidSettings exception:" + e1);
            }
        }
    }

    /**
     * Opens the hidden-apps management activity in com.miui.powerkeeper.
     */
    public final void gotoMiPowerSettings() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"));
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(logTag, "gotoMiPowerSet exception:" + e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(logTag, "gotoAndroidSettings exception:" + e1);
            }
        }
    }

    /**
     * Asks the system to exempt this app from battery optimizations, using the standard
     * request-ignore action. If the app is already exempt, only a message is shown. Below API 23
     * the method does nothing at all, with no fallback.
     */
    public final void gotoBatteryOptimizationRequest() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                // Looks up the package name through the inherited context; this check keeps an
                // already exempt app from being sent to the request dialog again.
                boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                if (!hasIgnored) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The request action needs a package: URI that names the app to exempt.
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    startActivity(intent);
                } else {
                    // Shows string e1 in a toast dialog through the support fragment manager
                    // instead of opening any screen.
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.e1));
                }
            }
        } catch (Exception e) {
            // Any exception, including one from getSystemService or the exemption check, leads to
            // the general settings fallback.
            Logger.logError(logTag, "gotoPowerSet exception:" + e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(logTag, "gotoAndroidSettings exception:" + e1);
            }
        }
    }

    /**
     * Matches the manufacturer against eight known vendor strings, ignoring case, and otherwise
     * uses "Other" at position 8. For example, "HUAWEI" or "Huawei" selects position 1, shows
     * huaweiTipView and makes both Huawei shortcut texts visible. setSelection makes the spinner
     * report the selection to SpinnerSelectedListener, which hides the panels of the other
     * vendors.
     */
    public final void updateVendorTip() {
        //获取系统厂商
        String manufacturer = getManufacturer();
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            brandSpinner.setSelection(0);
            xiaomiTipView.setVisibility(View.VISIBLE);
            ViewUtils.setVisibleAll(xiaomiAutoStartText, xiaomiPowerText);
        } else if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            brandSpinner.setSelection(1);
            huaweiTipView.setVisibility(View.VISIBLE);
            ViewUtils.setVisibleAll(huaweiAutoStartText, huaweiPowerText);
        } else if (manufacturer.equalsIgnoreCase("OPPO")) {
            brandSpinner.setSelection(2);
            oppoTipView.setVisibility(View.VISIBLE);
            ViewUtils.setVisibleAll(oppoAutoStartText, oppoPowerText);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            brandSpinner.setSelection(3);
            vivoTipView.setVisibility(View.VISIBLE);
            // vivo, Meizu, OnePlus and Samsung have only one shortcut text each, so only that text
            // is made visible.
            ViewUtils.setVisibleAll(vivoPowerText);

        } else if (manufacturer.equalsIgnoreCase("Meizu")) {
            brandSpinner.setSelection(4);
            meizuTipView.setVisibility(View.VISIBLE);
            ViewUtils.setVisibleAll(meizuTextView);

        } else if (manufacturer.equalsIgnoreCase("OnePlus")) {
            brandSpinner.setSelection(5);
            onePlusTipView.setVisibility(View.VISIBLE);

            ViewUtils.setVisibleAll(onePlusTextView);
        } else if (manufacturer.equalsIgnoreCase("samsung")) {
            brandSpinner.setSelection(6);
            samsungTipView.setVisibility(View.VISIBLE);

            ViewUtils.setVisibleAll(samsungPowerText);
        } else if (manufacturer.equalsIgnoreCase("smartisan")) {
            brandSpinner.setSelection(7);
            smartisanTipView.setVisibility(View.VISIBLE);
            ViewUtils.setVisibleAll(smartisanAutoStartText, smartisanPowerText);
        } else {
            // Any unmatched or unknown manufacturer lands here, showing the generic panel, which
            // has no shortcut texts.
            brandSpinner.setSelection(8);
            otherTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the panel for the given position and hides all eight others, so exactly one is visible
     * afterwards. A position outside 0 to 8 matches no branch and leaves the visibility unchanged.
     */
    public final void showTipForPosition(int position) {
        if (position == 0) {
            ViewUtils.setVisibleAll(xiaomiTipView);
            ViewUtils.setGoneAll(huaweiTipView, oppoTipView, vivoTipView, meizuTipView, onePlusTipView, samsungTipView, smartisanTipView, otherTipView);
        } else if (position == 1) {
            ViewUtils.setVisibleAll(huaweiTipView);
            ViewUtils.setGoneAll(xiaomiTipView, oppoTipView, vivoTipView, meizuTipView, onePlusTipView, samsungTipView, smartisanTipView, otherTipView);
        } else if (position == 2) {
            ViewUtils.setVisibleAll(oppoTipView);
            ViewUtils.setGoneAll(xiaomiTipView, huaweiTipView, vivoTipView, meizuTipView, onePlusTipView, samsungTipView, smartisanTipView, otherTipView);
        } else if (position == 3) {
            ViewUtils.setVisibleAll(vivoTipView);
            ViewUtils.setGoneAll(xiaomiTipView, huaweiTipView, oppoTipView, meizuTipView, onePlusTipView, samsungTipView, smartisanTipView, otherTipView);
        } else if (position == 4) {
            ViewUtils.setVisibleAll(meizuTipView);
            ViewUtils.setGoneAll(xiaomiTipView, huaweiTipView, oppoTipView, vivoTipView, onePlusTipView, samsungTipView, smartisanTipView, otherTipView);
        } else if (position == 5) {
            ViewUtils.setVisibleAll(onePlusTipView);
            ViewUtils.setGoneAll(xiaomiTipView, huaweiTipView, oppoTipView, vivoTipView, meizuTipView, samsungTipView, smartisanTipView, otherTipView);
        } else if (position == 6) {
            ViewUtils.setVisibleAll(samsungTipView);
            ViewUtils.setGoneAll(xiaomiTipView, huaweiTipView, oppoTipView, vivoTipView, meizuTipView, onePlusTipView, smartisanTipView, otherTipView);
        } else if (position == 7) {
            ViewUtils.setVisibleAll(smartisanTipView);
            ViewUtils.setGoneAll(xiaomiTipView, huaweiTipView, oppoTipView, vivoTipView, meizuTipView, onePlusTipView, samsungTipView, otherTipView);
        } else if (position == 8) {
            ViewUtils.setVisibleAll(otherTipView);
            ViewUtils.setGoneAll(xiaomiTipView, huaweiTipView, oppoTipView, vivoTipView, meizuTipView, onePlusTipView, samsungTipView, smartisanTipView);
        }
    }

    /**
     * Dispatches on the view id alone; both huaweiAutoStartText's id b1 and onePlusTextView's id
     * X1 lead to gotoBatteryOptimizationRequest. An id that matches none of the branches is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        // The id I1 belongs to xiaomiAutoStartText and J1 to xiaomiPowerText, so each id opens the
        // method named in its branch.
        if (v.getId() == R.id.I1) {
            gotoMiPowerSettings();
        } else if (v.getId() == R.id.J1) {
            gotoMiuiAutoStart();
        } else if (v.getId() == R.id.b1) {
            gotoBatteryOptimizationRequest();
        } else if (v.getId() == R.id.c1) {
            gotoHuaweiAutoStart();
        } else if (v.getId() == R.id.w) {
            // w is smartisanAutoStartText's id, and this branch opens the settings-package
            // optimization screen rather than a Smartisan component.
            gotoAppBatteryOptimizationSettings();
        } else if (v.getId() == R.id.x) {
            gotoSmartisanAutoStart();
        } else if (v.getId() == R.id.m3) {
            gotoSamsungPowerSettings();
        } else if (v.getId() == R.id.I4) {
            gotoVivoAutoStart();
        } else if (v.getId() == R.id.a) {
            gotoMeizuAutoStart();
        } else if (v.getId() == R.id.Z1) {
            // Z1 is oppoAutoStartText's id and a2 is oppoPowerText's id, and each opens the method
            // named in its branch.
            gotoOppoPowerSettings();
        } else if (v.getId() == R.id.a2) {
            gotoOppoAutoStart();
        } else if (v.getId() == R.id.X1) {
            gotoBatteryOptimizationRequest();
        }
    }
}
