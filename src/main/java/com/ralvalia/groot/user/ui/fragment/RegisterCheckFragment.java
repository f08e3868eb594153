/*
 * Drives a registration form made of an account field (phone number or email), a password, a
 * verification code and an agreement checkbox. initView binds the views and the shared view model,
 * then calls initListeners. The view model's area LiveData feeds onCountrySelected, which switches
 * between the mainland rules (phone or email, text code) and the other rules (email only, numeric
 * code, plus an image code from fetchImageCode). Password edits and agreement toggles rerun
 * checkFormValidity directly, and the account and code fields reach it through listener objects
 * that call the static forward methods. onSendCodeClick starts a 120 second countdown after a code
 * is sent, and submitRegister sends the form through UserProxy.
 */
package com.ralvalia.groot.user.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.ui.listeners.RegisterPhoneEmailListener;
import app.ui.listeners.RegisterVerifyCodeListener;

import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil;
import com.ralvalia.groot.base.ui.utils.NoUnderlineClickSpan;
import com.ralvalia.groot.base.ui.utils.SpanText;
import com.ralvalia.groot.base.ui.webview.WebViewPrivacyActivity;
import com.ralvalia.groot.base.ui.widgets.RyCheckBox;
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.EmailUtil;
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.CountryArea;
import com.ralvalia.groot.user.model.entity.SimpleTextWatcher;
import com.ralvalia.groot.user.model.entity.VerifyCode;
import com.ralvalia.groot.user.model.entity.VerifyCodeForImage;
import com.ralvalia.groot.user.ui.BindThirdAccountActivity;
import com.ralvalia.groot.user.ui.LoginAccountActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.RegisterActivity;
import com.ralvalia.groot.user.widgets.RyPhoneAndEmailInputView;

