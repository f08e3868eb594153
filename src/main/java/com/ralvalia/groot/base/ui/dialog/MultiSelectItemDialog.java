/*
 * Presents a list of strings anchored to the bottom of the screen, each row a checkbox, and lets
 * the user toggle any number of rows. On confirm it returns the chosen positions, sorted
 * ascending, to a Callback. Row clicks update the selected list. SelectAdapter draws each row's
 * checked state from that same list, so checkboxes stay in step with it when rows are rebound
 * during scrolling. Cancel dismisses without calling the callback, and items and selections live
 * only in fields filled by the constructor.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MultiSelectItemDialog extends BaseDialogFragment {
    public List<String> items = new ArrayList<String>();
    /**
     * initialSelected holds the starting choice. selected tracks the user's toggles on top of it and
     * decides how rows are drawn.
     */
    public List<Integer> initialSelected = new ArrayList<Integer>();
    /**
     * Holds positions, not item strings. It starts as a copy of the constructor's selection and is
     * edited in place by row clicks.
     */
    public List<Integer> selected = new ArrayList<Integer>();
    public Callback callback;

    public MultiSelectItemDialog() {
    }

    /**
     * strings must be non-null and is copied into items. A null selected leaves both selection
     * lists empty.
     */
    public MultiSelectItemDialog(List<String> strings, List<Integer> selected) {
        items.clear();
        items.addAll(strings);
        initialSelected.clear();
        if (selected != null) {
            initialSelected.addAll(selected);
            this.selected.addAll(selected);
        }
    }

    public MultiSelectItemDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.d);
        setGravity(Gravity.BOTTOM);
        setCancelOnTouchOutside(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.N, container, false);
        // The cast requires the found view to be a RyRecyclerView, but afterwards it is used only
        // through the RecyclerView type.
        RecyclerView recyclerView = (RyRecyclerView) root.findViewById(R.id.b0);
        TextView cancel = root.findViewById(R.id.l0);
        TextView confirm = root.findViewById(R.id.m0);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiSelectItemDialog.this.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback runs. selected is sorted in place, and the
                // callback receives this dialog's own list. For example, toggling rows 3 then 0
                // delivers [0, 3].
                MultiSelectItemDialog.this.dismiss();
                if (callback != null) {
                    Collections.sort(selected);
                    callback.onSelected(selected);
                }
            }
        });

        // Uses getContext(), so a context must be attached when the view is created.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        SelectAdapter selectAdapter = new SelectAdapter(items);
        recyclerView.setAdapter(selectAdapter);
        selectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the checkbox state after the click has toggled it. Unchecked means the row
                // was just cleared, so its position is removed. Checked means it was just ticked,
                // so its position is added.
                if (!((RyCheckBox) view).isChecked()) {
                    Iterator<Integer> iter = selected.iterator();
                    while (iter.hasNext()) {
                        Integer integer = iter.next();
                        // position is autoboxed, so equals compares values and not references. The
                        // break removes only the first matching entry.
                        if (integer.equals(position)) {
                            iter.remove();
                            break;
                        }
                    }
                } else {
                    selected.add(position);
                }
            }
        });

        // Divider between rows, colored from theme attribute R.attr.c, with thickness and side
        // margins taken from dimension resources.
        HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .color(ResourceLoader.getAttrColor(getContext(), R.attr.c))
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
            // Each row is inflated from R.layout.l. Its checkbox R.id.f is registered as a
            // child-click target, so taps go to the item-child listener above.
            super(R.layout.l, data);
        }

        @Override
        public void convert(BaseViewHolder helper, String item) {
            // The check state is bound from selected, which includes toggles made in this session.
            helper.setText(R.id.f, item)
                    .addOnClickListener(R.id.f)
                    .setChecked(R.id.f, selected.contains(helper.getAdapterPosition()));
        }
    }

    public interface Callback {
        /**
         * selectedItems is the dialog's own list, already sorted. Changing it also changes the
         * dialog's selected field.
         */
        void onSelected(List<Integer> selectedItems);
    }

}
