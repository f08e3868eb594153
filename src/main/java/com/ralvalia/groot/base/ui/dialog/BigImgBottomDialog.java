/*
 * Bottom dialog variant that shows options with the big image item layout and no dividers. It
 * swaps in BigAdapter through createAdapter and returns null from createItemDecoration, a value
 * that setupRecyclerView skips.
 */
package com.ralvalia.groot.base.ui.dialog;

import com.ralvalia.groot.base.ui.R;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;

import java.util.List;

public class BigImgBottomDialog extends BottomDialog {


  @Override
  public SelectAdapter createAdapter(List<Option> options,
      int checkPosition) {
    return new BigAdapter(context, options, checkPosition);
  }

  @Override
  public RecyclerView.ItemDecoration createItemDecoration() {
    return null;
  }

  public static class BigAdapter extends SelectAdapter {

    public BigAdapter(Context context,
        List<Option> list,int checkPosition) {
      super(context,R.layout.item_bottom_dialog_big_img,list,checkPosition);
    }

    @Override
    public void convert(BaseViewHolder helper, Option item) {
      // The checked colour goes to the row whose adapter position equals checkPosition, as in
      // SelectAdapter; unlike SelectAdapter, this adapter sets no gravity on the row.
      helper.setBackgroundColor(R.id.option_layout, ResourceLoader.getColor(context,
          helper.getAdapterPosition() == checkPosition?R.color.bottom_dialog_checked:R.color.bottom_dialog_normal));
      helper.setText(R.id.option_title,item.getTitle());
      // getIconUrl turns null into an empty string, so this test catches both a missing URL and an
      // empty one.
      if (!TextUtils.isEmpty(item.getIconUrl())) {
        helper.setVisible(R.id.option_icon, true);
        ImageLoader.loadUrl(context, item.getIconUrl(),
            helper.getView(R.id.option_icon));
      } else {
        helper.setGone(R.id.option_icon, false);
      }
    }
  }

}
