/*
 * Shows one feedback item passed in through the "key_parcelable" intent extra, then pages its
 * dialogue records from UserApi into a list. initView creates the title bar, the two bottom
 * buttons and a DialogueAdapter with load-more. initData then builds a header with the feedback's
 * id, content and status, plus a rating footer when the status is 9, and requests page 1. Each
 * later page is requested through the adapter's load-more callback and appended to the list.
 * setupHeaderFooter and loadDialogue use the adapter and views that initView creates, so initView
 * has to run before initData.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRoundImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.TimeUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.DialogueData;
import com.ralvalia.groot.user.model.entity.Feedback;
import com.ralvalia.groot.user.widgets.CustomLoadMoreView;
import com.ralvalia.groot.user.widgets.UserRatingBar;

public class BugFeedbackDetailActivity extends BaseUserActivity implements View.OnClickListener {


    /**
     * 标题栏
     */
    public FeatureTitleBar titleBar;

    /**
     * 底部操作栏
     */
    public View bottomBar;
    /**
     * 评价
     */
    public TextView evaluateView;
    /**
     * 继续反馈
     */
    public TextView continueView;
    /**
     * 对话
     */
    public RecyclerView recyclerView;
    /**
     * 对话adapter
     */
    public DialogueAdapter adapter;
    /**
     * 反馈详情
     */
    public Feedback feedback;
    /**
     * 对话数据
     */
    public DialogueData dialogue;
    /**
     * id
     */
    public RyTextView idText;
    /**
     * 内容
     */
    public RyTextView contentText;
    /**
     * 状态
     */
    public RyTextView statusText;
    /**
     * 没有对话记录时隐藏
     */
    public View emptyDialogueView;
    /**
     * 评分
     */
    public UserRatingBar ratingBar;
    /** 当前加载到的页数 */
    public int currentPage;

    /** 最大页数 */
    public int totalPages;

    /**
     * Only the layout is inflated here; views are looked up later in initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.E);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.o3));
        bottomBar = findViewById(R.id.s);
        evaluateView = findViewById(R.id.b0);
        continueView = findViewById(R.id.L);
        evaluateView.setOnClickListener(this);
        continueView.setOnClickListener(this);
        recyclerView = findViewById(R.id.T2);
        adapter = new DialogueAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // The next page is currentPage + 1, where currentPage is the page number the server last
        // reported. For example, after page 2 arrives, scrolling to the end requests page 3.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadDialogue(currentPage + 1);
            }
        }, recyclerView);
        // Load-more stays off until a response shows more pages remain, so scrolling cannot start
        // a request before page 1 has arrived.
        adapter.setEnableLoadMore(false);
    }

    @Override
    public void initData() {
        // feedback is set only when the extra is present; without it, no header is added and no
        // request is made.
        if (getIntent().hasExtra("key_parcelable")) {
            feedback = getIntent().getParcelableExtra("key_parcelable");
            setupHeaderFooter();
        }
        // Pages are 1-based, so the first request is page 1. It runs only when a feedback was
        // passed.
        if (feedback != null) {
            loadDialogue(1);
        }
    }

    public final void setupHeaderFooter() {
        // The header is inflated with no parent and added to the adapter even when feedback is
        // null, in which case its fields keep their layout values.
        View header = getLayoutInflater().inflate(R.layout.w0, null);
        if (feedback != null) {
            idText = header.findViewById(R.id.Y2);
            contentText = header.findViewById(R.id.X2);
            statusText = header.findViewById(R.id.Z2);
            emptyDialogueView = header.findViewById(R.id.r1);

            idText.setText(feedback.getId() + "");
            contentText.setText(feedback.getContent());
            // Each listed status code picks a text and a colour; any other code leaves statusText
            // unchanged.
            switch (feedback.getStatus()) {
                case 0:
                    statusText.setText(getString(R.string.Y3));
                    statusText.setTextColor(ResourceLoader.getColor(context, R.color.j));
                    break;
                case 2:
                case 3:
                    statusText.setText(getString(R.string.X3));
                    statusText.setTextColor(ResourceLoader.getColor(context, R.color.h));
                    break;
                case 7:
                case 8:
                    statusText.setText(getString(R.string.W3));
                    statusText.setTextColor(ResourceLoader.getColor(context, R.color.i));
                    break;
                case 9:
                    statusText.setText(getString(R.string.V3));
                    statusText.setTextColor(ResourceLoader.getAttrColor(context, R.attr.a));
                    break;
                default:
                    break;
            }
        }
        adapter.addHeaderView(header);
        // For status 9, the bottom bar holding the evaluate and continue buttons is hidden. A
        // footer showing the stored rating is added in its place.
        if (feedback != null && feedback.getStatus() == 9) {
            bottomBar.setVisibility(View.GONE);
            View footer = getLayoutInflater().inflate(R.layout.v0, null);
            if (feedback != null) {
                ratingBar = footer.findViewById(R.id.s2);
                // Clicks are turned off, so the rating bar only displays feedback.getStart().
                ratingBar.setClickable(false);
                ratingBar.setStar(feedback.getStart());

                idText.setText(feedback.getId() + "");
                contentText.setText(feedback.getContent());
            }
            adapter.addFooterView(footer);
        }
    }

    /**
     * 加载对话记录
     *
     * @param page 页码
     */
    public final void loadDialogue(int page) {
        // Results are appended rather than replacing the list, so each page has to be requested
        // once and in order.
        UserApi.getAllTalk(feedback.getId(), page, new AsyncCallback<RestResult<DialogueData>, Error>() {
            @Override
            public void onFailure(Error error) {
                // This ends the adapter's pending load-more in its failed state, so the load-more
                // view stops showing progress.
                adapter.loadMoreFail();// 加载更多失败结束
                Logger.logError(logTag, "BugFeedbackDetailActivity.getAllTalkList onFail " + error);
            }

            @Override
            public void onSuccess(RestResult<DialogueData> restResult) {
                dialogue = restResult.getResult();
                // With no records at all, the view kept for an empty dialogue is hidden.
                if (dialogue.total == 0) {
                    emptyDialogueView.setVisibility(View.GONE);
                }

                // The server's page and pages values drive paging. Page 1 of 3 enables load-more
                // and completes the current load. Page 3 of 3 disables it and calls loadMoreEnd,
                // so no further request is made.
                totalPages = dialogue.pages;
                currentPage = dialogue.page;
                if (currentPage < totalPages) {
                    adapter.setEnableLoadMore(true);
                    adapter.loadMoreComplete();
                } else {
                    adapter.setEnableLoadMore(false);
                    adapter.loadMoreEnd();
                }
                // The final entry of the page just received is flagged isLast; convert hides view
                // R.id.m for flagged rows.
                if (totalPages != 0) {
                    dialogue.data.get(dialogue.data.size() - 1).isLast = true;
                }
                for (DialogueData.SingleDialogueData data : dialogue.data) {
                    // Entries whose role matches string J0 get the logged-in account's icon, and
                    // only while logged in; convert loads that icon into the avatar.
                    if (data.role.equalsIgnoreCase(getString(R.string.J0)) && isLogin()) {
                        data.icon = getAccountInfo().getIcon();
                    }
                }
                addDialogueData();
            }
        });
    }

    public final void addDialogueData() {
        try {
            // Items are added one at a time. An exception while adding is swallowed, and the
            // remaining entries of that page are then not added.
            for (DialogueData.SingleDialogueData singleDialogueData : dialogue.data) {
                adapter.addData(singleDialogueData);
            }
        } catch (Exception exception) {
            // 忽略异常
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons open another screen and finish this one. Continue passes the whole
        // Feedback, while evaluate passes only its id under the same key.
        if (view.getId() == R.id.L) {
            Intent intent = new Intent(context, ContinueFeedbackActivity.class);
            intent.putExtra("key_parcelable", feedback);
            startActivity(intent);
            finish();
        } else if (view.getId() == R.id.b0) {
            Intent intent = new Intent(context, EvaluationActivity.class);
            intent.putExtra("key_parcelable", feedback.getId());
            startActivity(intent);
            finish();
        }
    }

    public class DialogueAdapter extends BaseQuickAdapter<DialogueData.SingleDialogueData, BaseViewHolder> {

        public DialogueAdapter() {
            super(R.layout.x0);
        }

        @Override
        public void convert(BaseViewHolder viewHolder, DialogueData.SingleDialogueData item) {
            RyRoundImageView imageView = viewHolder.getView(R.id.V);
            // This uses the same J0 role test as loadDialogue. Matching rows show the fixed label
            // u3 and load the icon only if one was set; other rows show the role text as it is.
            if (item.role.equalsIgnoreCase(context.getString(R.string.J0))) {
                viewHolder.setText(R.id.g3, context.getString(R.string.u3));
                if (item.icon != null) {
                    ImageLoader.loadUrl(context, item.icon, imageView);
                }
            } else {
                viewHolder.setText(R.id.g3, item.role);
            }
            // time is multiplied by 1000 to turn seconds into milliseconds for formatUTC; for
            // example, 60 becomes 60000.
            viewHolder.setText(R.id.P3, TimeUtil.formatUTC(item.time * 1000L, "yyyy-MM-dd HH:mm"))
                    .setText(R.id.J, item.content);
            if (item.isLast) {
                viewHolder.setVisible(R.id.m, false);
            } else {
                viewHolder.setVisible(R.id.m, true);
            }
        }
    }


}
