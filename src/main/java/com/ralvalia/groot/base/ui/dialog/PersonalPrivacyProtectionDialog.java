/*
 * Shows a consent dialog whose body text embeds two colored, tappable links that open web pages in
 * WebViewPrivacyActivity, plus disagree and agree buttons. Agreeing records consent and the app's
 * version code in GlobalSharedPrefs, then dismisses and notifies the listener. Disagreeing only
 * dismisses and notifies. A tap outside the dialog does not close it. The link ranges are computed
 * from the lengths of the five concatenated strings, so the span offsets depend on their order.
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
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.lib.common.util.SystemUtil;

public class PersonalPrivacyProtectionDialog extends BaseDialogFragment {

    public OnConfirmListener listener;

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setCancelOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.q, container, false);
        RyTextView textView = root.findViewById(R.id.a);

        RyTextView disagreeBtn = root.findViewById(R.id.l0);

        RyTextView agreeBtn = root.findViewById(R.id.m0);

        // Each string gets a trailing space so the joined words stay apart. These spaces count
        // toward the lengths used as span offsets.
        String t1 = getString(R.string.q)+" ";
        String t2 = getString(R.string.p)+" ";
        String t3 = getString(R.string.o)+" ";
        String t4 = getString(R.string.r)+" ";
        String t5 = getString(R.string.s)+" ";
        SpanText spanText = new SpanText(getContext(), t1 + t2 + t3+ t4 + t5);
        // Spans are placed by summed lengths: the second string starts at len1 and ends at
        // len1+len2, and the fourth starts at len1+len2+len3 and ends at len1+len2+len3+len4. For
        // example, lengths 10, 6, 4, 6, 5 give links 10 to 16 and 20 to 26, each including its
        // trailing space.
        spanText.setTextColor(t1.length(), t1.length() + t2.length(), ResourceLoader.getColor(getActivity(), R.color.b))
                .setClickSpan(t1.length(), t1.length() + t2.length(), new NoUnderlineClickSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent intent = new Intent(getActivity(), WebViewPrivacyActivity.class);
                        // The URL is the web base URL followed by "pages#/",
                        // AppRuntime.webPagePath and a page name. The link's own text, trailing
                        // space included, becomes the page title.
                        intent.putExtra("url", Api.getWebBaseUrl(true)+"pages#/"+ AppRuntime.webPagePath+"auth_protocol");
                        intent.putExtra("title", t2);
                        getActivity().startActivity(intent);
                    }
                })
                .setTextColor(t1.length() + t2.length() + t3.length(),
                        t1.length() + t2.length() + t3.length() + t4.length(), ResourceLoader.getColor(getActivity(), R.color.b))
                .setClickSpan(t1.length() + t2.length() + t3.length(), t1.length() + t2.length()
                        + t3.length() + t4.length(), new NoUnderlineClickSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent intent = new Intent(getActivity(), WebViewPrivacyActivity.class);
                        // Same pattern as the first link, with a different page name and the
                        // fourth string as the title.
                        intent.putExtra("url", Api.getWebBaseUrl(true)+ "pages#/" + AppRuntime.webPagePath + "privacy");
                        intent.putExtra("title", t4);
                        getActivity().startActivity(intent);
                    }
                });
        spanText.into(textView, true);

        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalPrivacyProtectionDialog.this.dismiss();
                if (listener != null) {
                    // Disagreeing stores nothing and only forwards to onCancel after dismissing.
                    listener.onCancel();
                }
            }
        });

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent flag and version code are saved before dismiss() and the listener,
                // so the stored state is already in place when onConfirm runs.
                GlobalSharedPrefs.setAgreePersonalPrivacy(true);
                GlobalSharedPrefs.setAgreePersonalPrivacyVersion(SystemUtil.getVersionCode(AppRuntime.application));
                PersonalPrivacyProtectionDialog.this.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        return root;
    }

    /**
     * Both callbacks run after the dialog has been dismissed.
     */
    public interface OnConfirmListener{
        void onCancel();
        void onConfirm();
    }
}
