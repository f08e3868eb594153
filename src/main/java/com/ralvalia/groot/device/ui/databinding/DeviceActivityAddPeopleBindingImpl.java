/*
 * Concrete add-people binding whose one live binding is a single-click listener on the action text
 * that calls submit() on the view model. Construction maps views into six slots, creates the
 * callback with source id 1, and calls invalidateAll, which sets bit 0x2 and requests a rebind.
 * The next executeBindings copies and clears the flags under the lock and, finding 0x2, attaches
 * the listener. Because the click handler reads the current model at tap time, the model can be
 * set before or after the listener is attached.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lannonor.android.tools.databinding.BindingAdapterKt;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.SvTextView;
import com.ralvalia.groot.device.ui.BR;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.generated.callback.OnClickListener;
import com.ralvalia.groot.device.ui.viewmodel.AddPeopleViewModel;

public class DeviceActivityAddPeopleBindingImpl extends DeviceActivityAddPeopleBinding implements OnClickListener.Listener {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  /**
   * Created once in the constructor; 1 is the sourceId passed back to _internalCallbackOnClick.
   */
  public final View.OnClickListener mCallback5;

  public long dirtyFlags = -1;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Values are slot numbers. Slot 1 (the action text) and slot 0 (the root) are not listed here.
    sViewsWithIds.put(R.id.titleBar, 2);
    sViewsWithIds.put(R.id.scrollView, 3);
    sViewsWithIds.put(R.id.recyclerView, 4);
    sViewsWithIds.put(R.id.contentLayout, 5);
  }

  public final RelativeLayout rootLayout;

  public DeviceActivityAddPeopleBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // 6 slots: the root, the action text and the four registered ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes,
        sViewsWithIds));
  }

  public DeviceActivityAddPeopleBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (RyNestedScrollView) bindings[3],
        (RelativeLayout) bindings[5], (RyRecyclerView) bindings[4], (SvTextView) bindings[1],
        (FeatureTitleBar) bindings[2]);
    // initialize components
    this.actionText.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    // The tag is cleared so the root carries no layout tag; setRootTag then stores this binding on
    // it.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    mCallback5 = new OnClickListener(this, 1);
    // initialize
    invalidateAll();
  }

  /**
   * 0x2 is the bit executeBindings() checks before attaching the click listener. setViewModel only sets 0x1.
   */
  @Override
  public void invalidateAll() {
    synchronized (this) {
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
  public void setViewModel(AddPeopleViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized (this) {
      this.dirtyFlags |= 0x1L;
    }
    // Observers of BR.viewModel are notified first. The rebind that follows sees only 0x1 and
    // applies nothing, because the click path reads the model directly.
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    // The flags are copied and cleared under the lock, so bits set while binding runs are kept for
    // the next pass instead of being lost.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // bind views
    if ((dirtyFlags & 0x2L) != 0) {
      // Runs only on a pass that follows invalidateAll, which is the only place 0x2 is set.
      BindingAdapterKt.setOnSingleClick(this.actionText, this.mCallback5);
    }
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
    // The field is read once into a local, so the null check and the call use the same reference.
    AddPeopleViewModel viewModel = this.viewModel;
    boolean viewModelJavaLangObjectNull;

    // A tap with no model set does nothing.
    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {
      viewModel.submit();
    }
  }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false and leaves the state
        // unchanged.
        if (BR.viewModel == variableId) {
            setViewModel((AddPeopleViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
