package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.adapter.EarnestMoneyAdapter;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.EarnestMoneyList;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * The user's earnest-money (margin) accounts, each with its bills, recharge and withdraw.
 */
public class EarnestMoneyActivity extends BaseActivity {

    private static final String KEY_IS_ENTERPRISE_USER = "IS_ENTERPRISE_USER";

    private EarnestMoneyAdapter mAdapter;
    private View mEmptyView;

    /**
     * @param isEnterpriseUser null while the account type is not known
     */
    public static void start(Context context, Boolean isEnterpriseUser) {
        Intent intent = new Intent(context, EarnestMoneyActivity.class);
        if (isEnterpriseUser != null) {
            intent.putExtra(KEY_IS_ENTERPRISE_USER, isEnterpriseUser.booleanValue());
        }
        // A non-Activity context has no task to start in, and Android then requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_earnest_money);
        // False when the extra was left out.
        final boolean isEnterpriseUser = getIntent().getBooleanExtra(KEY_IS_ENTERPRISE_USER, false);
        findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEmptyView = findViewById(R.id.tv_empty);
        mAdapter = new EarnestMoneyAdapter(isEnterpriseUser, new EarnestMoneyAdapter.WithdrawCallback() {
            @Override
            public void withdraw(EarnestMoneyList.EarnestMoneyItem item) {
                // The withdraw screen learns which earnest-money account to draw from through the
                // extension's accountCode.
                JsonObject extension = new JsonObject();
                extension.addProperty("accountCode", item.accountCode);
                // The item's own business code and available balance go along with it.
                startActivity(new Intent(EarnestMoneyActivity.this, NewWithdrawActivity.class)
                        .putExtra(NewWithdrawActivity.KEY_IS_EARNEST_MONEY, true)
                        .putExtra(NewWithdrawActivity.KEY_EXTENSION, extension.toString())
                        .putExtra(NewWithdrawActivity.KEY_AVAILABLE_EARNEST_MONEY_AMOUNT, item.availableBalance)
                        .putExtra(NewWithdrawActivity.KEY_BUSINESS_CODE, item.businessCode)
                        .putExtra(NewWithdrawActivity.KEY_IS_ENTERPRISE_USER, isEnterpriseUser));
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.listView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, as a recharge or withdraw changes the balances.
        ServiceAccessor.getWalletSpayService().getEarnestMoneyAccountList().enqueue(new Callback<StdResponse<EarnestMoneyList>>() {
            @Override
            public void onResponse(Call<StdResponse<EarnestMoneyList>> call, Response<StdResponse<EarnestMoneyList>> response) {
                EarnestMoneyList data = response.body().getData();
                // data can be null, so null is passed then instead of reading items.
                mAdapter.replaceAll(data == null ? null : data.items);
                // The empty hint follows the adapter's count after the replace.
                mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<StdResponse<EarnestMoneyList>> call, Throwable t) {
                // The list loaded before stays shown on failure.
                NetworkToastUtil.showMessage(t, getString(R.string.load_failed));
            }
        });
    }
}