import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterCheckFragment extends BaseFragment {

    /**
     * View references bound in initView; they stay null until then, so the listeners and
     * checkFormValidity depend on initView having run first.
     */
    public TextView countryNameText;
    public View submitButton;
    public RyPhoneAndEmailInputView accountInput;
    public EditText passwordInput;
    public VerifiCodeInputView verifyCodeInput;
    public RyCheckBox agreementCheckBox;
    public TextView errorText;
    public TextView privacyText;
    public CheckBox lengthCheckBox;
    public CheckBox letterDigitCheckBox;

    /**
     * Selects the validation rules. When true, the account may be a phone number or an email and
     * the code field takes text. When false, only an email is accepted, the code is numeric, and
     * imageVerifyKey is sent on register. It stays true until onCountrySelected reads the area's
     * country code.
     */
    public boolean isMainlandChina = true;
    /**
     * Key that came with the latest image code; it is overwritten on each successful
     * fetchImageCode and sent with register only outside mainland.
     */
    public String imageVerifyKey = "";
    /**
     * Activity-scoped view model obtained in initView. It supplies the selected area, the auth
     * tokens and the third-party account data, and it receives the registration result.
     */
    public RegisterActivity.ControlViewModel controlViewModel;
    /**
     * Wall-clock millis of the last submit that passed the throttle; submitRegister ignores taps
     * within 2000 ms of it.
     */
    public long lastSubmitTime = 0;
    /**
     * Countdown started after a code is sent, kept so that onDestroyView can cancel it before the
     * views it updates are gone.
     */
    private ValueAnimator countdownAnimator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_register_check, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancelling a ValueAnimator also fires onAnimationEnd, so the send button is re-enabled
        // and its label restored before the view is destroyed.
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void initData() {
        // Builds the agreement sentence from four strings, each followed by a space, and derives
        // the two link ranges from their lengths. For example, with a prefix of 5 chars, a user
        // agreement part of 7, an 'and' part of 4 and a privacy part of 9, the links cover [5,12)
        // and [16,25). Each link's trailing space falls inside its range.
        String userProtocol = getString(com.ralvalia.groot.base.ui.R.string.agreement_prefix) + " ";
        // 《用户协议》
        String userProtocolSpan = getString(com.ralvalia.groot.base.ui.R.string.user_agreement) + " ";
        String and = getString(com.ralvalia.groot.base.ui.R.string.agreement_and) + " ";
        // 《隐私协议》
        String privacyProtocolSpan = getString(com.ralvalia.groot.base.ui.R.string.privacy_policy) + " ";
        SpanText text = new SpanText(getContext(), userProtocol + userProtocolSpan + and + privacyProtocolSpan);
        text.setTextColor(userProtocol.length(), userProtocol.length() + userProtocolSpan.length(),
                                ResourceLoader.getColor(context, com.ralvalia.groot.base.ui.R.color.link_color))
                .setClickSpan(userProtocol.length(), userProtocol.length() + userProtocolSpan.length(), new NoUnderlineClickSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Both links open the same web activity with a url extra built from the
                        // web base URL, the 'pages#/' route, AppRuntime.webPagePath and a page
                        // suffix, and pass the link text as the title.
                        Intent intent = new Intent(getActivity(), WebViewPrivacyActivity.class);
                        intent.putExtra("url", Api.getWebBaseUrl(true) + "pages#/" + AppRuntime.webPagePath + "auth_protocol");
                        intent.putExtra("title", userProtocolSpan);
                        startActivity(intent);
                    }
                })
                .setTextColor(userProtocol.length() + userProtocolSpan.length() + and.length(), userProtocol.length() + userProtocolSpan.length() + and.length()
                                + privacyProtocolSpan.length(), ResourceLoader.getColor(context, com.ralvalia.groot.base.ui.R.color.link_color))
                .setClickSpan(userProtocol.length() + userProtocolSpan.length() + and.length(), userProtocol.length() + userProtocolSpan.length() + and.length()
                        + privacyProtocolSpan.length(), new NoUnderlineClickSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(getActivity(), WebViewPrivacyActivity.class);
                        intent.putExtra("url", Api.getWebBaseUrl(true) + "pages#/" + AppRuntime.webPagePath + "privacy");
                        intent.putExtra("title", privacyProtocolSpan);
                        startActivity(intent);
                    }
                });
        text.into(privacyText, true);
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        // Scoped to the activity, so this fragment shares one instance with the activity. It must
        // be set before initListeners observes areaLiveData.
        controlViewModel = new ViewModelProvider(requireActivity()).get(RegisterActivity.ControlViewModel.class);

        countryNameText = rootView.findViewById(R.id.tv_country_name);
        submitButton = rootView.findViewById(R.id.btn_register);
        accountInput = rootView.findViewById(R.id.input_account);
        passwordInput = rootView.findViewById(R.id.et_password);
        // Replaces any filters the layout set on the password field with the space and newline
        // filter.
        disableSpaceInput(passwordInput);
        verifyCodeInput = rootView.findViewById(R.id.input_verify_code);
        agreementCheckBox = rootView.findViewById(R.id.cb_agreement);
        errorText = rootView.findViewById(R.id.tv_error);
        privacyText = rootView.findViewById(R.id.tv_privacy);

        lengthCheckBox = rootView.findViewById(R.id.cb_password_length);
        letterDigitCheckBox = rootView.findViewById(R.id.cb_password_letter_digit);

        ToggleButton showPasswordBtn = rootView.findViewById(R.id.tb_show_password);
        showPasswordBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type moves the caret, so the selection start is saved here
                // and restored afterwards.
                int selection = passwordInput.getSelectionStart();
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.setSelection(selection);
            }
        });

        // Runs last because the listeners reference both the bound views and controlViewModel.
        initListeners();
    }

    private void onCountryClick(View v) {
        // Tapping the country name only calls acceptAgreement on the view model; any area change
        // arrives later through areaLiveData.
        controlViewModel.acceptAgreement();
    }

    private void onCountrySelected(CountryArea country) {
        // All three inputs are cleared only when an area name is already shown and differs from
        // the new one. The first delivery, with an empty label, or a repeat of the same area keeps
        // what the user typed.
        String areaName = countryNameText.getText().toString();
        if (!TextUtils.isEmpty(areaName) && !areaName.equals(country.name())) {
            accountInput.editText.setText("");
            passwordInput.setText("");
            verifyCodeInput.setCommonText("");
        }
        // Only the country code "CN" selects the mainland rules; any other code selects the
        // email-only rules.
        isMainlandChina = country.getCountryCode().equals("CN");
        countryNameText.setText(country.name());
        String registerHint = isMainlandChina ? getString(R.string.hint_phone_or_email) : getString(R.string.hint_email);
        SpannableString hint = new SpannableString(registerHint);
        accountInput.editText.setHint(hint);
        // Mainland accepts a text code, while other areas get a numeric keyboard and the image
        // verification view.
        verifyCodeInput.editText.setInputType(isMainlandChina ? EditorInfo.TYPE_CLASS_TEXT : EditorInfo.TYPE_CLASS_NUMBER);
        verifyCodeInput.setIsShowImageVerification(!isMainlandChina);

        // An image code is fetched on every selection, mainland included, although submitRegister
        // sends its key only outside mainland.
        fetchImageCode();
    }

    private void onSubmitClick(View v) {
        submitRegister();
    }

    private void onAccountTextChanged(Editable s) {
        checkFormValidity();
    }

    /** Called by RegisterPhoneEmailListener for each edit of the account field. */
    public static void forwardAccountText(RegisterCheckFragment fragment, Editable s) {
        fragment.onAccountTextChanged(s);
    }

    /** Called by RegisterVerifyCodeListener for each edit of the code field. */
    public static void forwardVerifyCodeText(RegisterCheckFragment fragment, Editable s) {
        fragment.onVerifyCodeTextChanged(s);
    }

    private void onVerifyCodeTextChanged(Editable s) {
        checkFormValidity();
    }

    private void onRefreshImageCodeClick(View v) {
        fetchImageCode();
    }

    private void onAgreementCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkFormValidity();
    }

    public final void initListeners() {
        // Observing with the fragment as owner means the current area is delivered once the
        // fragment is started, which runs onCountrySelected.
        controlViewModel.areaLiveData.observe(this, this::onCountrySelected);
        submitButton.setOnClickListener(this::onSubmitClick);
        countryNameText.setOnClickListener(this::onCountryClick);
        accountInput.setListener(new RegisterPhoneEmailListener(this));
        accountInput.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus loss, a non-empty account is checked with the same rules as
                // onSendCodeClick, and an error is shown if it fails. The next checkFormValidity
                // call clears that error.
                if (!b) {
                    String phoneOrEmail = accountInput.getCommonText();
                    if (TextUtils.isEmpty(phoneOrEmail)) {
                        return;
                    }
                    boolean result = false;
                    if (isMainlandChina) {
                        if (PhoneUtil.isNumeric(phoneOrEmail) || EmailUtil.isEmail(phoneOrEmail)) {
                            result = true;
                        }
                    } else {
                        result = EmailUtil.isEmail(phoneOrEmail);
                    }
                    if (!result) {
                        errorText.setText(getString(R.string.invalid_phone_or_email));
                    }

                }
            }
        });

        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Caps the password at 32 characters. The delete re-enters this watcher once,
                // which then sees length 32 and only reruns the validity check.
                if (s.length() > 32) {
                    s.delete(32, s.length());
                }
                checkFormValidity();
            }
        });
        verifyCodeInput.setCodeBtnClickListener(this::onSendCodeClick);
        verifyCodeInput.setImageBtnClickListener(this::onRefreshImageCodeClick);
        verifyCodeInput.setListener(new RegisterVerifyCodeListener(this));
        agreementCheckBox.setOnCheckedChangeListener(this::onAgreementCheckedChanged);
    }

    public final void onSendCodeClick(View v) {
        // The account is trimmed before validation; an empty value returns silently, without an
        // error message.
        String phoneOrEmail = accountInput.getCommonText().trim();
        if (TextUtils.isEmpty(phoneOrEmail)) {
            return;
        }

        // Mainland accepts digits or an email, while other areas accept only an email and show a
        // different error. A failing value sends no request.
        if (isMainlandChina) {
            if (!(PhoneUtil.isNumeric(phoneOrEmail) || EmailUtil.isEmail(phoneOrEmail))) {
                errorText.setText(getString(R.string.invalid_phone_or_email));
                return;
            }
        } else {
            if (!EmailUtil.isEmail(phoneOrEmail)) {
                errorText.setText(getString(R.string.invalid_email));
                return;
            }
        }

        // The button is disabled before the request; onFailure re-enables it, and on success it
        // stays disabled until the countdown ends.
        v.setEnabled(false);
        UserApi.sendVerifyCode(phoneOrEmail, new AsyncCallback<RestResult<VerifyCode>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<VerifyCode> result) {
                // Captures the button label before the countdown overwrites it, so onAnimationEnd
                // can restore it.
                String defaultBtnText = verifyCodeInput.getCodeBtnText();

                // 120 秒倒计时，期间禁用获取验证码按钮
                ValueAnimator anim = ValueAnimator.ofInt(120, 0);
                // The countdown is linear over 120000 ms, so the value drops by about one each
                // second; 30 seconds in, the label reads 90.
                anim.setDuration(120 * 1000);
                anim.setInterpolator(new LinearInterpolator());
                anim.addUpdateListener(animator -> {
                    int remainTime = (int) animator.getAnimatedValue();
                    verifyCodeInput.setCodeBtnText(String.valueOf(remainTime));
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        v.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setEnabled(true);
                        verifyCodeInput.setCodeBtnText(defaultBtnText);
                    }
                });
                // Stored so onDestroyView can cancel it; a later successful send replaces the
                // reference.
                countdownAnimator = anim;
                anim.start();
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                v.setEnabled(true);
                int code = error.getCode();
                // Maps the error code to a message, falling back to the generic fetch-failed
                // string.
                String message = ErrorCodeUtil.getErrorMessage(context, code, getString(R.string.fetch_verify_code_failed));
                errorText.setText(message);
                Logger.logError(TAG, "fetchVerifyCode:onFailure:" + error);
            }
        });
    }

    /**
     * Recomputes everything from the current field values on each call and first clears any error
     * from focus loss or a failed request. Example: 'abc12345' ticks both password boxes, while
     * 'abcdefgh' ticks only the length box, so submit stays disabled.
     */
    public final void checkFormValidity() {
        errorText.setText("");
        //密码强度
        String phoneOrEmail = accountInput.getCommonText().trim();
        String password = passwordInput.getText().toString();
        String code = verifyCodeInput.getCommonText().trim();
        // Pattern.matches must match the whole string, hence the .* on both sides; the letter
        // check covers ASCII letters only.
        boolean num = Pattern.matches(".*[0-9].*", password);
        boolean letter = Pattern.matches(".*[a-zA-Z].*", password);
        boolean space = password.contains(" ");
        letterDigitCheckBox.setChecked(num && letter && !space);

        // The length box ticks at 8 or more characters, and the watcher keeps the password at 32
        // or fewer.
        lengthCheckBox.setChecked(password.length() >= 8);
        if (isMainlandChina) {
            // Submit is enabled only when the account fits the area's rules, the trimmed code is
            // non-empty, the password has no space and both password boxes are ticked.
            submitButton.setEnabled(((PhoneUtil.isNumeric(phoneOrEmail) || EmailUtil.isEmail(phoneOrEmail))) && !code.isEmpty() && !space
                    && letterDigitCheckBox.isChecked()
                    && lengthCheckBox.isChecked());
        } else {
            submitButton.setEnabled(((EmailUtil.isEmail(phoneOrEmail))) && !code.isEmpty() && !space
                    && letterDigitCheckBox.isChecked()
                    && lengthCheckBox.isChecked());
        }
    }


    public final void disableSpaceInput(EditText editText) {
        // The filter drops an insertion equal to a single space or a newline by returning an empty
        // string. Returning null keeps all other input as typed, so pasted text with inner spaces
        // still gets in and is caught by the whitespace check in submitRegister.
        InputFilter inputFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                if (source.equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the whole filter array rather than adding to it.
        editText.setFilters(new InputFilter[]{inputFilter});
    }

    public final void submitRegister() {
        // A tap within 2000 ms of the last accepted one returns at once. The time is recorded
        // before the agreement check, so a tap refused for the agreement still starts a new
        // window.
        if (System.currentTimeMillis() - lastSubmitTime < 2*1000) {
            return;
        }
        lastSubmitTime = System.currentTimeMillis();
        if (!agreementCheckBox.isChecked()) {
            Toast.makeText(context, getString(R.string.please_accept_agreement), Toast.LENGTH_SHORT).show();
            return;
        }

        String password = passwordInput.getText().toString();
        // \s+ finds any whitespace, tabs and newlines included, anywhere in the untrimmed
        // password. A match stops the submit before the loading dialog appears.
        Pattern p = Pattern.compile("\\s+");
        Matcher m = p.matcher(password);
        if (m.find()) {
            ToastDialog.showMessage(requireActivity().getSupportFragmentManager(), getString(R.string.password_contains_space));
            return;
        }

        // submit
        showLoadingDialog();
        String phoneOrEmail = accountInput.getCommonText().trim();
        password = passwordInput.getText().toString().trim();
        // requireNonNull throws if no area has been delivered to the view model yet.
        String countryCode = Objects.requireNonNull(controlViewModel.areaLiveData.getValue()).getCountryCode();
        String verificationCode = verifyCodeInput.getCommonText().trim();
        String authToken = controlViewModel.authToken;
        // Mainland registration sends an empty image key; other areas send the key from the last
        // image-code fetch.
        UserProxy.getInstance().register(phoneOrEmail, password, countryCode, verificationCode, authToken, isMainlandChina ? "" : imageVerifyKey,
                new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                    @Override
                    public void onSuccess(Void result) {
                        dismissLoadingDialog();
                        // A new random UUID is the success signal that registeredUuid observers
                        // react to.
                        controlViewModel.registeredUuid.setValue(UUID.randomUUID());
                    }

                    @Override
                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                        dismissLoadingDialog();
                        int code = error.getCode();
                        String errorMessage = ErrorCodeUtil.getErrorMessage(context, code, getString(R.string.register_failed));
                        errorText.setText(errorMessage);
                        // For either of these two codes, a confirm dialog offers to move on. With
                        // no auth token it opens LoginAccountActivity with the account; otherwise
                        // it opens BindThirdAccountActivity with the third-party type, token,
                        // icon, name and account. Either way the activity then finishes, and
                        // Cancel does nothing.
                        if (code == 101303 || code == 101305) {
                            ConfirmDialog.Builder builder = new ConfirmDialog.Builder()
                                    .setContent(getString(R.string.account_already_registered))
                                    .setConfirm(getString(R.string.confirm), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (TextUtils.isEmpty(controlViewModel.authTokenLiveData.getValue())) {
                                                //account
                                                Intent intent = new Intent(context, LoginAccountActivity.class);
                                                intent.putExtra("account", accountInput.getCommonText().trim());
                                                startActivity(intent);
                                            } else {
                                                //third
                                                Intent intent = new Intent(context, BindThirdAccountActivity.class);
                                                intent.putExtra("third_type", controlViewModel.thirdAccountTypeLiveData.getValue());
                                                intent.putExtra("auth_token", controlViewModel.authTokenLiveData.getValue());
                                                intent.putExtra("third_icon", controlViewModel.thirdIcon.getValue());
                                                intent.putExtra("third_name", controlViewModel.thirdName.getValue());
                                                intent.putExtra("account", accountInput.getCommonText().trim());
                                                startActivity(intent);
                                            }
                                            getActivity().finish();
                                        }
                                    }).setCancel(getString(R.string.cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                            builder.build().show(requireActivity().getSupportFragmentManager(), "confirmDialog");
                        }
                        Logger.logError(TAG, "register:onFailure:" + error);
                        // Outside mainland the image code is refreshed after every failed attempt,
                        // replacing imageVerifyKey for the next one.
                        if (!isMainlandChina) {
                            fetchImageCode();
                        }
                    }
                });
    }

    /**
     * Requests an image code. On success the image is shown and its key stored; a null result or
     * payload leaves the previous key in place, and failures are only logged.
     */
    public final void fetchImageCode() {
        UserApi.getImageVerifyCode(new AsyncCallback<RestResult<VerifyCodeForImage>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<VerifyCodeForImage> result) {

                Logger.logError(TAG, "fetchVerifyCodeForImage:onSuccess:" + GSON.toJson(result));
                if (result != null) {
                    VerifyCodeForImage verifyCodeForImage = result.getResult();
                    if (verifyCodeForImage != null) {
                        verifyCodeInput.setImageForVerification(verifyCodeForImage.getImg());
                        imageVerifyKey = verifyCodeForImage.getKey();
                    }
                }
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(TAG, "fetchVerifyCodeForImage:onFailure:" + error);
            }
        });

    }

}
