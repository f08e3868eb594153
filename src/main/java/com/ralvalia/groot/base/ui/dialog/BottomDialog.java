/*
 * Bottom sheet fragment that lists Option rows and reports which one was tapped. Builder creates
 * the dialog subclass by reflection and puts the options and the checked position into its
 * arguments. onCreate reads them back into the options list, and onCreateView inflates the layout
 * and calls setupRecyclerView, which takes its adapter and divider from the overridable
 * createAdapter and createItemDecoration. onStart caps the sheet at getMaxHeight once the list has
 * been laid out. Tapping a row dismisses the dialog and passes that row's position to the
 * callback.
 */
package com.ralvalia.groot.base.ui.dialog;

import com.ralvalia.groot.base.ui.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.RyLinearLayout;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class BottomDialog extends BottomSheetDialogFragment {
  /**
   * The list is final: onCreate replaces its contents rather than the reference, and
   * setupRecyclerView passes it to createAdapter.
   */
  public final ArrayList<Option> options = new ArrayList<>();

  /**
   * This stays 0 unless the arguments carry "checkPosition", so without that key the first row
   * shows the checked colour.
   */
  public int checkPosition;

  public Callback callback;

  public RyRecyclerView recyclerView;

  public View contentView;

  /**
   * Set in onCreate from getContext and used by the adapter and divider factories, so
   * setupRecyclerView depends on onCreate having run first.
   */
  public Context context;

  public SelectAdapter createAdapter(List<Option> options,int checkPosition) {
    return new SelectAdapter(context,R.layout.item_bottom_dialog,options,checkPosition);
  }

  public RecyclerView.ItemDecoration createItemDecoration() {
    return new HorizontalDividerItemDecoration.Builder(context)
        .color(ResourceLoader.getAttrColor(context,R.attr.divider_color))
        .sizeResId(R.dimen.divider_height)
        .marginResId(R.dimen.divider_margin, R.dimen.divider_margin)
        .build();
  }

  public int getMaxHeight() {
    // For example, a display 2000 pixels high gives 1700; the cast drops any fraction.
    return (int) (getResources().getDisplayMetrics().heightPixels * 0.85);
  }

  public static class Option implements Parcelable {
    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
      @Override
      public Option createFromParcel(Parcel parcel) {
        return new Option(parcel);
      }

      @Override
      public Option[] newArray(int i) {
        return new Option[i];
      }
    };

    public int key;
    public String title;
    public String iconUrl;

    public Option(int key, String title, String iconUrl) {
      this.key = key;
      this.title = title;
      this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
      // Never returns null: a null URL comes back as an empty string.
      if (this.iconUrl==null){
        return "";
      }
      return iconUrl;
    }

    public int getKey() {
      return key;
    }

    public String getTitle() {
      if (title==null){
        return "";
      }
      return title;
    }

    /**
     * Reads key, title and iconUrl in the same order that writeToParcel writes them, and the two
     * must stay in step.
     */
    public Option(Parcel parcel) {
      this.key = parcel.readInt();
      this.title = parcel.readString();
      this.iconUrl = parcel.readString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeInt(this.key);
      parcel.writeString(this.title);
      parcel.writeString(this.iconUrl);
    }
  }

  public final void setupRecyclerView(View contentView) {
    recyclerView = contentView.findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    // createAdapter can be overridden, as BigImgBottomDialog does; the checked position is fixed
    // into the adapter at this point.
    BaseQuickAdapter adapter = createAdapter(options,checkPosition);
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (adapter1, view1, position) -> {
      // The dialog is dismissed before the callback runs, and the callback receives the adapter
      // position, an index into options.
      dismiss();
      if (callback != null) {
        callback.onSelected(position);
      }
    });
    RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
    // A null decoration, such as BigImgBottomDialog returns, means no divider is added.
    if (itemDecoration!=null) {
      recyclerView.addItemDecoration(itemDecoration);
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
    Bundle arguments = getArguments();
    // Missing arguments or keys leave the defaults, an empty options list and checkPosition 0; a
    // null list stored under "options" also leaves the current contents as they are.
    if (null != arguments) {
      if (arguments.containsKey("options")) {
        ArrayList<Option> inputOptions = arguments.getParcelableArrayList("options");
        if (null != inputOptions) {
          options.clear();
          options.addAll(inputOptions);
        }
      }
      if (arguments.containsKey("checkPosition")) {
        checkPosition = arguments.getInt("checkPosition");
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView= inflater.inflate(R.layout.layout_bottom_dialog, container, false);
    setupRecyclerView(contentView);
    return contentView;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Posting delays the work until after the pending layout pass, so recyclerView.getHeight
    // returns the measured list height and the content view already has its parent in the sheet.
    contentView.post(new Runnable() {
      public void run() {
        // The casts expect the content's parent to carry CoordinatorLayout params holding a
        // BottomSheetBehavior; a different hierarchy throws ClassCastException here.
        View parentView = (View)contentView.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)parentView.getLayoutParams();
        //获取到bottomSheetBehavior
        BottomSheetBehavior behavior = (BottomSheetBehavior)params.getBehavior();
        // The sheet container is looked up by the Material library's design_bottom_sheet ID; if it
        // is absent, a long list changes only the peek height and a short list changes nothing.
        FrameLayout bottomSheet = (FrameLayout)((BottomSheetDialog)getDialog()).getDelegate().findViewById(R.id.design_bottom_sheet);
        int maxHeight = getMaxHeight();
        // With maxHeight 1700, a list measured at 1800 sets both the peek height and the sheet
        // height to 1700, so the list scrolls inside the sheet; a list of 900 leaves the sheet at
        // wrap content.
        if (recyclerView.getHeight() >= maxHeight) {
          //内容超过最大高度时，限制为最大高度，列表可滑动
          behavior.setPeekHeight(maxHeight);
          if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)bottomSheet.getLayoutParams();
            layoutParams.height = maxHeight;
            bottomSheet.setLayoutParams(layoutParams);
          }
        } else {
          //内容不足最大高度时，高度自适应
          if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomSheet.setLayoutParams(layoutParams);
          }
        }
        // Makes the sheet container's background transparent, so only the content view draws a
        // background.
        parentView.setBackgroundColor(Color.TRANSPARENT);
      }
    });
  }

  public static class SelectAdapter extends BaseQuickAdapter<Option, BaseViewHolder> {
    public Context context;
    /**
     * In convert, this is compared with getAdapterPosition to choose between the checked and the
     * normal background colour.
     */
    public int checkPosition;

    public SelectAdapter(Context context,int layoutResId, List<Option> data,int checkPosition) {
      super(layoutResId, data);
      this.context = context;
      this.checkPosition = checkPosition;
    }

    @Override
    public void convert(BaseViewHolder helper, Option item) {
      helper.setText(R.id.option_title,item.getTitle());
      helper.setBackgroundColor(R.id.option_layout, ResourceLoader.getColor(context,
          helper.getAdapterPosition() == checkPosition?R.color.bottom_dialog_checked:R.color.bottom_dialog_normal));
      if (!TextUtils.isEmpty(item.getIconUrl())) {
        helper.setVisible(R.id.option_icon, true);
        ImageLoader.loadUrl(context, item.getIconUrl(),
            helper.getView(R.id.option_icon));
      } else {
        helper.setGone(R.id.option_icon, false);
      }
      RyLinearLayout view = helper.getView(R.id.option_layout);
      // Rows in this adapter have their content vertically centred; BigAdapter does not set this.
      view.setGravity(Gravity.CENTER_VERTICAL);
    }
  }

  public static class Builder {
    public ArrayList<Option> options;

    public int checkPosition;

    public Callback callback;

    public Builder setCheckPosition(int checkPosition) {
      this.checkPosition = checkPosition;
      return this;
    }

    public Builder setOptions(ArrayList<Option> options) {
      this.options = options;
      return this;
    }

    public Builder setCallback(Callback callback) {
      this.callback = callback;
      return this;
    }

    /**
     * The subclass is created through its no-argument constructor by reflection; if that fails,
     * the stack trace is printed and the caller receives null.
     */
    public <T extends BottomDialog> BottomDialog build(Class<T> clazz) {
      BottomDialog dialog = null;
      try {
        dialog = clazz.newInstance();
        Bundle bundle = new Bundle();
        // A null options list is stored as null, and onCreate then keeps its empty default list.
        bundle.putParcelableArrayList("options", options);
        bundle.putInt("checkPosition", checkPosition);
        dialog.setArguments(bundle);
        // The callback is set on the field, not in the bundle, so it is not among the arguments
        // that onCreate reads.
        dialog.callback = callback;
      } catch (IllegalAccessException | java.lang.InstantiationException e) {
        e.printStackTrace();
      }
      return dialog;
    }
  }

  /**
   * Receives the tapped row's position, which indexes the options given to the builder.
   */
  public interface Callback {
    void onSelected(int position);
  }
}
