package com.lanvitor.android.sdk.naughty.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.adapter.BundleAdapter;
import com.lanvitor.android.sdk.naughty.core.LambdaCallback;
import com.lanvitor.android.sdk.naughty.model.BundleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundles on the device with the newest version of each on the bundle server; a row opens
 * the bundle's versions.
 */
public class BundleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title: "Bundle management".
        setTitle("Bundle 管理");
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        final BundleAdapter adapter = new BundleAdapter(this);
        list.setAdapter(adapter);
        setContentView(list);
        // The adapter is filled only inside the callback, so the list stays empty until it
        // answers.
        RNManager.getBundleManager().requireBundleList(new LambdaCallback<List<BundleModel>>() {
            @Override
            public void onCallback(List<BundleModel> value) {
                // The first row is the header.
                BundleModel header = new BundleModel();
                // Column labels: name, current version, newest version, date.
                header.setName("名称");
                header.setVersion("当前版本");
                header.setNewVersion("最新版本");
                header.setDate("日期");
                // A fresh list per answer, so the header appears only once.
                List<BundleModel> rows = new ArrayList<>();
                rows.add(header);
                rows.addAll(value);
                adapter.setItems(rows);
            }
        });
    }
}
