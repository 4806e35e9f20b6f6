package com.lanvitor.android.sdk.naughty.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.util.RNUtils;

/**
 * Props for debug launches ("key=value" a line) and the module to open with them from the
 * bundle on disk (RNManager.loadRemoteBundle).
 */
public class ConfigActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("配置");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText module = new EditText(this);
        module.setHint("模块名");
        // Both fields start with the last saved values, or "" on first use.
        module.setText(RNUtils.getLastModuleName(this));
        final EditText props = new EditText(this);
        props.setHint("key=value");
        props.setText(RNUtils.getConfigProps(this));
        Button open = new Button(this);
        open.setText("保存并打开");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are saved before opening, so they are kept even if opening fails.
                // apply makes them readable at once, before the disk write ends.
                RNUtils.saveConfigProps(ConfigActivity.this, props.getText().toString());
                RNUtils.saveModuleName(ConfigActivity.this, module.getText().toString());
                RNManager.loadRemoteBundle(ConfigActivity.this, module.getText().toString());
            }
        });
        layout.addView(module);
        layout.addView(props);
        layout.addView(open);
        setContentView(layout);
    }
}
