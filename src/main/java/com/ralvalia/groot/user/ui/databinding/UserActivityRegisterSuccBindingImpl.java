/*
 * Concrete binding for the register-success screen. It observes the view model's registered
 * LiveData, hides both texts once that event's content is true, and forwards clicks on them to the
 * view model. Each change sets a bit in dirtyFlags: 1 for a LiveData change, 2 for a new view
 * model, 4 for a full invalidate. requestRebind then schedules executeBindings, which snapshots
 * and clears the bits before touching views. The click listeners are OnClickListener callbacks
 * carrying a source id, which _internalCallbackOnClick switches on.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.lannonor.android.tools.databinding.BindingAdapterKt;
import com.ralvalia.groot.base.ui.widgets.RyConstaintLayout;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.model.RegisterSuccessViewModel;
import com.ralvalia.groot.user.ui.BR;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.generated.callback.OnClickListener;
import com.ralvalia.lib.common.Event;

public class UserActivityRegisterSuccBindingImpl extends UserActivityRegisterSuccBinding implements
    OnClickListener.Listener {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The image is the only view looked up by id, in slot 3; the constructor reads the root from
    // slot 0, secondaryText from slot 1 and primaryText from slot 2.
    sViewsWithIds.put(R.id.success_image, 3);
  }

  @NonNull
  public final RyConstaintLayout rootLayout;
  public final View.OnClickListener firstClickListener;
  public final View.OnClickListener secondClickListener;
  /**
   * Non-zero means a pass is pending; the constructor's invalidateAll replaces this starting value
   * with 4.
   */
  public long dirtyFlags = -1L;

  public UserActivityRegisterSuccBindingImpl(DataBindingComponent _bindingComponent,
      @NonNull View root) {
    this(_bindingComponent, root,
        ViewDataBinding.mapBindings(_bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public UserActivityRegisterSuccBindingImpl(DataBindingComponent _bindingComponent, View root,
      Object[] _bindings) {
    // A local field count of 1 reserves observed-field slot 0, which executeBindings fills with
    // the registered LiveData.
    super(_bindingComponent, root, 1, (RyImageView) _bindings[3], (RyTextView) _bindings[2],
        (RyTextView) _bindings[1]);

    rootLayout = (RyConstaintLayout) _bindings[0];
    rootLayout.setTag(null);
    primaryText.setTag(null);
    secondaryText.setTag(null);

    setRootTag(root);
    // Source ids 1 and 2 pick the branch in _internalCallbackOnClick. Both listeners exist before
    // invalidateAll runs, so no binding pass can see them null.
    secondClickListener = new OnClickListener(this, 2);
    firstClickListener = new OnClickListener(this, 1);

    invalidateAll();
  }

  @Override
  public void setViewModel(@Nullable RegisterSuccessViewModel viewModel) {
    // Stored before the flag is set, so the pass that follows reads the new model.
    this.viewModel = viewModel;
    synchronized (this) {
      // Bit 2 only re-runs the visibility block in executeBindings(); the click listeners stay as attached on
      // the first pass.
      dirtyFlags |= 2L;
    }
    // Notifies listeners of this binding that viewModel changed, then schedules the pass that
    // applies it.
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 4 is the only trigger for attaching click listeners. It also falls inside the mask 7,
      // so a full invalidate recomputes visibility as well.
      dirtyFlags = 4L;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      // Slot 0 is the registered LiveData tracked by updateLiveDataRegistration(0, ...) in
      // executeBindings; no other slot exists here.
      case 0: {
        return onChangeLiveData((LiveData<Event<Boolean>>) object, fieldId);
      }
    }
    return false;
  }

  public final boolean onChangeLiveData(LiveData<Event<Boolean>> LiveData, int fieldId) {
    // Only a whole-object change (BR._all) counts. Bit 1 makes the next pass recompute visibility,
    // and returning true asks the base class to rebind.
    if (fieldId == BR._all) {
      synchronized (this) {
        dirtyFlags |= 1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
    switch (sourceId) {
      case 1: {
        // Each branch re-reads this.viewModel into a local and null-checks it, so a click with no
        // view model set does nothing.
        boolean peak = (viewModel != null) ? ((boolean) true) : ((boolean) false);

        if (peak) {
          RegisterSuccessViewModel viewModel = this.viewModel;
          if (viewModel != null) {
            viewModel.fireNextStep();
          }
        }
        break;
      }
      // Source id 2 belongs to the listener attached to primaryText, so tapping the primary text
      // calls fireSuccess.
      case 2: {
        boolean peak = (viewModel != null) ? ((boolean) true) : ((boolean) false);

        if (peak) {
          RegisterSuccessViewModel viewModel = this.viewModel;
          if (viewModel != null) {
            viewModel.fireSuccess();
          }
        }
        break;
      }
    }
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    // Copies and clears the flags in one locked step. Changes arriving during this pass then set
    // fresh bits and cause another pass instead of being lost.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    }

    RegisterSuccessViewModel viewModel = this.viewModel;

    int visibility = 0;
    LiveData<Event<Boolean>> registered = null;
    Event<Boolean> registeredEvent = null;

    // Mask 7 covers bits 1, 2 and 4. For example, after only setViewModel the flags are 2, and 2 &
    // 7 = 2, so this block runs while the click block below (bit 4) is skipped.
    if ((dirtyFlags & 7L) != 0L) {

      if (viewModel != null) {
        registered = viewModel.getRegistered();
      }
      // Called even when registered is null, so a null view model, or one returning null, replaces
      // the old LiveData in slot 0.
      updateLiveDataRegistration(0, registered);

      if (registered != null) {
        registeredEvent = registered.getValue();
      }

      // safeUnbox turns a null Boolean into false, so a missing model, LiveData, value or content
      // all leave the texts visible.
      boolean done = ViewDataBinding.safeUnbox(
          registeredEvent != null ? registeredEvent.getContent() : null);

      if (done) {
        // These bits change only the local copy; the field itself was already cleared above.
        dirtyFlags |= 0x10L;
      } else {
        dirtyFlags |= 0x8L;
      }
      // both text views are hidden when the event content is true
      visibility = done ? View.GONE : View.VISIBLE;
    }
    // Same mask as the block above, so visibility is applied exactly when it was recomputed.
    if ((dirtyFlags & 7L) != 0L) {
      this.primaryText.setVisibility(visibility);
      this.secondaryText.setVisibility(visibility);
    }

    // Runs on the pass after the constructor's invalidateAll. primaryText gets the source-id-2
    // listener and secondaryText gets source id 1 (fireNextStep).
    if ((dirtyFlags & 4L) != 0) {

      BindingAdapterKt.setOnSingleClick(primaryText, secondClickListener);
      BindingAdapterKt.setOnSingleClick(secondaryText, firstClickListener);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true only for BR.viewModel, so the caller can tell the variable was accepted.
    if (BR.viewModel == variableId) {
      setViewModel((RegisterSuccessViewModel) variable);
      return true;
    }
    return false;
  }
}
