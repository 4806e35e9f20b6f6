package com.fenvetix.cashier.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the branch of the bank ("bank_name", "bank_code") where the settlement account is held:
 * first the province, then the area, then the branch. The choice goes back with result code
 * CorrectMerchantInfoActivity.QUERY_BANK_BRANCH_RESULT.
 */
public class FenvetixRegisterBankBranchActivity extends BaseActivity {

    /** A province, area or branch: its name and code. */
    public static class LocalInfo implements Serializable {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows each entry's toString in the row's "tv" view, so this sets the
            // text of the list.
            return name;
        }
    }

    /**
     * The adapter's own backing list. It is only changed on the UI thread, followed by
     * notifyDataSetChanged.
     */
    private final List<LocalInfo> shown = new ArrayList<LocalInfo>();
    private ArrayAdapter<LocalInfo> adapter;
    private LocalInfo province;
    private LocalInfo area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_register_bank_branch"));
        initUI();
        load(null);
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle(getIntent().getStringExtra("bank_name"));
        ListView list = (ListView) findViewById(getId("branch_list"));
        adapter = new ArrayAdapter<LocalInfo>(this, getLayout("fenvetix_region_list_item"), getId("tv"), shown);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalInfo picked = shown.get(position);
                // Taps fill province, then area. A tap once both are set is the branch and ends
                // the screen.
                if (province == null) {
                    province = picked;
                    load(picked.getCode());
                } else if (area == null) {
                    // Area is set before load runs, because load checks area on the back thread to
                    // choose the branch query.
                    area = picked;
                    load(picked.getCode());
                } else {
                    Intent data = new Intent();
                    // These keys, spelled as they are, are what the result carries. Renaming one
                    // changes what the receiving screen gets.
                    data.putExtra("provice_name", province.getName());
                    data.putExtra("provice_code", province.getCode());
                    data.putExtra("area_name", area.getName());
                    data.putExtra("area_code", area.getCode());
                    data.putExtra("bank_branch_name", picked.getName());
                    data.putExtra("bank_branch_code", picked.getCode());
                    setResult(CorrectMerchantInfoActivity.QUERY_BANK_BRANCH_RESULT, data);
                    finish();
                }
            }
        });
    }

    /** The provinces (no code), the areas of a province, or the branches of an area. */
    private void load(final String code) {
        runOnBackThread("bank branches", new Runnable() {
            @Override
            public void run() {
                showProgressDialog(null);
                try {
                    final List<LocalInfo> loaded = new ArrayList<LocalInfo>();
                    // Provinces and areas come from getBankBranches. Branches come from
                    // getBankList, for this bank's code and the area's code.
                    if (area == null) {
                        loaded.addAll(BusinessApi2.getInstance().getBankBranches(code));
                    } else {
                        ApiResult result = BusinessApi2.getInstance().getBankList(getIntent().getStringExtra("bank_code"), code);
                        // Only "0000" with an array payload adds entries. Any other answer shows
                        // an empty list.
                        if ("0000".equals(result.code) && result.payload instanceof JSONArray) {
                            JSONArray array = (JSONArray) result.payload;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                LocalInfo info = new LocalInfo();
                                // optString gives "" for a missing key, so an entry is never
                                // null-named.
                                info.setName(item.optString("name"));
                                info.setCode(item.optString("code"));
                                loaded.add(info);
                            }
                        }
                    }
                    // The list is swapped on the UI thread, because the adapter may only see its
                    // list change there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            shown.clear();
                            shown.addAll(loaded);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // On failure the list keeps its earlier entries.
                    showErrorMessage(e);
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }
}
