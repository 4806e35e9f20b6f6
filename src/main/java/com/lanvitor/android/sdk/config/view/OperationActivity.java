/*
 * Builds a screen with a host list and three buttons, all of which go through SCConfig.with(). One
 * calls showConfig and shows the map handed to its listener, one passes this activity to
 * scanLackRNHost, and one shows the current host map. Every result is displayed through a single
 * ConfigAdapter that the click listeners share.
 */
package com.lanvitor.android.sdk.config.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.config.R;
import com.lanvitor.android.sdk.config.SCConfig;

import java.util.Map;

/**
 * 操作界面
 */
public class OperationActivity extends AppCompatActivity {

  private static final String TAG = "OperationActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_operation);
    RecyclerView rvConfig    = (RecyclerView) findViewById(R.id.rv_config);
    Button       btnConfig   = (Button) findViewById(R.id.btn_config);
    Button       btnScanRn   = (Button) findViewById(R.id.btn_scan_rn);
    Button       btnShowInfo = (Button) findViewById(R.id.btn_show_config);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    rvConfig.setLayoutManager(linearLayoutManager);
    // The listeners below capture this adapter, so each button refreshes the same list.
    ConfigAdapter configAdapter = new ConfigAdapter();
    rvConfig.setAdapter(configAdapter);
    btnConfig.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SCConfig.with().showConfig(v.getContext(), new SCConfig.OnHostPickedListener() {
          @Override
          public void onHostPicked(Map<String, String> hostMap) {
            // The delivered map replaces the list contents, shown sorted by key.
            configAdapter.setHostMap(hostMap);
          }
        });
      }
    });
    btnScanRn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SCConfig.with().scanLackRNHost(OperationActivity.this);
      }
    });
    btnShowInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A null map clears the list rather than leaving the previous rows on screen.
        if (SCConfig.with().getHostMap() == null) {
          configAdapter.setHostMap(null);
          return;
        }
        configAdapter.setHostMap(SCConfig.with().getHostMap());
      }
    });
  }
}
