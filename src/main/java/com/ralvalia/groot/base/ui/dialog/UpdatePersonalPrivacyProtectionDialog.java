/*
 * Asks the user to accept updated terms, showing a message in which two phrases are colored and
 * clickable, each opening an in-app web page. onCreateView joins five string resources, each
 * followed by a space, into one text and computes the character ranges of the second and fourth
 * pieces. SpanText gives those ranges a color and a click span. Cancel and confirm both dismiss
 * the dialog and then forward the choice to the optional OnConfirmListener. Touches outside the
 * dialog do not close it.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.NoUnderlineClickSpan;
import com.ralvalia.groot.base.ui.utils.SpanText;
import com.ralvalia.groot.base.ui.webview.WebViewPrivacyActivity;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;

/**
 * 用户隐私授权更新对话框
 */
public class UpdatePersonalPrivacyProtectionDialog extends BaseDialogFragment {

    /**
     * Receives the user's choice; when null, both buttons only dismiss.
     */
    public OnConfirmListener confirmListener;

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setCancelOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.r, container, false);
        RyTextView message = view.findViewById(R.id.a);
        RyTextView cancel = view.findViewById(R.id.l0);
        RyTextView confirm = view.findViewById(R.id.m0);

        // Each piece carries its trailing space in its length, so the offsets summed below line up
        // with positions in totalStr.
        String clearTips = getString(R.string.q2) + " ";
        String userProtocol = getString(R.string.p) + " ";
        String and = getString(R.string.o) + " ";
        String privacyProtect = getString(R.string.r) + " ";
        String contact = getString(R.string.r2) + " ";

        String totalStr = clearTips + userProtocol + and + privacyProtect + contact;
        SpanText spanText = new SpanText(getContext(), totalStr);
        // With piece lengths 10, 5, 3 and 7, spaces included, the first link covers offsets 10 to
        // 15 and the second covers 18 to 25.
        int schemeStart = clearTips.length() + userProtocol.length() + and.length();
        int schemeEnd = clearTips.length() + userProtocol.length() + and.length() + privacyProtect.length();
        spanText.setTextColor(clearTips.length(),
                clearTips.length() + userProtocol.length(), ResourceLoader.getColor(requireActivity(), R.color.b))
                .setClickSpan(clearTips.length(), clearTips.length() + userProtocol.length(), new NoUnderlineClickSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(getActivity(), WebViewPrivacyActivity.class);
                        // The URL is the web base URL from Api.getWebBaseUrl(true), then
                        // "pages#/", the app's web page path and a fixed page name; the title
                        // extra is the linked text, including its trailing space.
                        intent.putExtra("url", Api.getWebBaseUrl(true) + "pages#/" + AppRuntime.webPagePath + "auth_protocol");
                        intent.putExtra("title", userProtocol);
                        requireActivity().startActivity(intent);
                    }
                }).setTextColor(schemeStart, schemeEnd, ResourceLoader.getColor(requireActivity(), R.color.b))
                .setClickSpan(schemeStart, schemeEnd, new NoUnderlineClickSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(getActivity(), WebViewPrivacyActivity.class);
                        intent.putExtra("url", Api.getWebBaseUrl(true) + "pages#/" + AppRuntime.webPagePath + "privacy");
                        intent.putExtra("title", privacyProtect);
                        requireActivity().startActivity(intent);
                    }
                });
        spanText.into(message, true);
        // Both handlers dismiss before calling back, so the listener runs with the dialog already
        // closing.
        cancel.setOnClickListener(this::onCancelClicked);
        confirm.setOnClickListener(this::onConfirmClicked);
        return view;
    }

    private void onCancelClicked(View v) {
        dismiss();
        if (confirmListener != null) {
            confirmListener.onCancel();
        }
    }

    private void onConfirmClicked(View v) {
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    /**
     * onCancel and onConfirm match the cancel and confirm buttons.
     */
    public interface OnConfirmListener {
        void onCancel();

        void onConfirm();
    }
}
