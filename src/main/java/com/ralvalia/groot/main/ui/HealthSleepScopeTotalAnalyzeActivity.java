/*
 * Lists four fixed label and value rows from string arrays, with no header. initView creates the
 * list, adapter and layout manager; initData, which needs those fields, then adds the arrays and
 * refreshes the list.
 */
package com.ralvalia.groot.main.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.main.base.BaseMainActivity;

import java.util.ArrayList;
import java.util.List;

public class HealthSleepScopeTotalAnalyzeActivity extends BaseMainActivity {

    public ContentAdapter adapter;
    public List<String[]> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f);
    }

    @Override
    public void initData() {
        // Rows appear in the order of these calls: x, z, y, then w.
        data.add(getResources().getStringArray(R.array.x));
        data.add(getResources().getStringArray(R.array.z));
        data.add(getResources().getStringArray(R.array.y));
        data.add(getResources().getStringArray(R.array.w));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        RyRecyclerView recyclerView = findViewById(R.id.a0);
        // Created here rather than in initData, because initData adds to this list and expects it
        // to exist already.
        data = new ArrayList<>();
        adapter = new ContentAdapter(data);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    public class ContentAdapter extends BaseQuickAdapter<String[], BaseViewHolder> {

        public ContentAdapter(List<String[]> data) {
            super(R.layout.I, data);
        }

        @Override
        public void convert(BaseViewHolder helper, String[] item) {
            // Only two-entry arrays are bound, as label then value; any other length leaves the
            // row as inflated.
            if (item.length == 2) {
                helper.setText(R.id.q1, item[0])
                        .setText(R.id.u0, item[1]);
            }
        }
    }
}
