/*
 * Concrete pairing binding whose one live binding makes the secondary text a single-click target
 * that calls markFailed() on the view model. Construction maps four slots (root, secondary text,
 * title bar, primary text), clears the tags on the root and the secondary text, builds callback 1
 * and calls invalidateAll. The executeBindings that follows sees bit 0x2 and attaches the
 * listener. The variable is registered under BR.model, so setVariable and the change notification
 * in setViewModel both use that id.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lannonor.android.tools.databinding.BindingAdapterKt;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRelativeLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.BR;
import com.ralvalia.groot.device.ui.BtPairFailViewModel;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.generated.callback.OnClickListener;

public class DeviceActivityBtPairBindingImpl extends DeviceActivityBtPairBinding implements OnClickListener.Listener {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  /**
   * Created once in the constructor; 1 is the sourceId passed back to _internalCallbackOnClick.
   */
  public final View.OnClickListener mCallback1;

  public long dirtyFlags = -1;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Values are slot numbers. Slot 1 (the secondary text) and slot 0 (the root) are not listed
    // here.
    sViewsWithIds.put(R.id.titleBar, 2);
    sViewsWithIds.put(R.id.primaryText, 3);
  }

  public final RyRelativeLayout rootLayout;

  public DeviceActivityBtPairBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // 4 slots: the root plus three views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes,
        sViewsWithIds));
  }

  public DeviceActivityBtPairBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots go to the parent in its own order: title bar from slot 2, primary text from slot 3,
    // secondary text from slot 1.
    super(bindingComponent, root, 0, (FeatureTitleBar) bindings[2],
        (RyTextView) bindings[3], (RyTextView) bindings[1]);
    // initialize components
    this.rootLayout = (RyRelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.secondaryText.setTag(null);
    setRootTag(root);
    // listeners
    mCallback1 = new OnClickListener(this, 1);
    // initialize
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x2 is the only bit that makes executeBindings() attach the click listener. A later setViewModel sets
      // only 0x1.
      this.dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (this.dirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object variable,
      int fieldId) {
    return false;
  }

  @Override
  public void setViewModel(BtPairFailViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized (this) {
      this.dirtyFlags |= 0x1L;
    }
    // Notifies under BR.model, the same id setVariable accepts.
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Takes a snapshot of the flags and clears them under the lock, so a concurrent invalidateAll
    // is kept for the next pass.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // bind views
    if ((dirtyFlags & 0x2L) != 0) {
      // Attaches the click listener only on a pass after invalidateAll.
      BindingAdapterKt.setOnSingleClick(this.secondaryText, this.mCallback1);
    }
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
    // The field is read once into a local, so the null check and the call use the same reference.
    BtPairFailViewModel viewModel = this.viewModel;
    boolean viewModelJavaLangObjectNull;

    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {
      viewModel.markFailed();
    }
  }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // For example, setVariable(BR.model, vm) calls setViewModel; any other id returns false.
        if (BR.model == variableId) {
            setViewModel((BtPairFailViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
