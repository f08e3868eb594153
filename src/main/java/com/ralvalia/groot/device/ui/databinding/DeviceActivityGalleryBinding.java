/*
 * Typed binding for the gallery layout. It holds direct references to a watch band view, a
 * progress bar, three recycler views, text and image views, three feature items, a title bar and a
 * divider, along with a GalleryViewModel variable. Callers create it through the static inflate
 * methods, which inflate R.layout.device_activity_gallery and cast the result to this type. The
 * constructor takes layoutSecond, layoutThird, textSecond, textFifth and maskLayerView but does
 * not store them, so those views can only be reached through the view tree.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyLinearLayout;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyRelativeLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.GalleryViewModel;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.view.WtsWatchBandView;

public abstract class DeviceActivityGalleryBinding extends ViewDataBinding {

  public final ProgressBar progressBar;

  public final RyRecyclerView recyclerView;

  public final RyRelativeLayout contentLayout;

  /**
   * Holds the constructor's textFirst argument.
   */
  public final RyTextView nameText;

  public final RyTextView descriptionText;

  public final RyImageView imageView;

  public final RyRecyclerView listRecyclerView;

  public final RyRecyclerView gridRecyclerView;

  public final FeatureItemView firstItemView;

  public final FeatureItemView secondItemView;

  public final FeatureItemView thirdItemView;

  public final FeatureTitleBar titleBar;

  /**
   * Holds the constructor's divider argument.
   */
  public final View dividerView;

  public final WtsWatchBandView watchBandView;

  /**
   * Null until setViewModel assigns it.
   */
  public GalleryViewModel viewModel;

  /**
   * Arguments are matched by position only. Swapping two parameters of the same type, such as
   * listRecyclerView and gridRecyclerView, would still compile but would store each view in the
   * other's field.
   */
  public DeviceActivityGalleryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, WtsWatchBandView wtsWatchBandView, ProgressBar progressBar,
      RyRecyclerView recyclerView, RyRelativeLayout contentLayout,
      RyRelativeLayout layoutSecond, RyLinearLayout layoutThird, RyTextView textFirst,
      RyTextView textSecond, RyTextView descriptionText, RyImageView imageView,
      RyTextView textFifth, RyRecyclerView listRecyclerView, RyRecyclerView gridRecyclerView,
      FeatureItemView firstItemView, FeatureItemView secondItemView, FeatureItemView thirdItemView,
      FeatureTitleBar titleBar, MaskLayerView maskLayerView, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.watchBandView = wtsWatchBandView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.contentLayout = contentLayout;
    this.nameText = textFirst;
    this.descriptionText = descriptionText;
    this.imageView = imageView;
    this.listRecyclerView = listRecyclerView;
    this.gridRecyclerView = gridRecyclerView;
    this.firstItemView = firstItemView;
    this.secondItemView = secondItemView;
    this.thirdItemView = thirdItemView;
    this.titleBar = titleBar;
    this.dividerView = divider;
  }

  public static DeviceActivityGalleryBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates using DataBindingUtil's default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeviceActivityGalleryBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast relies on this layout producing this binding type.
    return (DeviceActivityGalleryBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.device_activity_gallery, root, attachToRoot, component);
  }

  /**
   * Implementations are expected to store the model and schedule a rebind.
   */
  public abstract void setViewModel(GalleryViewModel viewModel);
}
