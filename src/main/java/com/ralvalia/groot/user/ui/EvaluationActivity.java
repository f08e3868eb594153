/*
 * Lets the user rate an order and submit the rating. initData reads the order id from the
 * launching intent, and initView wires the title, the submit button and the rating bar, whose
 * listener stores the chosen rating in score. A click on submit sends orderId and score through
 * UserApi.closeFeedback. A true result broadcasts completion locally and closes the screen, while
 * failures only show a toast.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.widgets.UserRatingBar;

public class EvaluationActivity extends BaseUserActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public RyTextView submitButton;
    public UserRatingBar ratingBar;
    public int orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_evaluation);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            // The order id stays 0, the int field default, when the extra is absent, and becomes
            // -1 when the extra exists but is not an int.
            orderId = getIntent().getIntExtra("key_parcelable", -1);
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.user_evaluation_title));
        submitButton = findViewById(R.id.evaluation_submit_button);
        submitButton.setOnClickListener(this);
        ratingBar = findViewById(R.id.user_ratingBar);
        ratingBar.setClickable(true);
        ratingBar.setOnRatingChangeListener(new UserRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(float ratingCount) {
                // The float rating is truncated toward zero, so 3.5 stars is sent as 3. Any call,
                // even with 0, replaces the -1 that means no rating yet.
                score = (int) ratingCount;
            }
        });
    }

    /**
     * -1 means the rating bar has not reported a rating, and submitEvaluation refuses to send
     * while score holds this value.
     */
    public int score = -1;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.evaluation_submit_button) {
            submitEvaluation();
        }
    }

    public final void submitEvaluation() {
        if (score == -1) {
            Toast.makeText(context, getString(R.string.user_evaluation_dissatisfied), Toast.LENGTH_SHORT).show();
            return;
        }
        UserApi.closeFeedback(orderId, score, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onFailure(Error error) {
                Toast.makeText(context, getString(R.string.user_evaluation_failed), Toast.LENGTH_SHORT).show();
                Logger.logError(logTag, "EvaluationActivity.closeFeedback onFail " + error);
            }

            @Override
            public void onSuccess(RestResult<Boolean> result) {
                // Only a true result counts as success: it sends the completion broadcast with
                // code 1 and finishes. False shows the same failure toast as a failed request, and
                // the screen stays open for another try.
                if (result.getResult()) {
                    Toast.makeText(context, getString(R.string.user_evaluation_succeed), Toast.LENGTH_SHORT).show();
                    sendEvaluationBroadcast(1);
                    finish();
                } else {
                    Toast.makeText(context, getString(R.string.user_evaluation_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public final void sendEvaluationBroadcast(int errorCode) {
        // The broadcast stays inside this app, and receivers registered for the action read the
        // code from the error_code extra.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("com.ralvalia.groot.action.evaluation.complete");
        intent.putExtra("error_code", errorCode);
        manager.sendBroadcast(intent);
    }
}
