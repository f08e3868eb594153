/*
 * Binds Area items to a country row or a region row chosen by type code. Country rows get extra
 * handling. The row at position 0 gets a "current country" suffix, or is hidden when its name is
 * empty. A CountryArea row is coloured by whether it is selected.
 */
package com.ralvalia.groot.user.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.user.model.entity.Area;
import com.ralvalia.groot.user.model.entity.CountryArea;
import com.ralvalia.groot.user.ui.R;

import java.util.List;

public class CountryAdapter extends BaseMultiItemQuickAdapter<Area, BaseViewHolder> {
    public CountryAdapter(List<Area> data) {
        this(data, null);
    }

    public CountryAdapter(List<Area> data, String lastCountry) {
        super(data);
        addItemType(Area.Type.COUNTRY.typeCode, R.layout.item_country);
        addItemType(Area.Type.REGION.typeCode, R.layout.item_region);
    }

    @Override
    public void convert(BaseViewHolder helper, Area item) {
        // These lookups run for every item type, region rows included.
        TextView tv = helper.getView(R.id.country_name);
        View view = helper.getView(R.id.country_divider);
        String name = item.name();
        if (item.type() == Area.Type.COUNTRY) {
            // Visibility is reset on each bind because views are recycled, and a row hidden at
            // position 0 may be reused elsewhere.
            tv.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            // Position 0 is treated as the current-country row.
            if (helper.getBindingAdapterPosition() == 0) {
                if (!TextUtils.isEmpty(name)) {
                    name += " (" + ResourceLoader.getString(tv.getContext(), R.string.current_country) + ")";
                } else {
                    tv.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }
            }
            if (item instanceof CountryArea) {
                if (((CountryArea) item).isSelected()) {
                    // The selected row uses the highlight colour and all others grey; both
                    // branches set a colour so recycled rows do not keep a stale one.
                    tv.setTextColor(0xff33c9ff);
                } else {
                    tv.setTextColor(0xffaaaaaa);
                }
            }
        }
        tv.setText(name);
    }
}
