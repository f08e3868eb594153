/*
 * Shows the signed-in user's profile header and a menu of feature entries that open other screens.
 * initData either shows the stored account and then refreshes it from the server through
 * fetchUserInfo, or sends a signed-out user to the welcome screen and closes the host activity.
 * showName and showAvatar fill the header, both from stored data and again when the profile screen
 * returns with an OK result. onClick dispatches every menu tap by view id. onResume refreshes the
 * settings end icon from the stored account.
 */
package com.ralvalia.groot.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.util.GoogleService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.base.BaseUserFragment;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.ui.AboutActivity;
import com.ralvalia.groot.user.ui.AccessGoogleSportActivity;
import com.ralvalia.groot.user.ui.BackgroundActivity;
import com.ralvalia.groot.user.ui.BehaviorMarkActivity;
import com.ralvalia.groot.user.ui.ProfileActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.ServiceAndSupportActivity;
import com.ralvalia.groot.user.ui.SettingActivity;
import com.ralvalia.groot.user.ui.TargetStepActivity;
import com.ralvalia.groot.user.ui.ThirdDataActivity;
import com.ralvalia.groot.user.ui.WelcomeActivity;

/**
 * Registered under this route path so it can be created by path rather than by class.
 */
@Route(path = "/user/userFragment")
public class UserFragment extends BaseUserFragment implements View.OnClickListener {

    public ImageView avatarView;
    public View profileContainer;
    public RyTextView nameText;
    public RyTextView uidText;
    public FeatureItemView targetStepItem;
    public FeatureItemView behaviorMarkItem;
    public FeatureItemView serviceItem;
    public FeatureItemView forumItem;
    public FeatureItemView thirdDataItem;
    public View thirdDataDivider;
    public FeatureItemView backgroundItem;
    public FeatureItemView settingsItem;
    public FeatureItemView aboutItem;
    public FeatureItemView developerItem;

