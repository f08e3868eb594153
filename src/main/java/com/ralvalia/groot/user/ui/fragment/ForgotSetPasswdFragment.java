/*
 * Second step of the password-reset flow: the user types a new password twice, two checkboxes
 * track the length and letter-plus-digit rules, and submit sends the reset. It shares the
 * activity-scoped ControllerViewModel, whose firstInput and secondInput hold the account and code
 * written by the verification step. Every edit runs updateState to gate the submit button.
 * submitPasswd checks that the entries match, then reports the server's answer back through the
 * view model's finishEvent or resetEvent.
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

import androidx.lifecycle.ViewModelProvider;

import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.SimpleTextWatcher;
import com.ralvalia.groot.user.ui.ForgotPasswdActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.widgets.RyPasswdInputView;

import java.util.UUID;
import java.util.regex.Pattern;

public class ForgotSetPasswdFragment extends BaseFragment {
    public View submitButton;
    public RyPasswdInputView passwdInputView;
    public EditText confirmEditText;
    public TextView errorText;
    public CheckBox lengthCheckBox;
    public CheckBox letterDigitCheckBox;
    public ForgotPasswdActivity.ControllerViewModel controllerViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.D0, container, false);
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        // Scoped to the activity, not this fragment, so this is the same instance the other steps
        // of the flow read and write.
        controllerViewModel = new ViewModelProvider(requireActivity()).get(ForgotPasswdActivity.ControllerViewModel.class);

        submitButton = contentView.findViewById(R.id.a3);
        passwdInputView = contentView.findViewById(R.id.f2);
        confirmEditText = contentView.findViewById(R.id.S2);
        setNoSpaceFilter(confirmEditText);

        errorText = contentView.findViewById(R.id.R3);

        lengthCheckBox = contentView.findViewById(R.id.p1);
        letterDigitCheckBox = contentView.findViewById(R.id.g);

        initListeners();
    }

    @Override
    public void initData() {

    }

    public final void initListeners() {
        passwdInputView.setListener(new RyPasswdInputView.Listener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Caps the password at 32 characters, so anything typed or pasted past index 32 is
                // cut before the state is recomputed.
                if (editable.length() > 32) {
                    editable.delete(32, editable.length());
                }
                updateState();
            }
        });
        confirmEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Same 32-character cap. The delete edits the text again and re-enters this
                // watcher, but by then the length is 32 and nothing more is cut.
                if (s.length() > 32) {
                    s.delete(32, s.length());
                }
                updateState();
            }
        });

        submitButton.setOnClickListener(this::onSubmitClick);
    }

    public final void updateState() {
        // Clears any earlier mismatch or server error as soon as either field is edited.
        errorText.setText("");

        String newPass = passwdInputView.getCommonText().trim();
        String confirm = confirmEditText.getText().toString().trim();

        // Both fields are trimmed first, so edge spaces count toward neither rule. The checkbox is
        // on when either entry has both a digit and an ASCII letter: "abc12345" in one field is
        // enough even if the other is empty.
        boolean isDigit = Pattern.matches(".*[0-9].*", newPass);
        boolean isLetter = Pattern.matches(".*[a-zA-Z].*", newPass);
        boolean isConfirmDigit = Pattern.matches(".*[0-9].*", confirm);
        boolean isConfirmLetter = Pattern.matches(".*[a-zA-Z].*", confirm);
        letterDigitCheckBox.setChecked((isDigit && isLetter) || (isConfirmDigit && isConfirmLetter));

        // 长度不少于8
        lengthCheckBox.setChecked(newPass.length() >= 8 || confirm.length() >= 8);

        // Submit needs both checkboxes on; "abcdefg1" (8 chars, letter and digit) enables it,
        // "abcdefgh" does not.
        submitButton.setEnabled(lengthCheckBox.isChecked() && letterDigitCheckBox.isChecked());
    }

    private void onSubmitClick(View v) {
        submitPasswd();
    }

    public final void submitPasswd() {
        String account = controllerViewModel.firstInput.getValue();
        String confirm = confirmEditText.getText().toString().trim();
        String newPass = passwdInputView.getCommonText().trim();
        String code = controllerViewModel.secondInput.getValue();

        // Matching is checked only here, not in updateState, so a mismatch shows the error text
        // and makes no network call.
        if (!confirm.equals(newPass)) {
            errorText.setText(getString(R.string.y));
            return;
        }

        // A true result posts a fresh UUID to finishEvent. A false result clears both fields and
        // posts to resetEvent. The random UUID makes each post a new value.
        UserApi.retrievePassword(account, newPass, code, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> restResult) {
                if (restResult.getResult()) {
                    controllerViewModel.finishEvent.setValue(UUID.randomUUID());
                } else {
                    confirmEditText.setText("");
                    passwdInputView.setValue("");

                    controllerViewModel.resetEvent.setValue(UUID.randomUUID());
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "resetPassword:onFailure:" + error);
                // Falls back to an empty message when ErrorCodeUtil has none for the code.
                errorText.setText(ErrorCodeUtil.getErrorMessage(context, error.getCode(), ""));
            }
        });
    }

    // 过滤空格和换行
    public final void setNoSpaceFilter(EditText edit) {
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops the input only when the inserted text is exactly one space or one newline;
                // returning null keeps it as typed, so a pasted "a b" still gets through.
                // setFilters replaces any filters the field already had.
                if (source.equals(" ") || source.toString().contentEquals("\n"))
                    return "";
                return null;
            }
        }});
    }
}
