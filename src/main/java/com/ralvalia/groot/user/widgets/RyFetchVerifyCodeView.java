/*
 * Shows the account next to a button that asks UserApi to send a verification code. The button is
 * disabled while the request runs. On success a CountDownTimer runs for the returned expiry, shows
 * the seconds left on the button and enables it again at the end. On failure the button is enabled
 * at once and shows a failure text. Only one timer runs at a time, and it is canceled when the
 * view leaves the window; setCommon must come before a fetch, since the request uses the stored
 * account.
 */
package com.ralvalia.groot.user.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.VerifyCode;
import com.ralvalia.groot.user.ui.R;

/**
 * Sends a verification code to the account (phone or email) set with setCommon, shows where it
 * went, and offers a resend once the code's countdown (the server's expires_in) has run out.
 */
public class RyFetchVerifyCodeView extends LinearLayout {

    public final TextView accountText;
    public final TextView fetchButton;
    public String account;
    public CountDownTimer timer;

    public RyFetchVerifyCodeView(Context context) {
        this(context, null);
    }

    public RyFetchVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        accountText = new TextView(context);
        addView(accountText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        fetchButton = new TextView(context);
        fetchButton.setText(R.string.passport_re_get_verify_code);
        addView(fetchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        fetchButton.setOnClickListener(v -> fetchVerifyCode());
    }

    public void setCommon(String account) {
        this.account = account;
        accountText.setText(account);
    }

    public void fetchVerifyCode() {
        // Disabled up front, so repeated taps while the request runs send only one code.
        fetchButton.setEnabled(false);
        UserApi.sendVerifyCode(account, new AsyncCallback<RestResult<VerifyCode>, Error>() {
            @Override
            public void onSuccess(RestResult<VerifyCode> result) {
                // Falls back to 60 seconds when the result has no body or its expiry is zero or
                // less.
                int seconds = result.getResult() != null && result.getResult().getExpiresIn() > 0
                        ? result.getResult().getExpiresIn() : 60;
                startCountDown(seconds);
            }

            @Override
            public void onFailure(Error error) {
                fetchButton.setEnabled(true);
                fetchButton.setText(R.string.fetch_verify_code_failed);
            }
        });
    }

    public void startCountDown(int seconds) {
        if (timer != null) {
            // A running timer is stopped before it is replaced, so two countdowns never write to
            // the button.
            timer.cancel();
        }
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division of the remaining time: 59400 ms shows as "59s".
                fetchButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                fetchButton.setEnabled(true);
                fetchButton.setText(R.string.passport_re_get_verify_code);
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further ticks after detach; onFinish is not called, so the button keeps the state
        // of the last tick.
        if (timer != null) {
            timer.cancel();
        }
    }
}
