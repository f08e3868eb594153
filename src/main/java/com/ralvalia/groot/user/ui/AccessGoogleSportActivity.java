/*
 * Lets the user grant fitness-data permission through GoogleFitHelper. When the permission is
 * held, the button is disabled and a granted status text is shown. The button asks for permission
 * with request code 4097. After an OK result, onActivityResult checks the permission again and
 * only then starts the sync through mainService.
 */
package com.ralvalia.groot.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.user.base.BaseUserActivity;

import groot.fit.GoogleFitHelper;

public class AccessGoogleSportActivity extends BaseUserActivity {
    public View authorizeButton;
    public TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.f, false, true);
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.g4));

        authorizeButton = findViewById(R.id.y1);
        statusText = findViewById(R.id.X3);
        bindClickListener();
    }

    @Override
    public void initData() {
        // If the permission was granted earlier, the screen opens already in its granted state.
        if (GoogleFitHelper.getGoogleFit().hasPermission()) {
            authorizeButton.setEnabled(false);
            statusText.setText(R.string.g);
        }
    }

    public final void bindClickListener() {
        authorizeButton.setOnClickListener(this::requestAuthorization);
    }

    private void requestAuthorization(View view) {
        GoogleFitHelper.getGoogleFit().requestPermission(this, 4097);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked here, so any OK result triggers the check. The sync
        // starts only when the permission is really held.
        if (resultCode == Activity.RESULT_OK) {
            if (GoogleFitHelper.getGoogleFit().hasPermission()) {
                authorizeButton.setEnabled(false);
                statusText.setText(R.string.g);
                Toast.makeText(this, R.string.y2, Toast.LENGTH_SHORT).show();
                mainService.startSyncGoogleFit();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
