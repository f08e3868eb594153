/*
 * Data-binding mapper for a module with no binding layouts: every lookup comes back empty and
 * every binding request returns null. collectDependencies passes the base adapters mapper on to
 * the data-binding framework.
 */
package com.ralvalia.groot.global;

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
     * Maps layout ids to a positive value for layouts whose root view must carry a tag. It is
     * empty, so get returns 0 for every id and the tag checks below never run.
     */
    public static final SparseIntArray viewTagLayouts;

    /**
     * Maps tag strings to layout ids. Because it is empty, getLayoutId resolves every tag to 0.
     */
    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>(0);
    }

    static {
        viewTagLayouts = new SparseIntArray(0);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // This module has no binding layouts; only the tag check remains
        int tmpVar = viewTagLayouts.get(layoutId);
        if (tmpVar > 0) {
            // Check for the tag
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }


    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read, which would otherwise throw.
        if (views == null || views.length == 0) {
            return null;
        }
        int tmpVar = viewTagLayouts.get(layoutId);
        if (tmpVar > 0) {
            // Check for the tag
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * This module declares no bindable properties, so every id is left to the other mappers.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    /**
     * A null tag returns 0 straight away. An unknown tag also gives 0, because the null lookup
     * result is replaced before it would be unboxed.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.layoutIdMap.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }
}
