/*
 * Edits the user's nickname. initData seeds the text field and both nickname fields from the
 * key_parcelable extra, a TextWatcher strips spaces and re-validates on each edit, and the title
 * bar's right action calls saveNickname. Length limits count GBK-encoded bytes, so an ASCII
 * character counts 1 and a Chinese character counts 2. A successful save updates currentNickname
 * and the cached account info, and onBackPressed always returns currentNickname to the caller in
 * the result_setting extra with RESULT_OK.
 */
package com.ralvalia.groot.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.NicknameUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.SetNicknameResult;

import java.nio.charset.Charset;

/**
 * @description 设置昵称
 * @ClassName SetNicknameActivity
 */
public class SetNicknameActivity extends BaseUserActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public EditText nicknameEdit;

    /**
     * originalNickname is the baseline for enabling save; currentNickname is what onBackPressed
     * returns, and it changes only after a server-confirmed save.
     */
    public String originalNickname;
    public String currentNickname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i0);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            String nickname = getIntent().getStringExtra("key_parcelable");
            this.originalNickname = nickname;
            this.currentNickname = nickname;
            // setText fires the TextWatcher, so validateNickname runs once for the initial value.
            nicknameEdit.setText(nickname);
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.A0));
        titleBar.setRightText(getString(R.string.z0));
        titleBar.setRightClickListener(v -> saveNickname());

        nicknameEdit = findViewById(R.id.R1);

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every space by splitting on it and joining the pieces, so "a b c"
                // becomes "abc". setText re-enters this watcher, but the new text has no spaces,
                // so it does not loop; the cursor goes back to where the edit began.
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int i = 0; i < parts.length; i++) {
                        joined += parts[i];
                    }
                    nicknameEdit.setText(joined);
                    nicknameEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                SetNicknameActivity.this.validateNickname();
            }
        });
    }

    /**
     * Save is disabled when the text equals the original ignoring case ("Tom" against "tom"), and
     * also when it is under 2 GBK bytes, such as a single ASCII letter; the short-length toast
     * repeats on every edit while that holds. A null originalNickname never matches, so in that
     * case save starts enabled.
     */
    public final void validateNickname() {
        String newNickname = nicknameEdit.getText().toString();
        if (newNickname.equalsIgnoreCase(originalNickname)) {
            titleBar.setRightEnabled(false);
        } else {
            titleBar.setRightEnabled(true);
        }
        if (newNickname.getBytes(Charset.forName("GBK")).length < 2) {
            Toast.makeText(context, getString(R.string.n0), Toast.LENGTH_SHORT).show();
            titleBar.setRightEnabled(false);
        }
    }

    /**
     * Checks run in order and stop at the first failure: symbols, empty text, fewer than 2 GBK
     * bytes, more than 20 bytes. So 20 ASCII letters pass, while 11 Chinese characters (22 bytes)
     * are rejected.
     */
    public final void saveNickname() {
        String newNickname = nicknameEdit.getText().toString();
        if (NicknameUtil.haveSymbol(newNickname)) {
            Toast.makeText(context, getString(R.string.p0), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newNickname)) {
            Toast.makeText(context, getString(R.string.o0), Toast.LENGTH_SHORT).show();
        } else if (newNickname.getBytes(Charset.forName("GBK")).length < 2) {
            Toast.makeText(context, getString(R.string.n0), Toast.LENGTH_SHORT).show();
        } else if (newNickname.getBytes(Charset.forName("GBK")).length > 20) {
            Toast.makeText(context, getString(R.string.q0), Toast.LENGTH_SHORT).show();
        } else {
            UserApi.setNickname(newNickname, new AsyncCallback<RestResult<SetNicknameResult>, com.ralvalia.groot.lib.common.error.Error>() {
                @Override
                public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                    Toast.makeText(context, getString(R.string.A1), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(RestResult<SetNicknameResult> result) {
                    // Code 0 accepts the name. Code 1 reuses the too-long message q0, and code 2
                    // or any other code shows the same generic A1 message as a network failure.
                    if (result.getResult().code == 0) {
                        currentNickname = newNickname;
                        UserProxy.getInstance().getAccountInfo().setName(newNickname);
                        // Leaving through onBackPressed hands the new name back to the caller.
                        SetNicknameActivity.this.onBackPressed();
                    } else if (result.getResult().code == 1) {
                        Toast.makeText(context, getString(R.string.q0), Toast.LENGTH_SHORT).show();
                    } else if (result.getResult().code == 2) {
                        Toast.makeText(context, getString(R.string.A1), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.A1), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK even when nothing was saved: currentNickname is then the extra's
        // value, or null if no extra was passed.
        Intent data = new Intent();
        data.putExtra("result_setting", currentNickname);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
