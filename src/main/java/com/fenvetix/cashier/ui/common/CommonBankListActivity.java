package com.fenvetix.cashier.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.OpenBankInfo;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.ui.BaseActivity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The banks that take part in a business (its busid): the picked bank goes back to the caller as
 * "openBankInfo" with result code RESULT_BANK_PICKED.
 */
public class CommonBankListActivity extends BaseActivity {
    /**
     * The caller checks this code rather than RESULT_OK. A screen closed any other way returns
     * RESULT_CANCELED.
     */
    public static final int RESULT_BANK_PICKED = 2457;
    private static final int LOADED = 1;
    private static final int FAILED = 2;

    private final List<OpenBankInfo> banks = new ArrayList<OpenBankInfo>();
    private BankAdapter adapter;
    /**
     * Written on the background thread and read by handleMessage after the FAILED message.
     */
    private String failure;

    public static Intent getIntent(Context context, String bankName, String busId) {
        Intent intent = new Intent(context, CommonBankListActivity.class);
        intent.putExtra("bankName", bankName);
        intent.putExtra("busId", busId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_zzhk1_bank_list"));
        initUI();
        loadBanks();
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle("选择银行");
        ListView list = (ListView) findViewById(getId("bank_list"));
        adapter = new BankAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bank goes into the extras whole, so OpenBankInfo must be Serializable or
                // Parcelable.
                setResult(RESULT_BANK_PICKED, new Intent().putExtra("openBankInfo", banks.get(position)));
                finish();
            }
        });
    }

    private void loadBanks() {
        final String busId = getIntent().getStringExtra("busId");
        runOnBackThread("bank list", new Runnable() {
            @Override
            public void run() {
                showProgressDialog(null);
                try {
                    ApiResult result = BusinessApi.getInstance().queryBankList("", busId);
                    // Only code "0000" with an array payload counts as loaded. Anything else ends
                    // the screen with the server's message.
                    if ("0000".equals(result.code) && result.payload instanceof JSONArray) {
                        JSONArray array = (JSONArray) result.payload;
                        // Parsed into a separate list and swapped in on the UI thread, so the
                        // adapter never sees a half-filled list. One bad element throws, and the
                        // whole load fails.
                        final List<OpenBankInfo> loaded = new ArrayList<OpenBankInfo>();
                        for (int i = 0; i < array.length(); i++) {
                            loaded.add(OpenBankInfo.fromJson(array.getJSONObject(i)));
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                banks.clear();
                                banks.addAll(loaded);
                                // An empty array leaves the list empty and the screen open.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        failure = result.message;
                        defaultHandler.sendEmptyMessage(FAILED);
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse error, is shown with the same network
                    // message.
                    failure = "网络连接异常";
                    defaultHandler.sendEmptyMessage(FAILED);
                } finally {
                    // The dialog is hidden on every path, success or failure.
                    hideProgressDialog();
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == FAILED) {
            // The error is shown and the screen closes without setResult.
            showErrorMessageAndFinish(failure);
            return true;
        }
        return super.handleMessage(msg);
    }

    private class BankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only its bank name is set again.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(getLayout("fenvetix_common_item_bank_list"), parent, false);
            ((TextView) view.findViewById(getId("bank_name"))).setText(banks.get(position).bankName);
            return view;
        }
    }
}
