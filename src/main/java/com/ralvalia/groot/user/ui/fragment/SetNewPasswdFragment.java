/*
 * Runs the set-new-password screen. Text watchers on the new and confirm fields cap both at 32
 * characters and re-run updateRuleChecks, which ticks two rule checkboxes and enables submit only
 * when both are ticked. submitNewPassword then requires the two trimmed entries to match before
 * sending the new password through UserProxy. On success it signals the hosting activity through
 * the shared ControllerViewModel; on failure it shows a message for the error code.
 */
package com.ralvalia.groot.user.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.entity.SimpleTextWatcher;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.SetNewPasswdActivity;
import com.ralvalia.groot.user.widgets.RyPasswdInputView;

import java.util.UUID;

public class SetNewPasswdFragment extends BaseFragment {
    public View submitButton;
    public EditText confirmPasswordInput;
    public CheckBox lengthCheckBox;
    public CheckBox mixCheckBox;
    public TextView errorText;
    public SetNewPasswdActivity.ControllerViewModel controllerViewModel;
    public RyPasswdInputView newPasswordInput;

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Shared with SetNewPasswdActivity, which receives the success signal through this
        // ViewModel.
        controllerViewModel = new ViewModelProvider(requireActivity())
                .get(SetNewPasswdActivity.ControllerViewModel.class);
        submitButton = view.findViewById(R.id.a3);
        newPasswordInput = view.findViewById(R.id.f2);
        confirmPasswordInput = view.findViewById(R.id.S2);
        // The filter is applied only to the confirm field, not to the new-password view.
        installSpaceFilter(confirmPasswordInput);
        errorText = view.findViewById(R.id.R3);
        lengthCheckBox = view.findViewById(R.id.p1);
        mixCheckBox = view.findViewById(R.id.g);
        setupListeners();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.C0, container, false);
    }

    private void onSubmitClick(View view) {
        submitNewPassword();
    }

    public final void setupListeners() {


        newPasswordInput.setListener(new RyPasswdInputView.Listener() {
            @Override
            public void afterTextChanged(Editable editable) {

                // Pasting 40 characters leaves the first 32; the delete triggers this callback
                // again, which then finds length 32 and leaves it.
                if (editable.length() > 32) {
                    editable.delete(32,editable.length());
                }

                // Runs on every edit so the checkboxes and the submit button follow both fields
                // live.
                updateRuleChecks();
            }

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                RyPasswdInputView.Listener.super.onFocusChange(view, hasFocus);
            }
        });


        confirmPasswordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 32) {
                    s.delete(32,s.length());
                }

                updateRuleChecks();
            }
        });
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    public final void updateRuleChecks() {
        // Clears any earlier mismatch or server error as soon as the user types.
        errorText.setText("");
        String passWord = newPasswordInput.getCommonText().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        boolean newPw_isDigit = passWord.matches(".*[0-9].*");
        boolean newPw_isLetter = passWord.matches(".*[a-zA-Z].*");

        boolean confirmPw_isDigit = confirmPassword.matches(".*[0-9].*");
        boolean confirmPw_isLetter = confirmPassword.matches(".*[a-zA-Z].*");

        // Ticked when either field, after trimming, contains both an ASCII digit and an ASCII
        // letter; "abc12345" in either one ticks it.
        mixCheckBox.setChecked((newPw_isDigit && newPw_isLetter) || (confirmPw_isDigit && confirmPw_isLetter));

        // Ticked when either trimmed field has at least 8 characters; submit is enabled only when
        // this and the mix box are both ticked.
        lengthCheckBox.setChecked(passWord.length() >= 8 || confirmPassword.length() >= 8);
        boolean alertSubmit = lengthCheckBox.isChecked() && mixCheckBox.isChecked();
        submitButton.setEnabled(alertSubmit);
    }

    public final void submitNewPassword() {
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getCommonText().trim();
        // Trimmed values are compared, so surrounding spaces do not cause a mismatch; on mismatch
        // no request is sent.
        if (!confirmPassword.equals(newPassword)) {
            errorText.setText(getString(R.string.y));
            return;
        }
        UserProxy.getInstance().setNewPassword(newPassword, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(Void unused) {
                // A fresh random UUID makes each success a distinct value for observers of
                // resetResultLiveData.
                controllerViewModel.resetResultLiveData.setValue(UUID.randomUUID());
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(TAG, "setNewPassword onFailure:" + error);
                errorText.setText(ErrorCodeUtil.getErrorMessage(context, error.getCode(), ""));
            }
        });
    }

    public final void installSpaceFilter(EditText et) {
        // Reject typed spaces and line breaks
        et.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" drops the inserted text and returning null keeps it as typed. Only
                // an insertion that is exactly one space or one line break is dropped.
                if (source.equals(" ") || source.toString().contentEquals("\n"))
                    return "";
                else
                    return null;
            }
        }});
    }
}
