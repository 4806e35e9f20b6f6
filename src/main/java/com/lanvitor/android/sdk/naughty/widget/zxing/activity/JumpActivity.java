package com.lanvitor.android.sdk.naughty.widget.zxing.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.util.RNUtils;

/**
 * Opens a bundle from a development server given by a scanned code ("http://host:port/?module=name").
 * The camera is a device this host does not have: the code's text is entered in a field.
 */
public class JumpActivity extends Activity {
    /**
     * The caller must pass TYPE_BUNDLE under this key. Any other value, or none, makes every code
     * invalid.
     */
    public static final String REQUEST_TYPE = "REQUEST_TYPE";
    /** The code names a bundle on a development server. */
    public static final int TYPE_BUNDLE = 1;

    private EditText mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫码加载");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mCode = new EditText(this);
        mCode.setHint("http://host:port/?module=name");
        Button open = new Button(this);
        open.setText("打开");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanned(mCode.getText().toString());
            }
        });
        layout.addView(mCode);
        layout.addView(open);
        setContentView(layout);
    }

    void onScanned(String code) {
        // trim() drops the spaces and line breaks that pasted text often carries.
        Uri uri = Uri.parse(code.trim());
        String module = uri.getQueryParameter("module");
        if (getIntent().getIntExtra(REQUEST_TYPE, 0) != TYPE_BUNDLE || uri.getAuthority() == null || TextUtils.isEmpty(module)) {
            Toast.makeText(this, "无效的二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server and the module are saved before the remote screen starts.
        RNUtils.saveServer(this, uri.getAuthority());
        RNUtils.saveModuleName(this, module);
        RNManager.getInstance().setComponentName(module).startRemoteActivity(this);
        // Finishing means Back from the opened module does not return to the entry field.
        finish();
    }
}
