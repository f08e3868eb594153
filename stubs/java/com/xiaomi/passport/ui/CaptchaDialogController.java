/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.passport.R;
import com.xiaomi.passport.task.DownloadCaptchaTask;

/** Asks for the server's captcha: the image, a field for the code, and OK to try it. */
public class CaptchaDialogController {
    public interface CaptchaInterface {
        void tryCaptcha(String inputCaptchaCode, String captchaIck);

        void onCaptchaRequired();

        void onCaptchaFinished();
    }

    private final Activity activity;
    private final CaptchaInterface captchaInterface;
    private AlertDialog dialog;

    public CaptchaDialogController(Activity activity, CaptchaInterface captchaInterface) {
        this.activity = activity;
        this.captchaInterface = captchaInterface;
    }

    public void triggerNewCaptchaTask(String captchaUrl) {
        captchaInterface.onCaptchaRequired();
        new DownloadCaptchaTask.Builder().setCaptchaUrl(captchaUrl)
                .setOnPostExecuteRunnable(result -> {
                    if (result == null || activity.isFinishing()) {
                        return;
                    }
                    dismiss();
                    final String ick = result.second;
                    ImageView image = new ImageView(activity);
                    image.setImageBitmap(result.first);
                    final EditText input = new EditText(activity);
                    input.setHint(R.string.passport_input_captcha_hint);
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(image);
                    layout.addView(input);
                    dialog = new AlertDialog.Builder(activity).setTitle(R.string.passport_input_captcha_hint)
                            .setView(layout)
                            .setPositiveButton(android.R.string.ok, (DialogInterface d, int which) ->
                                    captchaInterface.tryCaptcha(input.getText().toString(), ick))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setOnDismissListener(d -> captchaInterface.onCaptchaFinished())
                            .show();
                }).build().execute();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
