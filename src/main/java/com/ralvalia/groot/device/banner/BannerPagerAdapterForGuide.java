/*
 * PagerAdapter that inflates one guide page per position from a list of ItemSample entries and
 * adds it to the pager's container. When looping is on and there are two or more items, it reports
 * Integer.MAX_VALUE pages and folds each position back onto the list with modulo, so the pager can
 * keep moving forward. getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the
 * pager destroy and re-create every page. setItems and setLoop only store their values; the caller
 * must notify the pager itself.
 */
package com.ralvalia.groot.device.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.R;

import java.util.List;

public class BannerPagerAdapterForGuide extends PagerAdapter {

    /**
     * Content for one page; the int fields are resource ids, and a 0 in imageResId or badgeResId
     * means that image is left as the layout defines it.
     */
    public static class ItemSample {
        public String title;
        public String subtitle;
        public String description;
        public int iconResId;
        public int imageResId;
        public int bottomResId;
        public int badgeResId;
        public int leftButtonResId;
        public int rightButtonResId;
    }

    public List<ItemSample> items;
    public boolean loop;
    public Context context;

    public BannerPagerAdapterForGuide(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (items == null || items.size() == 0) {
            return 0;
        }
        if (loop) {
            if (items.size() > 1) {
                return Integer.MAX_VALUE;
            } else {
                return 1;
            }
        } else {
            return items.size();
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setItems(List<ItemSample> items) {
        this.items = items;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent, so the root's layout params from XML are not applied; the view
        // is attached to the container further down.
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner_guide, null);
        RyTextView textTitle = view.findViewById(R.id.tv_title);
        RyTextView textSubTitle = view.findViewById(R.id.tv_subtitle);
        RyTextView textDescription = view.findViewById(R.id.tv_description);
        RyImageView ivIcon = view.findViewById(R.id.iv_icon);
        RyImageView ivSample = view.findViewById(R.id.iv_sample);
        RyImageView ivBadge = view.findViewById(R.id.iv_badge);
        RyImageView ivBottom = view.findViewById(R.id.iv_bottom);
        RyImageView ivLeftButton = view.findViewById(R.id.iv_left_button);
        RyImageView ivRightButton = view.findViewById(R.id.iv_right_button);
        // Modulo maps looped positions onto the list; for example, position 7 with 3 items shows
        // item 1.
        ItemSample item = items.get(position % items.size());
        textTitle.setText(item.title);
        textSubTitle.setText(item.subtitle);
        textDescription.setText(item.description);
        ivIcon.setImageResource(item.iconResId);
        // Only imageResId and badgeResId are skipped when 0, and the sample image loads through
        // ImageLoader rather than directly.
        if(item.imageResId != 0){
            ImageLoader.loadImageRes(context,item.imageResId,ivSample);
        }
        if(item.badgeResId != 0){
            ivBadge.setImageResource(item.badgeResId);
        }
        ivBottom.setImageResource(item.bottomResId);
        ivLeftButton.setImageResource(item.leftButtonResId);
        ivRightButton.setImageResource(item.rightButtonResId);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as changed makes a data refresh rebuild all visible pages.
        return POSITION_NONE;
    }
}
