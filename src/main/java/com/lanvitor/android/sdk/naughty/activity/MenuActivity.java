/*
 * Debug menu screen whose buttons lead to the React Native and diagnostic tools. All buttons share
 * one click handler that dispatches on the view id. Two buttons load bundles through RNManager,
 * one starts the floating log service, and three open other screens.
 */
package com.lanvitor.android.sdk.naughty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvitor.android.sdk.naughty.R;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.service.LogFloatService;

/**
 * MENU入口
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.naughty_float_menu);
        // Shows the up arrow; tapping it reaches onSupportNavigateUp, which finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button scan = findViewById(R.id.naughty_scan);
        Button config = findViewById(R.id.naughty_config);
        Button local = findViewById(R.id.naughty_load_local);
        Button log = findViewById(R.id.naughty_log);
        Button props = findViewById(R.id.naughty_props_history);
        Button bundle = findViewById(R.id.naughty_bundle);
        // Each button is wired only when findViewById returns it, so a layout without one of these
        // ids is skipped instead of throwing.
        if (scan != null) {
            scan.setOnClickListener(this);
        }
        if (config != null) {
            config.setOnClickListener(this);
        }
        if (local != null) {
            local.setOnClickListener(this);
        }
        if (log != null) {
            log.setOnClickListener(this);
        }
        if (props != null) {
            props.setOnClickListener(this);
        }
        if (bundle != null) {
            bundle.setOnClickListener(this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.naughty_scan) {
            RNManager.loadScanBundle(MenuActivity.this);
        } else if (id == R.id.naughty_config) {
            Intent intent = new Intent(MenuActivity.this, ConfigActivity.class);
            // SINGLE_TOP reuses the target screen when it is already on top of the task instead of
            // stacking a second copy; the same flag is set for the two screens below.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } else if (id == R.id.naughty_load_local) {
            RNManager.loadLocalBundle(MenuActivity.this);
        } else if (id == R.id.naughty_log) {
            // Starting a service that is already running delivers another start request instead of
            // creating a second instance.
            startService(new Intent(this, LogFloatService.class));
        } else if (id == R.id.naughty_props_history) {
            Intent intent = new Intent(MenuActivity.this, PropsHistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (id == R.id.naughty_bundle) {
            Intent intent = new Intent(MenuActivity.this, BundleActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
