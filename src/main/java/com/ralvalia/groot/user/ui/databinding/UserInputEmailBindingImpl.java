/*
 * Concrete binding for the email input layout, which has no variables or observed fields. The
 * constructor maps seven views, with the scroll-view root in slot 0 and the six ids of
 * sViewsWithIds in slots 1 to 6. It then hands those views to the base class. After that, the
 * binding cycle only sets and clears dirtyFlags.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.widgets.RyPhoneAndEmailInputView;

public class UserInputEmailBindingImpl extends UserInputEmailBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Each index here decides which array slot the constructor casts; changing one without the
    // matching cast there fails with ClassCastException.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title_bar, 1);
    sViewsWithIds.put(R.id.input_image, 2);
    sViewsWithIds.put(R.id.help_text, 3);
    sViewsWithIds.put(R.id.primary_text, 4);
    sViewsWithIds.put(R.id.input_view, 5);
    sViewsWithIds.put(R.id.secondary_text, 6);
  }

  @NonNull
  public final RyNestedScrollView scrollView;

  /**
   * Non-zero means a pass is pending; the constructor's invalidateAll replaces this starting value
   * with 1.
   */
  public long dirtyFlags = -1L;

  public UserInputEmailBindingImpl(@NonNull DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 7 is the array size: the root plus the six id-mapped views.
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  public UserInputEmailBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (RyPhoneAndEmailInputView) bindings[5],
        (RyImageView) bindings[2], (RyTextView) bindings[4], (FeatureTitleBar) bindings[1],
        (RyTextView) bindings[3], (RyTextView) bindings[6]);

    scrollView = (RyNestedScrollView) bindings[0];
    // Removes the tag the inflated root carried, so that setRootTag can tie the root view to this
    // binding.
    scrollView.setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // With no variables or observed fields, flag 1 only marks the initial pass. executeBindings() clears it,
      // and there is nothing to bind.
      dirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public void executeBindings() {
    // Cleared under the same lock as invalidateAll, so hasPendingBindings reads a consistent
    // value.
    synchronized (this) {
      this.dirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field count is 0, so there is no observed field to react to.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Every variable id is rejected, because the layout declares none.
    return false;
  }
}
