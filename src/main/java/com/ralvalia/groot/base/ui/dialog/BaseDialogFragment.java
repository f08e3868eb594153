/*
 * Dialog fragment base whose public fields describe the window: size, gravity, enter and exit
 * animation, and whether touches outside cancel it. The setters only store values, and
 * onActivityCreated applies them to the dialog's window, so they must be set before that callback
 * runs. show and dismiss both allow state loss, and onCreate applies a no-title style with the
 * base dialog theme.
 */
package com.ralvalia.groot.base.ui.dialog;

import com.ralvalia.groot.base.ui.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


public class BaseDialogFragment extends DialogFragment {
  /**
   * These defaults give a dialog that is full width, as high as its content, and centred on
   * screen.
   */
  public int width = ViewGroup.LayoutParams.MATCH_PARENT;

  public int height = ViewGroup.LayoutParams.WRAP_CONTENT;

  public int gravity = Gravity.CENTER;

  public int animationStyle = R.style.dialog_animation;

  public boolean cancelOnTouchOutside;

  @Override
  public void dismiss() {
    // Calls on a fragment that was never shown, or is already gone, are ignored; one whose show
    // transaction has not run yet is removed. State loss is allowed, so dismissing after
    // onSaveInstanceState does not throw.
    if (getFragmentManager() != null) {
      super.dismissAllowingStateLoss();
    }
  }

  public void setSize(int w, int h) {
    width = w;
    height = h;
  }

  public void setAnimationStyle(int animationStyle) {
    this.animationStyle = animationStyle;
  }

  public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
    this.cancelOnTouchOutside = cancelOnTouchOutside;
  }

  public void setGravity(int gravity) {
    this.gravity = gravity;
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // The add is committed with commitAllowingStateLoss, so showing the dialog after the host's
    // state has been saved does not throw.
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.add(this, tag);
    transaction.commitAllowingStateLoss();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Dialog dialog = getDialog();
    // getDialog returns null when the fragment shows no dialog, and in that case none of the
    // window settings are applied.
    if (dialog == null) {
      return;
    }
    dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
    // When outside touches do not cancel the dialog, the back key is consumed as well: onKey
    // returns true for it, so back neither cancels nor dismisses the dialog.
    if (!cancelOnTouchOutside) {
      dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          return keyCode == KeyEvent.KEYCODE_BACK;
        }
      });
    }
    Window window = dialog.getWindow();
    if (window == null) {
      return;
    }
    // 设置弹出的动画
    window.setWindowAnimations(animationStyle);
    WindowManager.LayoutParams params = window.getAttributes();
    // Content behind the dialog is dimmed by 0.3 on the 0 to 1 scale.
    params.dimAmount = .3f;
    // 设置弹出的View属性
    params.width = width;
    params.height = height;
    params.gravity = gravity;
    window.setAttributes(params);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.base_dialog);
  }



}
