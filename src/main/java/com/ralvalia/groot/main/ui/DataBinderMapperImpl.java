/*
 * Maps this module's layout resource ids to their generated data binding classes for the Android
 * data binding library. INTERNAL_LAYOUT_ID_LOOKUP turns a resource id into a small local constant.
 * getDataBinder switches on that constant and checks the root view's tag before building the
 * matching binding, and getLayoutId goes the other way, from tag string to resource id.
 * collectDependencies lists the mappers of other modules, and InnerBrLookup names the bindable
 * property ids. A layout this mapper does not know gives null; a known layout with a missing or
 * wrong tag throws.
 */
package com.ralvalia.groot.main.ui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * The local constants start at 1 because SparseIntArray.get returns 0 for an absent key, and
     * getDataBinder reads 0 as a layout this module does not handle.
     */
    private static final int LAYOUT_MAINEDITCARD = 1;
    private static final int LAYOUT_MAINFRADATA = 2;
    private static final int LAYOUT_MAINFRADATAHEADER = 3;
    private static final int LAYOUT_MAINFRAHEALTHEXPEND = 4;
    private static final int LAYOUT_MAINITEMBLOOD = 5;
    private static final int LAYOUT_MAINITEMCALORIE = 6;
    private static final int LAYOUT_MAINITEMENERGY = 7;
    private static final int LAYOUT_MAINITEMFOOTVIEW = 8;
    private static final int LAYOUT_MAINITEMPRESSURE = 9;
    private static final int LAYOUT_MAINITEMRATE = 10;
    private static final int LAYOUT_MAINITEMSLEEP = 11;
    private static final int LAYOUT_MAINITEMSTEP = 12;
    private static final int LAYOUT_MAINNOTADDITEM = 13;
    private static final int LAYOUT_MAINSHOWADDITEM = 14;

    /**
     * The initial capacity of 18 matches the 18 entries put in the static block.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

    static {
        // Each full layout name maps to its own constant, so the switch below needs only one case
        // per binding class.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_edit_card, LAYOUT_MAINEDITCARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_fra_data, LAYOUT_MAINFRADATA);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_fra_data_header, LAYOUT_MAINFRADATAHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_fra_health_expend, LAYOUT_MAINFRAHEALTHEXPEND);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_item_blood, LAYOUT_MAINITEMBLOOD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_item_calorie, LAYOUT_MAINITEMCALORIE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_item_energy, LAYOUT_MAINITEMENERGY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_item_footview, LAYOUT_MAINITEMFOOTVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_item_pressure, LAYOUT_MAINITEMPRESSURE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_item_rate, LAYOUT_MAINITEMRATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_item_sleep, LAYOUT_MAINITEMSLEEP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_item_step, LAYOUT_MAINITEMSTEP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_not_add_item, LAYOUT_MAINNOTADDITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_show_add_item, LAYOUT_MAINSHOWADDITEM);
        // The short names the bindings and fragments inflate the same layouts under.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.i, LAYOUT_MAINEDITCARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.k, LAYOUT_MAINFRADATA);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.l, LAYOUT_MAINFRADATAHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.m, LAYOUT_MAINFRAHEALTHEXPEND);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Mappers of the base data binding adapters and of two other modules, consulted by the
        // data binding library for layouts and property ids not handled here. The capacity of 3
        // matches the three added.
        ArrayList<DataBinderMapper> result = new ArrayList<>(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.ralvalia.groot.base.ui.DataBinderMapperImpl());
        result.add(new com.ralvalia.groot.global.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: R.layout.k yields LAYOUT_MAINFRADATA (2), which then requires the tag
        // "layout/main_fra_data_0". An id absent from the lookup yields 0 and falls through to
        // null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout with no tag is an error rather than null, because the view cannot be
            // matched to a binding class without it.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }

            // Each case accepts only the "_0" tag of its full layout name. Any other tag throws an
            // IllegalArgumentException naming the value received, so a view with the right layout
            // id but a different tag is never bound.
            switch (localizedLayoutId) {
                case LAYOUT_MAINEDITCARD: {
                    if ("layout/main_edit_card_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainEditCardBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_edit_card is invalid. Received: " + tag);
                }
                case LAYOUT_MAINFRADATA: {
                    if ("layout/main_fra_data_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainFraDataBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_fra_data is invalid. Received: " + tag);
                }
                case LAYOUT_MAINFRADATAHEADER: {
                    if ("layout/main_fra_data_header_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainFraDataHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_fra_data_header is invalid. Received: " + tag);
                }
                case LAYOUT_MAINFRAHEALTHEXPEND: {
                    if ("layout/main_fra_health_expend_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainFraHealthExpendBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_fra_health_expend is invalid. Received: " + tag);
                }
                case LAYOUT_MAINITEMBLOOD: {
                    if ("layout/main_item_blood_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainItemBloodBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_item_blood is invalid. Received: " + tag);
                }
                case LAYOUT_MAINITEMCALORIE: {
                    if ("layout/main_item_calorie_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainItemCalorieBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_item_calorie is invalid. Received: " + tag);
                }
                case LAYOUT_MAINITEMENERGY: {
                    if ("layout/main_item_energy_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainItemEnergyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_item_energy is invalid. Received: " + tag);
                }
                case LAYOUT_MAINITEMFOOTVIEW: {
                    if ("layout/main_item_footview_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainItemFootviewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_item_footview is invalid. Received: " + tag);
                }
                case LAYOUT_MAINITEMPRESSURE: {
                    if ("layout/main_item_pressure_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainItemPressureBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_item_pressure is invalid. Received: " + tag);
                }
                case LAYOUT_MAINITEMRATE: {
                    if ("layout/main_item_rate_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainItemRateBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_item_rate is invalid. Received: " + tag);
                }
                case LAYOUT_MAINITEMSLEEP: {
                    if ("layout/main_item_sleep_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainItemSleepBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_item_sleep is invalid. Received: " + tag);
                }
                case LAYOUT_MAINITEMSTEP: {
                    if ("layout/main_item_step_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainItemStepBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_item_step is invalid. Received: " + tag);
                }
                case LAYOUT_MAINNOTADDITEM: {
                    if ("layout/main_not_add_item_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainNotAddItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_not_add_item is invalid. Received: " + tag);
                }
                case LAYOUT_MAINSHOWADDITEM: {
                    if ("layout/main_show_add_item_0".equals(tag)) {
                        return new com.ralvalia.groot.main.ui.databinding.MainShowAddItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_show_add_item is invalid. Received: " + tag);
                }
            }
        }
        // Null tells the caller that this mapper has no binding for the layout id.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null or empty arrays return null before any lookup, so views[0] below is always present.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // No cases are listed, so even a known layout whose first view has a tag ends at null.
            // The missing-tag check above still throws.
            switch (localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns the property name for a BR id, or null for any id outside 0 to 29, since
        // SparseArray.get yields null for absent keys.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0, the same as an unknown tag, so callers can treat 0 as "no layout".
        if (tag == null) {
            return 0;
        }
        // Only the fourteen full layout names are keys here. The four short-named layouts i, k, l
        // and m are not among the values, so only full-name ids come back from a tag.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Tag string to layout resource id: the reverse of the tag check in getDataBinder, used by
     * getLayoutId.
     */
    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<>(14);

        static {
            sKeys.put("layout/main_edit_card_0", R.layout.main_edit_card);
            sKeys.put("layout/main_fra_data_0", R.layout.main_fra_data);
            sKeys.put("layout/main_fra_data_header_0", R.layout.main_fra_data_header);
            sKeys.put("layout/main_fra_health_expend_0", R.layout.main_fra_health_expend);
            sKeys.put("layout/main_item_blood_0", R.layout.main_item_blood);
            sKeys.put("layout/main_item_calorie_0", R.layout.main_item_calorie);
            sKeys.put("layout/main_item_energy_0", R.layout.main_item_energy);
            sKeys.put("layout/main_item_footview_0", R.layout.main_item_footview);
            sKeys.put("layout/main_item_pressure_0", R.layout.main_item_pressure);
            sKeys.put("layout/main_item_rate_0", R.layout.main_item_rate);
            sKeys.put("layout/main_item_sleep_0", R.layout.main_item_sleep);
            sKeys.put("layout/main_item_step_0", R.layout.main_item_step);
            sKeys.put("layout/main_not_add_item_0", R.layout.main_not_add_item);
            sKeys.put("layout/main_show_add_item_0", R.layout.main_show_add_item);
        }
    }

    /**
     * Bindable property id to property name, filled densely from 0 to 29. The capacity of 30
     * matches the entries.
     */
    public static class InnerBrLookup {
        public static final SparseArray<String> sKeys = new SparseArray<>(30);

        static {
            // Id 0 is "_all", the data binding id for a change that affects every property of an
            // object.
            sKeys.put(0, "_all");
            sKeys.put(1, "adapter");
            sKeys.put(2, "distance");
            sKeys.put(3, "endTime");
            sKeys.put(4, "entity");
            sKeys.put(5, "hasData");
            sKeys.put(6, "hour");
            sKeys.put(7, "maxValue");
            sKeys.put(8, "minute");
            sKeys.put(9, "minValue");
            sKeys.put(10, "percentage");
            sKeys.put(11, "progressExpend");
            sKeys.put(12, "progressSport");
            sKeys.put(13, "progressStep");
            sKeys.put(14, "rateTime");
            sKeys.put(15, "rateValue");
            sKeys.put(16, "stageData");
            sKeys.put(17, "startTime");
            sKeys.put(18, "step");
            sKeys.put(19, "target");
            sKeys.put(20, "targetExpend");
            sKeys.put(21, "targetSport");
            sKeys.put(22, "targetStep");
            sKeys.put(23, "time");
            sKeys.put(24, "total");
            sKeys.put(25, "totalExpend");
            sKeys.put(26, "totalSport");
            sKeys.put(27, "totalStep");
            sKeys.put(28, "value");
            sKeys.put(29, "viewModel");
        }
    }
}
