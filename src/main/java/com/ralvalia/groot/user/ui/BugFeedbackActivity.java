/*
 * Shows the user's feedback history as a paged list that supports pull-to-refresh and load-more,
 * with a button that opens the submit screen and item taps that open a detail screen.
 * loadFeedbackPage is the single loader: page 0 replaces the list and any other page is appended.
 * feedbackResult holds the most recently loaded page, whose index decides what load-more requests
 * next. The list reloads from page 0 on initData, on resume, on pull-to-refresh, and when either
 * of two local broadcasts sent after an item is opened carries error_code 1.
 */
package com.ralvalia.groot.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.TimeUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.Feedback;
import com.ralvalia.groot.user.model.entity.FeedbackResult;
import com.ralvalia.groot.user.widgets.CustomLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

@Route(path = "/user/bugFeedback")
public class BugFeedbackActivity extends BaseUserActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    public RyTextView submitFeedbackButton;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BugFeedbackAdapter adapter;
    /**
     * Registered each time an item is tapped and unregistered in onDestroy; each one also
     * unregisters itself when its first broadcast arrives.
     */
    public BroadcastReceiver evaluationReceiver;
    public BroadcastReceiver feedbackSuccessReceiver;

    /**
     * Last successfully loaded page; load-more only becomes enabled after a success has set it, so
     * reading its index there is always preceded by a load.
     */
    public FeedbackResult feedbackResult;

    @Override
    public void initData() {
        loadFeedbackPage(0);
    }

    /**
     * Pages are numbered from 0, and the same callback serves refresh, first load and load-more.
     */
    public final void loadFeedbackPage(final int index) {
        UserApi.getFeedbackHistory(index, new AsyncCallback<RestResult<FeedbackResult>, com.ralvalia.groot.lib.common.error.Error>() {

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                // A failure stops the refresh indicator and marks the load-more attempt as failed;
                // the data already shown is kept.
                refreshLayout.finishRefresh();
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(RestResult<FeedbackResult> result) {
                feedbackResult = result.getResult();
                // Page 0 replaces everything, so a refresh after several pages drops the appended
                // items instead of duplicating them.
                if (index == 0) {
                    adapter.setNewData(feedbackResult.getList());
                } else {
                    adapter.addData(feedbackResult.getList());
                }
                refreshLayout.finishRefresh();
                // Load-more is enabled only here, after data has arrived. A page with fewer than
                // 10 items is treated as the last: for example 7 items calls loadMoreEnd, so no
                // further pages are requested, while 10 items calls loadMoreComplete and the next
                // scroll to the end asks for the next index.
                adapter.setEnableLoadMore(true);

                //最后一页
                if (feedbackResult.getList().size() < 10) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.h3));
        submitFeedbackButton = findViewById(R.id.U3);
        submitFeedbackButton.setOnClickListener(this);

        refreshLayout = findViewById(R.id.U2);
        recyclerView = findViewById(R.id.k3);
        // Pull-to-refresh always restarts from page 0.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadFeedbackPage(0);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BugFeedbackAdapter();
        recyclerView.setAdapter(adapter);


        // The header is added once; it scrolls above the items.
        View headView = getLayoutInflater().inflate(R.layout.r0, null);
        ImageView headIcon = headView.findViewById(R.id.n1);
        ThemeHelper.getInstance();
        headIcon.setImageResource(R.drawable.v);
        adapter.addHeaderView(headView);

        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The view with id O1 in the tapped row is hidden right away, before the detail
                // screen opens.
                view.findViewById(R.id.O1).setVisibility(View.GONE);
                openFeedbackDetail((Feedback) adapter.getData().get(position));
                IntentFilter evaluationFilter = new IntentFilter("com.ralvalia.groot.action.evaluation.complete");
                // Unregistering the old receiver first stops repeated taps from stacking
                // registrations that would each reload the list.
                if (evaluationReceiver != null) {
                    LocalBroadcastManager.getInstance(BugFeedbackActivity.this.context).unregisterReceiver(evaluationReceiver);
                }
                evaluationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(evaluationReceiver);
                        // A missing extra defaults to 2, so only a broadcast that explicitly
                        // carries error_code 1 reloads page 0.
                        if (intent.getIntExtra("error_code", 2) == 1) {
                            loadFeedbackPage(0);
                        }
                    }
                };
                // Both receivers go through LocalBroadcastManager, so they only hear broadcasts
                // sent inside this app process.
                LocalBroadcastManager.getInstance(BugFeedbackActivity.this.context).registerReceiver(evaluationReceiver, evaluationFilter);

                IntentFilter feedbackSuccessFilter = new IntentFilter("com.ralvalia.groot.action.feedback.success");
                if (feedbackSuccessReceiver != null) {
                    LocalBroadcastManager.getInstance(BugFeedbackActivity.this.context).unregisterReceiver(feedbackSuccessReceiver);
                }
                feedbackSuccessReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(feedbackSuccessReceiver);
                        if (intent.getIntExtra("error_code", 2) == 1) {
                            loadFeedbackPage(0);
                        }
                    }
                };
                LocalBroadcastManager.getInstance(BugFeedbackActivity.this.context).registerReceiver(feedbackSuccessReceiver, feedbackSuccessFilter);

            }
        });

        View emptyView = getLayoutInflater().inflate(R.layout.s0, null);
        ImageView emptyIcon = emptyView.findViewById(R.id.n1);
        ThemeHelper.getInstance();
        emptyIcon.setImageResource(R.drawable.v);
        adapter.setEmptyView(emptyView);
        // The empty view is shown while the adapter has no items.
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // For example, if the last loaded page had index 2, load-more asks for page 3.
                loadFeedbackPage(feedbackResult.getIndex() + 1);
            }
        }, recyclerView);

        // Disabled until the first successful load, so load-more cannot run before feedbackResult
        // is set.
        adapter.setEnableLoadMore(false);

    }

    @Override
    public void onClick(View v) {
        // Only the submit button uses this activity as its click listener.
        if (v.getId() == R.id.U3) {
            openSubmitFeedback();
        }
    }

    public final void openFeedbackDetail(Feedback feedback) {
        Intent intent = new Intent(context, BugFeedbackDetailActivity.class);
        intent.putExtra("key_parcelable", feedback);
        startActivity(intent);
    }

    public final void openSubmitFeedback() {
        startActivity(new Intent(context, SubmitFeedbackActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.z);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here covers receivers that never got their broadcast and so never removed
        // themselves.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(evaluationReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(feedbackSuccessReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume refreshes the list after returning from the detail or submit
        // screens.
        loadFeedbackPage(0);
    }

    public class BugFeedbackAdapter extends BaseQuickAdapter<Feedback, BaseViewHolder> {

        public BugFeedbackAdapter() {
            super(R.layout.z0);
        }

        @Override
        public void convert(BaseViewHolder helper, Feedback item) {
            helper.setText(R.id.W, item.getId() + "");
            helper.setText(R.id.K, item.getContent());
            // ctime is in seconds; multiplying by 1000L turns it into milliseconds and keeps the
            // product in long, since a value such as 1,700,000,000 times 1000 would overflow int.
            helper.setText(R.id.Q3, TimeUtil.formatUTC(item.getCtime() * 1000L, "yyyy-MM-dd HH:mm"));
            // Statuses 2 and 3 share one label, as do 7 and 8. Any other value clears the status
            // view.
            switch (item.getStatus()) {
                case 0:
                    helper.setText(R.id.C3, context.getString(R.string.Y3))
                            .setTextColor(R.id.C3, ResourceLoader.getColor(context, R.color.j));
                    break;
                case 2:
                case 3:
                    helper.setText(R.id.C3, context.getString(R.string.X3))
                            .setTextColor(R.id.C3, ResourceLoader.getColor(context, R.color.h));
                    break;
                case 8:
                    helper.setText(R.id.C3, context.getString(R.string.W3))
                            .setTextColor(R.id.C3, ResourceLoader.getColor(context, R.color.i));
                    break;
                case 9:
                    // Status 9 takes its color from a theme attribute, while the other statuses
                    // use fixed color resources.
                    helper.setText(R.id.C3, context.getString(R.string.V3))
                            .setTextColor(R.id.C3, ResourceLoader.getAttrColor(context, R.attr.b));
                    break;
                case 7:
                    helper.setText(R.id.C3, context.getString(R.string.W3))
                            .setTextColor(R.id.C3, ResourceLoader.getColor(context, R.color.i));
                    break;
                default:
                    helper.setText(R.id.C3, "");
                    break;
            }
        }
    }

}