    public final void fetchUserInfo() {
        // Refreshes the account from the server; on success the header is redrawn with the new
        // name and avatar, while the uid text is left as set in initData. Failures are only
        // logged.
        UserProxy.getInstance().refreshAccountInfo(new AsyncCallback<AccountInfo, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                Logger.logInfo(TAG, "UserFragment.getUserInfo onSuccess:" + GSON.toJson(accountInfo));
                showName(accountInfo);
                showAvatar(accountInfo);
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(TAG, "UserFragment.getUserInfo onFailure:" + error.toString());
            }
        });
    }

    public final void showAvatar(AccountInfo userInfo) {
        // A non-empty icon URL is loaded into the avatar view; an empty one falls back to a
        // drawable chosen by sex.
        if (!userInfo.getIcon().isEmpty()) {
            ImageLoader.loadUrl(context, userInfo.getIcon(), avatarView);
        } else {
            showDefaultAvatar(userInfo.getSex());
        }
    }

    public final void showDefaultAvatar(int sex) {
        AccountInfo userInfo = getAccountInfo();
        // Does nothing when the stored account already has an icon, so a fallback drawable never
        // replaces an icon that is already stored.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getIcon())) {
            return;
        }
        // Sex 0 and 1 each get their own drawable; any other value gets a third one.
        if (sex == 0) {
            ImageLoader.loadImageRes(context, R.drawable.s, avatarView);
        } else if (sex == 1) {
            ImageLoader.loadImageRes(context, R.drawable.t, avatarView);
        } else {
            ImageLoader.loadImageRes(context, R.drawable.o, avatarView);
        }
    }

    public final void showName(AccountInfo accountInfo) {
        if (TextUtils.isEmpty(accountInfo.getName())) {
            // With no name, a fallback string is shown and the compound drawables are left in
            // place; a real name clears them.
            nameText.setText(getString(R.string.M3));
        } else {
            nameText.setText(accountInfo.getName());
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void initData() {
        // The cached account is shown at once and then refreshed from the server. Without a login
        // the welcome screen opens and the host activity finishes, leaving this screen.
        if (isLogin()) {
            AccountInfo accountInfo = getAccountInfo();
            showName(accountInfo);
            // The uid is inserted into a resource format string using the default locale from
            // LocaleUtil.
            uidText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.o2), accountInfo.getUid()));
            showAvatar(accountInfo);
            fetchUserInfo();
        } else {
            startActivity(new Intent(context, WelcomeActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        avatarView = view.findViewById(R.id.i1);
        profileContainer = view.findViewById(R.id.D4);
        nameText = view.findViewById(R.id.n4);
        uidText = view.findViewById(R.id.x4);
        targetStepItem = view.findViewById(R.id.F0);
        behaviorMarkItem = view.findViewById(R.id.h0);
        serviceItem = view.findViewById(R.id.D0);
        forumItem = view.findViewById(R.id.n0);
        thirdDataItem = view.findViewById(R.id.H0);
        thirdDataDivider = view.findViewById(R.id.r1);
        backgroundItem = view.findViewById(R.id.g0);
        settingsItem = view.findViewById(R.id.A0);
        aboutItem = view.findViewById(R.id.e0);
        developerItem = view.findViewById(R.id.k0);
        // The fragment itself handles all ten entries; onClick tells them apart by view id.
        avatarView.setOnClickListener(this);
        behaviorMarkItem.setOnClickListener(this);
        serviceItem.setOnClickListener(this);
        forumItem.setOnClickListener(this);
        thirdDataItem.setOnClickListener(this);
        backgroundItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        developerItem.setOnClickListener(this);
        targetStepItem.setOnClickListener(this);

        // The developer entry is visible only in a debuggable build.
        ViewUtils.setVisibleOrGone(AppRuntime.isDebug, new FeatureItemView[]{developerItem});
        // While the BLE flag is set, the third-party data entry shows an extra sub-text.
        if (AppRuntime.isBleConnected)
            thirdDataItem.setSubText(ResourceLoader.getString(context, R.string.f4));
        // For the flavor matched here, the third-party data entry and its divider are both
        // hidden.
        if (AppRuntime.flavor.equalsIgnoreCase("Nextwear"))
            ViewUtils.setVisibleOrGone(false, thirdDataItem, thirdDataDivider);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one used when opening ProfileActivity from the avatar, so only
        // an OK return from there redraws the header from stored data.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            AccountInfo accountInfo = getAccountInfo();
            showName(accountInfo);
            showAvatar(accountInfo);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.i1) {
            startActivityForResult(new Intent(context, ProfileActivity.class), 100);
        } else if (v.getId() == R.id.n0) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", "http://forum.example/");
            startActivity(intent);
        } else if (v.getId() == R.id.A0) {
            startActivity(new Intent(context, SettingActivity.class));
        } else if (v.getId() == R.id.H0) {
            // With the BLE flag set, the entry requires a non-null, connected deviceService and an
            // available Google Play service, showing a message and stopping otherwise. Without the
            // flag it opens ThirdDataActivity directly.
            if (AppRuntime.isBleConnected) {
                if (deviceService == null) return;
                if (!deviceService.isConnected()) {
                    ToastDialog.showMessage(getChildFragmentManager(), getString(R.string.t));
                    return;
                }
                if (!GoogleService.isGooglePlayAvailable()) {
                    ToastDialog.showMessage(getChildFragmentManager(), getString(R.string.d2));
                    return;
                }
                startActivity(new Intent(context, AccessGoogleSportActivity.class));
            } else {
                startActivity(new Intent(context, ThirdDataActivity.class));
            }
        } else if (v.getId() == R.id.e0) {
            startActivity(new Intent(context, AboutActivity.class));
        } else if (v.getId() == R.id.k0) {
            Bundle bundle = new Bundle();
            // The current time is kept in AppRuntime.startTime and also passed to the developer
            // route under "key_postmark".
            AppRuntime.startTime = System.currentTimeMillis();
            bundle.putLong("key_postmark", AppRuntime.startTime);
            gotoActivity("/device/developer", bundle, null);
        } else if (v.getId() == R.id.D0) {
            startActivity(new Intent(context, ServiceAndSupportActivity.class));
        } else if (v.getId() == R.id.g0) {
            startActivity(new Intent(context, BackgroundActivity.class));
        } else if (v.getId() == R.id.h0) {
            startActivity(new Intent(context, BehaviorMarkActivity.class));
        } else if (v.getId() == R.id.F0) {
            startActivity(new Intent(context, TargetStepActivity.class));
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.B0, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountInfo info = SharedPrefsUser.getAccountInfo();
        if (info != null) {
            // An unverified email shows an end icon on the settings entry; 0 removes it. It is
            // checked on every resume so it updates after returning from other screens.
            settingsItem.setEndIcon( !info.isEmailVerified() ? R.drawable.B : 0);
        }
    }
}
