/*
 * Presents a list of strings anchored to the bottom of the screen, one checkbox row each, with the
 * row at selectedIndex shown checked. Tapping any row dismisses the dialog and reports that row's
 * position to a Callback. The caller supplies the context and items through the constructor and
 * may set the callback, starting index and itemGravity before the view is built. Unlike the
 * multi-select dialog there are no confirm or cancel buttons, and the callback is called only from
 * a row tap.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.RyCheckBox;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectItemDialog extends BaseDialogFragment {
    /**
     * The adapter is bound to this same list object, so it always holds the constructor's copy.
     */
    public List<String> items = new ArrayList<String>();
    public Callback callback;
    /**
     * Null after the no-argument constructor. The divider builder uses getContext() instead of
     * this field.
     */
    public Context context;

    public SingleSelectItemDialog() {
    }

    /**
     * context is used for the layout manager. strings must be non-null and is copied.
     */
    public SingleSelectItemDialog(Context context, List<String> strings) {
        this.context = context;
        items.clear();
        items.addAll(strings);
    }

    public SingleSelectItemDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Zero-based row drawn as checked. It defaults to 0, so the first row is checked unless
     * another index is set, and an index outside the list checks no row.
     */
    public int selectedIndex;
    public SingleSelectItemDialog setSelectedIndex(int index) {
        selectedIndex = index;
        return this;
    }

    /**
     * Horizontal alignment of each row's checkbox text. This is separate from setGravity, which
     * places the window at the bottom.
     */
    public int itemGravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Full width and content height, placed at the bottom with an animation style. All of this
        // is set before super so it is in place when the base class's onActivityCreated runs.
        setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.d);
        setGravity(Gravity.BOTTOM);
        setCancelOnTouchOutside(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.O, container, false);
        // The cast requires the found view to be a RyRecyclerView.
        RecyclerView recyclerView = (RyRecyclerView) root.findViewById(R.id.b0);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        SelectAdapter selectAdapter = new SelectAdapter(items);
        recyclerView.setAdapter(selectAdapter);
        // A whole-row click listener, not a child-click one, so the tapped position is reported
        // without reading any checkbox state. selectedIndex is not updated by the tap.
        selectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Dismisses before the callback runs.
                SingleSelectItemDialog.this.dismiss();
                if (callback != null) {
                    callback.onItemSelected(position);
                }
            }
        });

        // Divider between rows, colored from theme attribute R.attr.d, with thickness and side
        // margins from dimension resources.
        HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .color(ResourceLoader.getAttrColor(getContext(), R.attr.d))
                .sizeResId(R.dimen.e)
                .marginResId(R.dimen.g, R.dimen.g)
                .build();
        recyclerView.addItemDecoration(dividerItemDecoration);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public class SelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public SelectAdapter(@Nullable List<String> data) {
            // Rows are inflated from R.layout.m, and the checkbox inside each one is R.id.g.
            super(R.layout.m, data);
        }

        @Override
        public void convert(BaseViewHolder helper, String item) {
            // At most one row is checked: the one whose position equals selectedIndex.
            // CENTER_VERTICAL is always added to itemGravity, so text stays vertically centred
            // whatever horizontal gravity is set.
            helper.setChecked(R.id.g, helper.getAdapterPosition() == selectedIndex)
                    .setText(R.id.g, item);
            ((RyCheckBox)helper.getView(R.id.g)).setGravity(itemGravity | Gravity.CENTER_VERTICAL);
        }
    }

    public interface Callback {
        /**
         * index is the zero-based adapter position of the tapped row.
         */
        void onItemSelected(int index);
    }

}
