/*
 * Shows a draggable overlay window with one recorded props history entry: its time, name, router,
 * branch, version and props as JSON. onCreate builds the view and adds it to the window manager.
 * onStartCommand loads the stored history and subscribes to the props history topic, and each
 * message becomes the current entry at index 0. The previous, next and latest buttons move
 * mCurrentIndex through mHistoryList, a double tap copies the entry to the clipboard, and a
 * sideways swipe stops the service, whose onDestroy unsubscribes and removes the view.
 */
package com.lanvitor.android.sdk.naughty.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvitor.android.sdk.naughty.R;
import com.lanvitor.android.sdk.naughty.model.PropsHistory;
import com.lanvitor.android.sdk.naughty.util.ClipboardManagerUtil;
import com.lanvitor.android.sdk.naughty.util.DoubleClick;
import com.lanvitor.android.sdk.naughty.util.event.EventDispatcher;
import com.lanvitor.android.sdk.naughty.util.event.ISubscriber;
import com.lanvitor.android.sdk.naughty.util.history.PropsHistoryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PropsFloatService extends Service implements ISubscriber, View.OnClickListener {

    private TextView tvTimestamp, tvName, tvRouter, tvBranch, tvVersion, tvProps;
    private TextView tvPre, tvNext, tvLatest;
    private WindowManager windowManager;
    private View view;
    private WindowManager.LayoutParams layoutParams;
    private int statusBarHeight;
    private boolean viewAdded;
    private int mSubscriberCode;
    /**
     * Marks an empty history; onClick ignores the buttons while the index holds this value.
     */
    private final int NO_INDEX = -1;
    private List<PropsHistory> mHistoryList = new ArrayList<>();
    private PropsHistory mPropsHistory;
    /**
     * Position of mPropsHistory in mHistoryList; 0 is what the latest button and each new message
     * select, and higher indexes are reached with the previous button.
     */
    private int mCurrentIndex;

    /**
     * Two touch-downs less than 500 ms apart copy the shown entry as JSON to the clipboard and
     * show a toast.
     */
    private DoubleClick mDoubleClick = new DoubleClick(new DoubleClick.Callback<Void>() {
        @Override
        public void pass(Void nothing) {
            ClipboardManagerUtil.setText(JSON.toJSONString(mPropsHistory));
            Toast.makeText(view.getContext(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mSubscriberCode = EventDispatcher.getInstance().subscribe("TOPIC_PROPS_HISTORY", this);
        mHistoryList = PropsHistoryUtil.getPropsHistoryList();
        // An empty history leaves mPropsHistory null, so refreshContent draws nothing until a
        // message arrives.
        if (mHistoryList.isEmpty()) {
            mCurrentIndex = NO_INDEX;
        } else {
            mCurrentIndex = 0;
        }
        if (mCurrentIndex != NO_INDEX) {
            mPropsHistory = mHistoryList.get(mCurrentIndex);
        }
        refreshContent();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void subscribe(String topic, Object msg) {
        mPropsHistory = (PropsHistory) msg;
        mHistoryList = PropsHistoryUtil.keepCapacity(mHistoryList, mPropsHistory);
        mCurrentIndex = 0;
        // The view is only redrawn while it is attached to the window; the new entry and index are
        // stored either way.
        if (viewAdded) {
            refreshContent();
        }
    }

    private void refreshContent() {
        if (mPropsHistory == null) {
            return;
        }
        // Posting moves the updates onto the view's thread whichever thread called, and
        // mPropsHistory is read when the runnable runs, not when it was posted.
        view.post(new Runnable() {
            @Override
            public void run() {
                String displayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(mPropsHistory.getTimestamp()));
                tvTimestamp.setText(displayTime);
                tvName.setText(mPropsHistory.getName());
                tvRouter.setText(mPropsHistory.getRouter());
                tvBranch.setText(mPropsHistory.getBranch());
                tvVersion.setText(mPropsHistory.getVersion());
                tvProps.setText(JSON.toJSONString(mPropsHistory.getProps()));
            }
        });
    }

    @Override
    public void onDestroy() {
        EventDispatcher.getInstance().unsubscribe(mSubscriberCode);
        removeView();
        super.onDestroy();
    }

    public void removeView() {
        if (viewAdded) {
            windowManager.removeView(view);
            viewAdded = false;
        }
    }

    private void createFloatView() {
        view = LayoutInflater.from(this).inflate(R.layout.naughty_view_props_float, null);
        tvTimestamp = view.findViewById(R.id.tv_timestamp_value);
        tvName = view.findViewById(R.id.tv_name_value);
        tvRouter = view.findViewById(R.id.tv_router_value);
        tvBranch = view.findViewById(R.id.tv_branch_value);
        tvVersion = view.findViewById(R.id.tv_version_value);
        tvProps = view.findViewById(R.id.tv_props_value);
        tvPre = view.findViewById(R.id.tv_pre);
        tvNext = view.findViewById(R.id.tv_next);
        tvLatest = view.findViewById(R.id.tv_latest);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int type;
        // Overlays use TYPE_SYSTEM_ALERT below Android O and TYPE_APPLICATION_OVERLAY from O on,
        // the type Android requires there for app overlays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Full width and content height; FLAG_NOT_FOCUSABLE leaves key input to the window
        // underneath, and top-left gravity makes x and y offsets from the top-left corner.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        view.setOnTouchListener(new View.OnTouchListener() {
            // Finger position inside the view at touch-down, used to keep that point under the
            // finger while dragging and to measure the swipe on release.
            float[] downOffset = new float[]{0f, 0f};

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                int eventAction = event.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        downOffset[0] = event.getX();
                        downOffset[1] = event.getY();
                        mDoubleClick.emit();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The window origin is the raw screen position minus the touch offset; for
                        // rawX 500 and a down x of 120 the window's left edge moves to 380.
                        refreshView((int) (event.getRawX() - downOffset[0]), (int) (event.getRawY() - downOffset[1]));
                        break;
                    case MotionEvent.ACTION_UP:
                        float x = event.getX();
                        float y = event.getY();
                        // 横向滑动关闭悬浮窗
                        if ((y - downOffset[1]) < 20 && Math.abs(x - downOffset[0]) > 200) {
                            stopSelf();
                        }
                        break;

                }
                return false;
            }
        });
        tvPre.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvLatest.setOnClickListener(this);
        refresh();
    }

    @Override
    public void onClick(View v) {
        // With no history the buttons do nothing, which also keeps the get below from indexing an
        // empty list.
        if (mCurrentIndex == NO_INDEX) {
            return;
        }
        int id = v.getId();
        // Previous moves to a higher index and stops at the list's end, next moves toward 0; at
        // either edge a toast shows and the index stays as it was.
        if (id == R.id.tv_pre) {
            if (mCurrentIndex < mHistoryList.size() - 1) {
                mCurrentIndex++;
            } else {
                Toast.makeText(view.getContext(), "到底啦", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.tv_next) {
            if (mCurrentIndex > 0) {
                mCurrentIndex--;
            } else {
                Toast.makeText(view.getContext(), "到顶啦", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.tv_latest) {
            mCurrentIndex = 0;
        }
        mPropsHistory = mHistoryList.get(mCurrentIndex);
        refreshContent();
    }

    private void refreshView(int x, int y) {
        // The status bar height is measured once from the top of the visible display frame and
        // cached; a measured 0 is measured again on the next move.
        if (statusBarHeight == 0) {
            View rootView = view.getRootView();
            Rect frame = new Rect();
            rootView.getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
        }
        layoutParams.x = x;
        // With rawY 300, a down y of 40 and a 60 px status bar, the window's y becomes 200.
        layoutParams.y = y - statusBarHeight;
        refresh();
    }

    private void refresh() {
        // The first call adds the view and later calls only update its layout, so viewAdded must
        // match the window manager's state; removeView clears it.
        if (viewAdded) {
            windowManager.updateViewLayout(view, layoutParams);
        } else {
            windowManager.addView(view, layoutParams);
            viewAdded = true;
        }
    }

}
