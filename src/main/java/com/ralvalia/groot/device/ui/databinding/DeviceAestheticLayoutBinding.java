/*
 * Gives screen code typed handles to the views of the device_aesthetic_layout layout and holds one
 * AestheticViewModel variable. inflate passes the layout resource to the data binding runtime,
 * which builds DeviceAestheticLayoutBindingImpl. That constructor resolves each view and hands it
 * to the constructor here. The view fields are final and set once, while mViewModel changes
 * through setViewModel. Apart from a click on colorImage that the subclass forwards to the view
 * model, screen code drives the lists, preview and progress views itself through these fields.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyLinearLayout;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyRelativeLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.AestheticViewModel;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.view.WatchBandView;

public abstract class DeviceAestheticLayoutBinding extends ViewDataBinding {
  /**
   * Stays null until setViewModel runs. The subclass reads it when colorImage is tapped, so a
   * replaced model receives later taps.
   */
  public AestheticViewModel mViewModel;

  public final WatchBandView bandTypeLayout;

  public final ProgressBar progressBar;

  public final RyRecyclerView colorStyleList;

  public final RyTextView percentText;

  public final RyRelativeLayout previewScaleLayout;

  public final RyTextView textPrompt;

  public final RyImageView colorImage;

  public final RyRecyclerView previewDialRecycler;

  public final RyRecyclerView previewItemRecycler;

  public final RyRecyclerView imageStyleList;

  public final FeatureTitleBar titleBar;

  public final View lineView;

  public final MaskLayerView maskLayer;

  /**
   * Takes every mapped view but keeps only some. changePercentLayout, clockScaleLayout,
   * colorNameText, previewModeText and settingText are accepted and not stored.
   * Parameter order must match the casts in the subclass constructor, or views land in the wrong
   * fields.
   */
  public DeviceAestheticLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, WatchBandView bandTypeLayout, ProgressBar progressBar,
      RyRecyclerView colorStyleList, RyRelativeLayout changePercentLayout,
      RyLinearLayout clockScaleLayout, RyTextView percentText, RyTextView colorNameText,
      RyTextView previewModeText, RyRelativeLayout previewScaleLayout, RyTextView textPrompt,
      RyImageView colorImage, RyTextView settingText, RyRecyclerView previewDialRecycler,
      RyRecyclerView previewItemRecycler, RyRecyclerView imageStyleList, FeatureTitleBar titleBar,
      MaskLayerView maskLayer, View lineView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bandTypeLayout = bandTypeLayout;
    this.progressBar = progressBar;
    this.colorStyleList = colorStyleList;
    this.percentText = percentText;
    this.previewScaleLayout = previewScaleLayout;
    this.textPrompt = textPrompt;
    this.colorImage = colorImage;
    this.previewDialRecycler = previewDialRecycler;
    this.previewItemRecycler = previewItemRecycler;
    this.imageStyleList = imageStyleList;
    this.titleBar = titleBar;
    this.lineView = lineView;
    this.maskLayer = maskLayer;
  }

  /**
   * Uses the app-wide default binding component, so this is the usual entry point. With
   * attachToRoot true, the inflated tree is added to root.
   */
  public static DeviceAestheticLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates device_aesthetic_layout through the data binding runtime with the given component and
   * casts the result to this type.
   */
  @Deprecated
  public static DeviceAestheticLayoutBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (DeviceAestheticLayoutBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.device_aesthetic_layout, root, attachToRoot, component);
  }

  /**
   * The subclass implements this to store the model, set its dirty bit and schedule a rebind.
   */
  public abstract void setViewModel(AestheticViewModel viewModel);
}
