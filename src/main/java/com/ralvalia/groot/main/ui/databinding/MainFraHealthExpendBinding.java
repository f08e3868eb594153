/*
 * Declares the binding for an expend screen. It holds references to the chart, buttons, progress
 * bars, texts and separators of layout R.layout.m along with a HealthExpendViewModel, and leaves
 * binding that model to a subclass through setViewModel. The inflate methods create the views and
 * return them cast to this type.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.viewmodel.HealthExpendViewModel;
import com.ralvalia.groot.main.widgets.chart.ExpendChart;

public abstract class MainFraHealthExpendBinding extends ViewDataBinding {

  /**
   * The currently bound model. The subclass's setViewModel sets it, and it is read during rebinds
   * and click handling.
   */
  public HealthExpendViewModel mViewModel;

  public final ProgressBar progressBar;

  public final ExpendChart expendChart;

  public final RyImageView prevButton;

  public final RyImageView nextButton;

  public final ProgressBar secondProgressBar;

  public final RyTextView labelText;

  public final RyTextView averageCalorieText;

  public final RyTextView averageKcalText;

  public final RyTextView totalNum;

  public final RyTextView totalUnit;

  public final RyTextView valueNum;

  public final RyTextView totalKcalText;

  public final View topSep;

  public final View bottomSep;

  /**
   * _localFieldCount is the number of observed slots the subclass uses; the implementation in this
   * package passes 2.
   */
  public MainFraHealthExpendBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar, ExpendChart expendChart, RyImageView prevButton,
      RyImageView nextButton, RyImageView filterButton, RyImageView goalButton,
      ProgressBar secondProgressBar, RyTextView labelText, RyTextView averageCalorieText,
      RyTextView hintText, RyTextView averageKcalText, RyTextView totalNum, RyTextView dateText,
      RyTextView totalUnit, RyTextView valueNum, RyTextView totalKcalText,
      View topSep, View bottomSep) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.expendChart = expendChart;
    this.prevButton = prevButton;
    this.nextButton = nextButton;
    this.secondProgressBar = secondProgressBar;
    this.labelText = labelText;
    this.averageCalorieText = averageCalorieText;
    this.averageKcalText = averageKcalText;
    this.totalNum = totalNum;
    this.totalUnit = totalUnit;
    this.valueNum = valueNum;
    this.totalKcalText = totalKcalText;
    this.topSep = topSep;
    this.bottomSep = bottomSep;
  }

  public static MainFraHealthExpendBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainFraHealthExpendBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates R.layout.m into root, attaching it only when attachToRoot is true.
    // The cast relies on that layout producing this binding type.
    return (MainFraHealthExpendBinding) ViewDataBinding.inflateInternal(inflater, R.layout.m, root, attachToRoot, component);
  }

  public abstract void setViewModel(HealthExpendViewModel viewModel);
}
