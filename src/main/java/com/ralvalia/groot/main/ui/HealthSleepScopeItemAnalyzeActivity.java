/*
 * Shows the analysis of one sleep measure passed in the intent as a HealthSleepScopeItem. The
 * screen has a header with the item's date, start time, summary and enabled state, then a list of
 * label and value rows. initView builds the views, the empty row list and the adapter with the
 * header attached. initData then fills the header, picks three string arrays by the item's measure
 * and refreshes the list. initData uses fields that initView creates, so initView has to run
 * first.
 */
package com.ralvalia.groot.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRadioButton;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.main.base.BaseMainActivity;
import com.ralvalia.health.model.entity.HealthSleepScopeItem;

import java.util.ArrayList;
import java.util.List;

public class HealthSleepScopeItemAnalyzeActivity extends BaseMainActivity {

    public FeatureTitleBar titleBar;
    public RyTextView titleText, nameText;
    public RyRadioButton toggle;

    public ContentAdapter adapter;
    public List<String[]> data;

    /**
     * Item from the intent; the screen closes when it is absent.
     */
    public HealthSleepScopeItem scopeItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e);
    }

    @Override
    public void initData() {
        scopeItem = getIntent().getParcelableExtra("key_parcelable");
        // Without an item the activity finishes and returns before touching any view.
        if (scopeItem == null) {
            finish();
            return;
        }

        // The date goes to the title bar, the start time to the name line and the summary to the
        // switch text.
        titleBar.setTitle(scopeItem.getDate());
        nameText.setText(scopeItem.getStartTime());
        toggle.setText(scopeItem.getSummary());
        toggle.setChecked(scopeItem.isEnabled());

        // Each known measure sets a heading and adds three rows from string arrays; a null or
        // other value adds nothing, so only the header shows.
        HealthSleepScopeItem.ScopeItem si = scopeItem.getScopeItem();
        if (si != null) {
            if (si == HealthSleepScopeItem.ScopeItem.SLEEP_START_TIME) {
                titleText.setText(getString(R.string.j0));
                data.add(getResources().getStringArray(R.array.d0));
                data.add(getResources().getStringArray(R.array.e0));
                data.add(getResources().getStringArray(R.array.f0));
            } else if (si == HealthSleepScopeItem.ScopeItem.SLEEP_DURATION) {
                titleText.setText(getString(R.string.f0));
                data.add(getResources().getStringArray(R.array.l));
                data.add(getResources().getStringArray(R.array.m));
                data.add(getResources().getStringArray(R.array.n));
            } else if (si == HealthSleepScopeItem.ScopeItem.SLEEP_DEEP_RATIO) {
                titleText.setText(getString(R.string.Q));
                data.add(getResources().getStringArray(R.array.f));
                data.add(getResources().getStringArray(R.array.g));
                data.add(getResources().getStringArray(R.array.h));
            } else if (si == HealthSleepScopeItem.ScopeItem.SLEEP_LIGHT_RATIO) {
                titleText.setText(getString(R.string.X));
                data.add(getResources().getStringArray(R.array.r));
                data.add(getResources().getStringArray(R.array.s));
                data.add(getResources().getStringArray(R.array.t));
            } else if (si == HealthSleepScopeItem.ScopeItem.SLEEP_DEEP_DURATION) {
                titleText.setText(getString(R.string.M));
                data.add(getResources().getStringArray(R.array.a));
                data.add(getResources().getStringArray(R.array.b));
                data.add(getResources().getStringArray(R.array.c));
            }
        }
        // Runs on every path past the null check, even when no rows were added.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.p0);

        RyRecyclerView recyclerView = findViewById(R.id.a0);
        // The header's views are looked up here, before it goes into the adapter, because initData
        // writes to them.
        View header = LayoutInflater.from(context).inflate(R.layout.H, null);
        titleText = header.findViewById(R.id.V0);
        nameText = header.findViewById(R.id.s1);
        toggle = header.findViewById(R.id.S);
        data = new ArrayList<>();
        adapter = new ContentAdapter(data);
        // The header takes adapter position 0, which convert subtracts back out through
        // getHeaderLayoutCount.
        adapter.addHeaderView(header);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    public class ContentAdapter extends BaseQuickAdapter<String[], BaseViewHolder> {

        public ContentAdapter(List<String[]> data) {
            super(R.layout.I, data);
        }

        @Override
        public void convert(BaseViewHolder helper, String[] item) {
            // Each row array is read as label then value; arrays of any other length leave the row
            // unbound.
            if (item.length == 2) {
                // The last argument turns the adapter position into a data index and is true for
                // every row but the last. With one header and three rows, positions 1, 2 and 3
                // give indexes 0, 1 and 2. Only index 2 equals size minus one, so only that row
                // passes false for view M.
                helper.setText(R.id.q1, item[0])
                        .setText(R.id.u0, item[1])
                        .setGone(R.id.M, helper.getAdapterPosition() - getHeaderLayoutCount() != (getData().size() - 1));
            }
        }
    }
}
