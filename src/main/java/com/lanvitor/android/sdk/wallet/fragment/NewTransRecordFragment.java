/*
 * Shows a paged list of bills for the type in mType, 40 per page, and fetches the earnest-money
 * bills when an accountCode argument is given. A refresh loads page 1 and replaces items, while
 * load-more requests the next page and appends to it. Both paths end in updateListView, which
 * toggles the empty view, refreshes the adapter and stops both indicators.
 */
package com.lanvitor.android.sdk.wallet.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.adapter.TransRecordAdapter;
import com.lanvitor.android.sdk.wallet.api.model.Bill;
import com.lanvitor.android.sdk.wallet.api.model.BillsData;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.widgets.niuxlistview.NiuXListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class NewTransRecordFragment extends BaseFragment implements NiuXListView.INiuXListViewListener {

    public static final String KEY_ACCOUNT_CODE = "accountCode";

    /**
     * The adapter is given this list directly, so a change followed by notifyDataSetChanged shows
     * up in the list.
     */
    private final List<Bill> items = new ArrayList<>();
    private NiuXListView mListView;
    private TransRecordAdapter mAdapter;
    private View thisFragment;
    /**
     * The bill type sent with each request; switchType replaces it.
     */
    private String mType = "0";

    /**
     * 创建诚意金交易记录的Arguments
     */
    public static Bundle createEarnestMoneyArguments(String accountCode) {
        Bundle arguments = new Bundle();
        // Arguments built here make getCall use the earnest-money endpoint with this account code.
        arguments.putString(KEY_ACCOUNT_CODE, accountCode);
        return arguments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. When it is reused, it is first
        // removed from its old parent, since a view can have only one parent.
        if (thisFragment == null) {
            thisFragment = inflater.inflate(R.layout.walletsdk_fragment_base_list, container, false);
            initView(inflater);
        } else {
            container = (ViewGroup) thisFragment.getParent();
            if (container != null) {
                container.removeView(thisFragment);
            }
        }

        return thisFragment;
    }

    /**
     * Needs initView to have run, because mListView must exist. The new type is used by the next
     * getCall.
     */
    public void switchType(String type) {
        mType = type;
        mListView.startRefresh();
    }

    public void initView(LayoutInflater inflater) {
        mListView = (NiuXListView) thisFragment.findViewById(android.R.id.list);
        mListView.addHeaderView(inflater.inflate(
                R.layout.walletsdk_view_default_margin, null));
        mListView.setShowRefreshTime(false);
        mListView.setEmptyView(R.drawable.ic_empty_bill, "没有相关明细", "", 2, null, null);
        mAdapter = new TransRecordAdapter(thisFragment.getContext(), items);
        mListView.setAdapter(mAdapter);
        mListView.setNiuXListViewListener(this);
        // Starts the first load as soon as the list is set up.
        mListView.startRefresh();
    }

    private Call<StdResponse<BillsData>> getCall(int page) {
        String accountCode = null;

        if (getArguments() != null) {
            accountCode = getArguments().getString(KEY_ACCOUNT_CODE);
        }

        // A missing or empty accountCode selects the general bill list.
        if (TextUtils.isEmpty(accountCode)) {
            return ServiceAccessor.getWalletSpayService()
                    .getBillList(mType, page, 40);
        } else {
            return ServiceAccessor.getWalletSpayService()
                    .getEarnestMoneyBillList(mType, page, 40, accountCode);
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is turned off during a refresh, and only a successful response turns it back
        // on according to isHasMore.
        mListView.setPullLoadEnable(false);

        getCall(1)
                .enqueue(new Callback<StdResponse<BillsData>>() {
                    @Override
                    public void onResponse(Call<StdResponse<BillsData>> call, Response<StdResponse<BillsData>> response) {
                        BillsData data = response.body().getData();
                        // The list is cleared only after the response arrives, so the old rows
                        // stay visible during the request.
                        items.clear();
                        items.addAll(data.getItems());
                        mListView.setPullLoadEnable(data.isHasMore());
                        updateListView();
                    }

                    @Override
                    public void onFailure(Call<StdResponse<BillsData>> call, Throwable t) {
                        NetworkToastUtil.showMessage(t, thisFragment.getContext().getString(R.string.load_failed));
                        updateListView();
                    }
                });
    }

    /**
     * Called after every response, success or failure, so the refresh and load-more indicators
     * always stop.
     */
    private void updateListView() {
        if (items.size() == 0) {
            mListView.showEmptyView();
        } else {
            mListView.hideEmptyView();
        }
        mAdapter.notifyDataSetChanged();
        mListView.stopRefresh();
        mListView.stopLoadMore();

    }

    @Override
    public void onLoadMore() {
        int page = 1;
        if (!items.isEmpty()) {
            // The next page follows from the item count. For example, 80 items gives 1 + 80/40 =
            // 3, while 45 items gives 1 + 1 = 2, the page already partly loaded.
            page = 1 + (items.size() / 40);
        }

        getCall(page)
                .enqueue(new Callback<StdResponse<BillsData>>() {
            @Override
            public void onResponse(Call<StdResponse<BillsData>> call, Response<StdResponse<BillsData>> response) {
                BillsData data = response.body().getData();
                // Appends without removing rows already present.
                items.addAll(data.getItems());
                mListView.setPullLoadEnable(data.isHasMore());
                updateListView();
            }

            // A failure is shown as a refresh failure is, and stops the load-more indicator, so
            // the page can be asked for again.
            @Override
            public void onFailure(Call<StdResponse<BillsData>> call, Throwable t) {
                NetworkToastUtil.showMessage(t, thisFragment.getContext().getString(R.string.load_failed));
                updateListView();
            }
        });
    }
}
