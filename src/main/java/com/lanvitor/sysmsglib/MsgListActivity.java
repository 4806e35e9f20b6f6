package com.lanvitor.sysmsglib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.utils.ToastUtil;
import com.lanvitor.sysmsglib.adapter.MsgListAdapter;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.entity.MsgWrapperEntity;
import com.lanvitor.sysmsglib.network.ServiceAccessor;
import com.lanvitor.sysmsglib.ui.TopBarView;
import com.lanvitor.sysmsglib.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.BizFailureException;
import retrofit2.ext.bean.StdResponse;

/**
 * The messages of one type, newest first, a page at a time: scrolling to the end loads the page
 * after the last message shown. Opening the list marks the type read. With isToTop, pulling down
 * (and a new message) reloads the first page and goes back to the top.
 */
public class MsgListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, SysMsgSdk.SysMsgReceivedListener {
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_PAGE_SIZE = "pageSize";
    static final String EXTRA_SUBTITLE = "subtitle";
    static final String EXTRA_TO_TOP = "isToTop";

    private final List<MsgEntity> messages = new ArrayList<>();
    private MsgListAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private String type;
    private int pageSize;
    private boolean isToTop;
    private boolean loading;
    private boolean hasMore = true;

    public static void start(Context context, String type, String title, int pageSize, String subtitle, boolean isToTop) {
        Intent intent = new Intent(context, MsgListActivity.class)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_PAGE_SIZE, pageSize)
                .putExtra(EXTRA_SUBTITLE, subtitle)
                .putExtra(EXTRA_TO_TOP, isToTop);
        // Starting from a non-Activity context needs a new task, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, String type, int pageSize, String subtitle, boolean isToTop) {
        start(context, type, null, pageSize, subtitle, isToTop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgsdk_activity_msg_list);
        Intent intent = getIntent();
        type = intent.getStringExtra(EXTRA_TYPE);
        // 20 per page when the caller passes none; isToTop defaults to true.
        pageSize = intent.getIntExtra(EXTRA_PAGE_SIZE, 20);
        isToTop = intent.getBooleanExtra(EXTRA_TO_TOP, true);
        String title = intent.getStringExtra(EXTRA_TITLE);

        TopBarView topBar = (TopBarView) findViewById(R.id.top_bar);
        // The subtitle stands in as title when no title is given.
        topBar.setTitleText(StringUtils.isBlank(title) ? intent.getStringExtra(EXTRA_SUBTITLE) : title);
        topBar.setRightButtonVisibility(View.GONE);
        topBar.setOnTopBarButtonClickListener(new TopBarView.TopBarButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        adapter = new MsgListAdapter(this, messages);
        listView = (ListView) findViewById(R.id.lv_msg);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh only with isToTop, the same rule that reloads on a new message.
        refreshLayout.setEnabled(isToTop);
        refreshLayout.setOnRefreshListener(this);

        // Removed in onDestroy, so the SDK keeps no finished activity.
        SysMsgSdk.addSysMsgReceivedListener(this);
        // The whole type is marked read on opening, before the first page arrives.
        SysMsgSdk.markAsRead(type);
        load(null);
    }

    @Override
    protected void onDestroy() {
        SysMsgSdk.removeReceivedListener(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        load(null);
    }

    @Override
    public void onMessageReceived() {
        if (isToTop) {
            load(null);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads when the last row shows; loading stops repeat requests from each scroll callback,
        // and totalItemCount > 0 keeps the get below off an empty list.
        if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Pages are keyed by the last message's id, not by page number.
            load(messages.get(messages.size() - 1).messageId);
        }
    }

    /**
     * Loads the page after lastId, or the first page when lastId is null. A page shorter than the
     * page size is the last one.
     */
    private void load(final Long lastId) {
        // Set before the call; both callbacks clear it.
        loading = true;
        String userId = SysMsgSdk.getMsgSDKListener().getUserId();
        String appName = Sdk.getHostInfo().getAppName();
        ServiceAccessor.getSysMsgService().msgList(userId, appName, type, lastId, pageSize, null)
                .enqueue(new Callback<StdResponse<MsgWrapperEntity>>() {
                    @Override
                    public void onResponse(Call<StdResponse<MsgWrapperEntity>> call, Response<StdResponse<MsgWrapperEntity>> response) {
                        // Retrofit calls back on the Android main thread, so views are touched
                        // directly.
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        MsgWrapperEntity data = response.body() == null ? null : response.body().getData();
                        // A missing body or list counts as an empty page, which also ends paging.
                        MsgEntity[] page = data == null || data.list == null ? new MsgEntity[0] : data.list;
                        // The first page replaces the list; later pages append.
                        if (lastId == null) {
                            messages.clear();
                        }
                        messages.addAll(Arrays.asList(page));
                        // Page size 20 with 12 back means no more pages; a full last page costs
                        // one more, empty request.
                        hasMore = page.length >= pageSize;
                        adapter.notifyDataSetChanged();
                        if (lastId == null) {
                            // After a reload, go back to the top.
                            listView.setSelection(0);
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<MsgWrapperEntity>> call, Throwable caught) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        // Business failures show the server's message if it has one; other
                        // failures are only logged.
                        if (caught instanceof BizFailureException) {
                            StdResponse content = (StdResponse) ((BizFailureException) caught).getBizDataCast();
                            if (content != null && !StringUtils.isBlank(content.getMsg())) {
                                ToastUtil.show(content.getMsg());
                            }
                        } else if (caught != null) {
                            caught.printStackTrace();
                        }
                    }
                });
    }
}
