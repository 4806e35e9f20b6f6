package com.lanvitor.android.sdk.naughty.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.adapter.BundleDetailAdapter;
import com.lanvitor.android.sdk.naughty.core.LambdaCallback;
import com.lanvitor.android.sdk.naughty.model.BundleDetailModel;
import com.lanvitor.android.sdk.naughty.util.RNUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The published versions of one bundle (extra EXTRA_BUNDLE_NAME); a row downloads its version.
 */
public class BundleDetailActivity extends Activity {
    public static final String EXTRA_BUNDLE_NAME = "EXTRA_BUNDLE_NAME";

    private TextView mInfo;
    private String mBundleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundleName = getIntent().getStringExtra(EXTRA_BUNDLE_NAME);
        setTitle(mBundleName);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mInfo = new TextView(this);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        final BundleDetailAdapter adapter = new BundleDetailAdapter(this);
        list.setAdapter(adapter);
        layout.addView(mInfo);
        layout.addView(list);
        setContentView(layout);
        // Needs mInfo, made above. The current version shows before the history arrives.
        setInfo();
        // The list stays empty until the history comes back. Each answer replaces all rows through
        // setItems.
        RNManager.getBundleManager().requireBundleHistory(mBundleName, new LambdaCallback<List<BundleDetailModel>>() {
            @Override
            public void onCallback(List<BundleDetailModel> value) {
                // Row 0 is a header of column titles, so the adapter's first row is never a real
                // version.
                BundleDetailModel header = new BundleDetailModel();
                header.setVersion("版本");
                header.setBranch("分支");
                header.setCreatedAt("日期");
                header.setState("状态");
                List<BundleDetailModel> rows = new ArrayList<>();
                rows.add(header);
                for (BundleDetailModel model : value) {
                    // Status holds the row's action label, and it is the same download label on
                    // every version.
                    model.setStatus("下载");
                    rows.add(model);
                }
                adapter.setItems(rows);
            }
        });
    }

    /**
     * Shows the version of the bundle now in effect.
     */
    public void setInfo() {
        // RNUtils.getVersion gives "" when no version is in effect, so the label then ends at the
        // colon.
        mInfo.setText("当前版本：" + RNUtils.getVersion(mBundleName));
    }
}
