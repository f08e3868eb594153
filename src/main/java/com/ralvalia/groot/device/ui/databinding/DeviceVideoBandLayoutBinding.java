/*
 * Base binding for the video band screen. It holds typed references to the watch band view,
 * images, texts, a progress bar, three recycler views, the title bar and a content view, plus the
 * VideoBandViewModel field that subclasses fill through setViewModel. Both inflate overloads go
 * through ViewDataBinding.inflateInternal, which creates the concrete subclass for the layout.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyLinearLayout;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyRelativeLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.VideoBandViewModel;
import com.ralvalia.groot.device.view.WatchBandView;

public abstract class DeviceVideoBandLayoutBinding extends ViewDataBinding {
  @NonNull
  public final WatchBandView watchBandView;

  @NonNull
  public final RyImageView imageView1;

  @NonNull
  public final View contentView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FeatureTitleBar titleBar;

  @NonNull
  public final RyTextView textView1;

  @NonNull
  public final RyImageView imageView2;

  @NonNull
  public final RyTextView textView2;

  @NonNull
  public final RyRecyclerView recyclerView1;

  @NonNull
  public final RyRecyclerView recyclerView2;

  @NonNull
  public final RyRecyclerView recyclerView3;

  /**
   * Set by the subclass's setViewModel; null until then.
   */
  public VideoBandViewModel mViewModel;

  /**
   * The constructor receives more views than it stores. The mask layer, band search layout, custom
   * recycler layout, download firmware text and change band text are not kept as fields.
   */
  public DeviceVideoBandLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WatchBandView watchBandView, RyImageView imageView1, ProgressBar progressBar,
      RyRecyclerView recyclerView1, RyRelativeLayout bandSearchLayout,
      RyLinearLayout customRecyclerLayout, RyTextView bandSearch, RyTextView downloadFirmware,
      RyTextView textView2, RyImageView imageView2, RyTextView changeBand,
      RyRecyclerView recyclerView2, RyRecyclerView recyclerView3, FeatureTitleBar titleBar,
      MaskLayerView maskLayer, View contentView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.watchBandView = watchBandView;
    this.imageView1 = imageView1;
    this.progressBar = progressBar;
    this.recyclerView1 = recyclerView1;
    // textView1 holds the view passed as bandSearch, not a parameter named textView1.
    this.textView1 = bandSearch;
    this.textView2 = textView2;
    this.imageView2 = imageView2;
    this.recyclerView2 = recyclerView2;
    this.recyclerView3 = recyclerView3;
    this.titleBar = titleBar;
    this.contentView = contentView;
  }

  /**
   * Implemented by the subclass, which records the model in mViewModel.
   */
  public abstract void setViewModel(@Nullable VideoBandViewModel viewModel);

  @NonNull
  public static DeviceVideoBandLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component from DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DeviceVideoBandLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding, attaching to root only when
    // attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.device_video_band_layout, root, attachToRoot, component);
  }
}
