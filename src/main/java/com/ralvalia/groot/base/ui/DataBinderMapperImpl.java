/*
 * Resolves data-binding requests for this module's one bound layout. layoutIds turns a global
 * R.layout id into a local case number, and getDataBinder uses that number plus the root view's
 * tag to build LayoutBottomDialogForSuerBindingImpl. getLayoutId runs the reverse lookup, from tag
 * string to resource id, through InnerLayoutIdLookup. collectDependencies lists the base-adapter
 * and global-module mappers, so layouts this mapper does not know can be resolved by them.
 */
package com.ralvalia.groot.base.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.databinding.LayoutBottomDialogForSuerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local case numbers start at 1 because SparseIntArray.get returns 0 for absent keys, so 0
     * means the layout is not this module's.
     */
    private static final int LAYOUT_LAYOUTBOTTOMDIALOGFORSUER = 1;

    public static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.layout_bottom_dialog_for_suer, LAYOUT_LAYOUTBOTTOMDIALOGFORSUER);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.ralvalia.groot.global.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown id gives 0 and falls through to the final null, leaving the layout to another
        // mapper.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_LAYOUTBOTTOMDIALOGFORSUER: {
                    // A view whose tag is present but is not exactly this string throws instead of
                    // returning null.
                    if ("layout/layout_bottom_dialog_for_suer_0".equals(tag)) {
                        return new LayoutBottomDialogForSuerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_bottom_dialog_for_suer is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // This module's layouts bind no variables.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null or unregistered tag yields 0, the same "unknown" value that getDataBinder treats
        // as not handled.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

        static {
            sKeys.put("layout/layout_bottom_dialog_for_suer_0", R.layout.layout_bottom_dialog_for_suer);
        }
    }
}
