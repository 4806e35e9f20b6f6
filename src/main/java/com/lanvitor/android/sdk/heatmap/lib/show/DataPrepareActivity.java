package com.lanvitor.android.sdk.heatmap.lib.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The heat map query: which screen, and optionally whose touches (phone, user type) in which time
 * span. "Show" prepares the heat map of the screen behind it; "clear" drops the touches kept on
 * the device.
 */
public class DataPrepareActivity extends Activity {

    private EditText mPage;
    private EditText mPhone;
    private EditText mUserType;
    private EditText mStart;
    private EditText mEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        mPage = field(form, "页面");
        mPhone = field(form, "手机号");
        mUserType = field(form, "用户类型");
        mStart = field(form, "开始时间");
        mEnd = field(form, "结束时间");
        Button show = button(form, "显示热力图");
        Button clear = button(form, "清理缓存");
        // The form scrolls so all fields and buttons stay reachable on short screens or with the
        // keyboard up.
        ScrollView root = new ScrollView(this);
        root.addView(form);
        setContentView(root);
        Intent intent = getIntent();
        // Only page, phone and user type can be pre-filled. The time fields always start empty.
        mPage.setText(intent.getStringExtra(DataPrepareService.EXTRA_HOT_MAP_PAGE));
        mPhone.setText(intent.getStringExtra(DataPrepareService.EXTRA_PHONE));
        mUserType.setText(intent.getStringExtra(DataPrepareService.EXTRA_USER_TYPE));
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Show heat map" asks for TYPE_ACTION_2. Keep this paired with the service's
                // handling.
                startPrepare(DataPrepareService.TYPE_ACTION_2);
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Clear cache" asks for TYPE_ACTION_1.
                startPrepare(DataPrepareService.TYPE_ACTION_1);
            }
        });
    }

    private void startPrepare(int type) {
        Intent intent = new Intent(this, DataPrepareService.class);
        intent.putExtra(DataPrepareService.EXTRA_TYPE, type);
        intent.putExtra(DataPrepareService.EXTRA_HOT_MAP_PAGE, text(mPage));
        intent.putExtra(DataPrepareService.EXTRA_PHONE, text(mPhone));
        intent.putExtra(DataPrepareService.EXTRA_USER_TYPE, text(mUserType));
        intent.putExtra(DataPrepareService.EXTRA_START_TIME, text(mStart));
        intent.putExtra(DataPrepareService.EXTRA_END_TIME, text(mEnd));
        startService(intent);
        // Finishing returns to the screen behind, which the heat map is of.
        finish();
    }

    private EditText field(LinearLayout form, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setSingleLine(true);
        form.addView(field);
        return field;
    }

    private Button button(LinearLayout form, String text) {
        Button button = new Button(this);
        button.setText(text);
        form.addView(button);
        return button;
    }

    /**
     * Blank or all-space input is sent as null, so the service gets no value rather than an empty
     * one.
     */
    private static String text(EditText editText) {
        String text = editText.getText().toString().trim();
        return text.isEmpty() ? null : text;
    }
}
