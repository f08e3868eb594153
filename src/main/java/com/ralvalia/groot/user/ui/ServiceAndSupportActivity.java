/*
 * Shows the service and support screen. initView binds the views and routes six of them to
 * onClick, which dispatches on view id to web pages in WebViewActivity, the bug feedback screen,
 * an email composer or a social link. initData picks the icons and subtitle string by
 * AppRuntime.isChinaRegion(), and the same region check decides what the d3 and e3 rows open. When
 * no mail app can take the mailto intent, or when d3 is tapped in the China region, text is copied
 * to the clipboard and a BottomDialogForUser is shown. initView must run before initData, which
 * writes to the bound views.
 */
package com.ralvalia.groot.user.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.dialog.BottomDialogForUser;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.base.BaseUserActivity;

import java.util.List;

import kotlin.Unit;

/**
 * The ARouter annotation registers this activity under the given path, so it can be opened by
 * route rather than by class.
 */
@Route(path = "/user/serviceAndSupport")
public class ServiceAndSupportActivity extends BaseUserActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    public View faqChinaView;
    public View bugFeedbackView;
    public View faqGlobalView;
    public View emailSupportView;
    public TextView versionTitleText;
    public TextView versionSubtitleText;
    public RelativeLayout facebookLayout;
    public RelativeLayout weiboLayout;
    public ImageView firstIconImage;
    public ImageView secondIconImage;


    @Override
    public void onClick(View view) {

        // Each branch matches one of the six ids that get listeners in initView; a click on any
        // other id does nothing.
        if (view.getId() == R.id.Y0) {
            Intent intent = new Intent(context, WebViewActivity.class);
            // Y0 passes false and Z0 passes true to Api.getWebBaseUrl. The rest of the URL is the
            // same: webPagePath and "faq#/" appended with no separator.
            intent.putExtra("url", Api.getWebBaseUrl(false) + AppRuntime.webPagePath + "faq#/");
            startActivity(intent);
        } else if (view.getId() == R.id.Z0) {

            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", Api.getWebBaseUrl(true) + AppRuntime.webPagePath + "faq#/");
            startActivity(intent);
        } else if (view.getId() == R.id.t) {

            Intent intent = new Intent(context, BugFeedbackActivity.class);
            startActivity(intent);

        } else if (view.getId() == R.id.t3) {

            sendFeedbackEmail();
        } else if (view.getId() == R.id.d3) {
            // In the China region a bottom dialog appears whose button runs
            // copyWechatIdAndOpenWechat; elsewhere a fixed page opens in WebViewActivity.
            if (AppRuntime.isChinaRegion()) {
                new BottomDialogForUser.Builder()
                        .setTitle(getString(R.string.f3))
                        .setClickText(getString(R.string.g3))
                        .setCallback(this::copyWechatIdAndOpenWechat).build().show(getSupportFragmentManager(), null);
            } else {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "https://www.facebook.com/examplepage");
                startActivity(intent);
            }
        } else if (view.getId() == R.id.e3) {
            // Both regions open WebViewActivity; only the URL depends on the region.
            Intent intent = new Intent(context, WebViewActivity.class);
            if (AppRuntime.isChinaRegion()) {
                intent.putExtra("url", "https://www.weibo.com/u/1000000000");
            } else {
                intent.putExtra("url", "https://www.facebook.com/groups/1000000000000000");
            }
            startActivity(intent);
        }
    }

    /**
     * Copies the text of R.string.v, the same string initData puts in versionTitleText, to the
     * clipboard and then tries to launch the app. It returns kotlin's Unit type so the method
     * reference fits the callback that setCallback takes.
     */
    private Unit copyWechatIdAndOpenWechat() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, getString(R.string.v));
        clipboard.setPrimaryClip(clip);
        openWechat();
        return null;
    }

    /**
     * Launches the app's launcher activity by explicit package and class name, with
     * FLAG_ACTIVITY_NEW_TASK so it starts in its own task. If that component is not installed,
     * startActivity throws ActivityNotFoundException, which is caught and reported in a toast
     * dialog instead of crashing.
     */
    public final void openWechat() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastDialog.showMessage(getSupportFragmentManager(), "检查到您手机没有安装微信，请安装后使用该功能");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g0);
    }

    @Override
    public void initData() {
        // versionTitleText gets R.string.v in both regions; the branch changes only the two icon
        // backgrounds and the subtitle string.
        if (AppRuntime.isChinaRegion()) {
            firstIconImage.setBackground(ContextCompat.getDrawable(this, R.drawable.D));
            secondIconImage.setBackground(ContextCompat.getDrawable(this, R.drawable.C));
            versionTitleText.setText(getString(R.string.v));
            versionSubtitleText.setText(getString(R.string.x));
        } else {
            firstIconImage.setBackground(ContextCompat.getDrawable(this, R.drawable.w));
            secondIconImage.setBackground(ContextCompat.getDrawable(this, R.drawable.x));
            versionTitleText.setText(getString(R.string.v));
            versionSubtitleText.setText(getString(R.string.m2));
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.b4));
        faqChinaView = findViewById(R.id.Y0);
        faqGlobalView = findViewById(R.id.Z0);
        bugFeedbackView = findViewById(R.id.t);
        emailSupportView = findViewById(R.id.t3);
        versionTitleText = findViewById(R.id.V3);
        versionSubtitleText = findViewById(R.id.W3);
        firstIconImage = findViewById(R.id.g1);
        secondIconImage = findViewById(R.id.h1);
        facebookLayout = findViewById(R.id.d3);
        weiboLayout = findViewById(R.id.e3);

        faqChinaView.setOnClickListener(this);
        faqGlobalView.setOnClickListener(this);
        bugFeedbackView.setOnClickListener(this);
        emailSupportView.setOnClickListener(this);
        // facebookLayout and weiboLayout are the d3 and e3 rows; what they open depends on the
        // region, not on the field names.
        facebookLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
    }

    /**
     * 用邮件的方式发起反馈(发起邮件先检查是否存在可应答邮件的应用)
     */
    public void sendFeedbackEmail() {
        // 设置打开的地址
        Uri uri = Uri.parse("mailto:support@vendor.example?subject=" + Uri.encode("App Feedback"));
        // ACTION_SENDTO with a mailto URI matches only apps that handle that scheme, and those are
        // what queryIntentActivities counts below.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        // 先判断下手机有没有可处理邮件的应用
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
        if (activities == null || activities.size() == 0) {
            // 没有可应答邮件应用，则复制邮箱地址到剪贴板
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, "support@vendor.example");
            clipboard.setPrimaryClip(clip);
            BottomDialogForUser.Builder builder = new BottomDialogForUser.Builder();
            // The dialog only shows text built from R.string.f0 and h0; no callback is set on it.
            BottomDialogForUser bottomDialog = builder.setTitle(getString(R.string.f0)).setClickText(getString(R.string.h0)).build();
            bottomDialog.show(getSupportFragmentManager(), null);
        } else {
            // 有可以应答邮件的应用
            try {
                // The chooser lets the user pick among the matched apps; a launch failure is only
                // logged under logTag and is not shown to the user.
                startActivity(Intent.createChooser(intent, "Send email"));
            } catch (ActivityNotFoundException e) {
                Logger.logError(logTag, e.toString());
            }
        }
    }

}
