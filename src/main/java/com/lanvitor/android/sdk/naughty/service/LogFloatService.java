package com.lanvitor.android.sdk.naughty.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvitor.android.sdk.naughty.util.RNUtils;

/**
 * An overlay window with the container's latest log lines; a tap refreshes it, a long press
 * closes it.
 */
public class LogFloatService extends Service {
    private static final int LINES = 15;

    private WindowManager mWindowManager;
    private TextView mView;

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mView = new TextView(this);
        mView.setTextColor(Color.GREEN);
        mView.setBackgroundColor(Color.parseColor("#CC000000"));
        mView.setTextSize(10);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                stopSelf();
                return true;
            }
        });
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY. Either type needs the
        // draw-over-other-apps permission, and addView fails without it.
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // The window is not focusable, so keys and the keyboard stay with the app beneath. It is
        // full width and pinned to the bottom.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        mWindowManager.addView(mView, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The text does not follow the log by itself. It changes only on a start or a tap.
        refresh();
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    private void refresh() {
        java.util.List<String> logs = RNUtils.getLogs();
        // Shows the last LINES lines. With 200 logged, that is indices 185 to 199; with fewer than
        // 15, all of them.
        mView.setText(TextUtils.join("\n", logs.subList(Math.max(0, logs.size() - LINES), logs.size())));
    }

    @Override
    public void onDestroy() {
        // This pairs with addView in onCreate. Without it the window would stay after the service
        // ends.
        mWindowManager.removeView(mView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
