/*
 * Shows a custom keyboard panel pinned to the bottom of an Activity's content view and reports to
 * the caller through Router callbacks keyed by the request code passed to show. show inflates and
 * attaches the panel, reports its height in dp, sends each key value as data, and routes the
 * finish action to hide. hide detaches the panel and can report height 0. The single instance
 * keeps the current panel, its parent and the request code, so a new show first removes any panel
 * still attached.
 */
package com.lanvitor.android.sdk.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.keyboard.util.ScreenUtil;
import com.lanvitor.android.sdk.keyboard.widgit.KeyBoardView;

import java.util.HashMap;
import java.util.Map;

/**
 * Kbb Keyboard 帮助类
 */
public class KeyboardHelper {

    private static final String HEIGHT = "height";
    private static final String DATA = "data";
    private ViewGroup mViewGroup;
    private boolean isShow = false;
    private int mPopHeight;
    private int mRequestCode;
    private ViewGroup mView;
    private static KeyboardHelper INSTANCE;

    private KeyboardHelper(){
    }

    public static KeyboardHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (KeyboardHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KeyboardHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * context must be an Activity, because it is cast to one to reach the android.R.id.content
     * container.
     */
    void show(int requestCode, String type, final Context context) {
        if (isShow) {
            // Passing false removes the old panel without sending height 0, since the new panel
            // reports its own height further down.
            hide(context.getApplicationContext(), false);
        }

        // Stored before any callback fires, so every height and key callback goes to the most
        // recent requester.
        mRequestCode = requestCode;
        mViewGroup = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        mView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.keyboard_bottom_view,null);
        final KeyBoardView boardView = mView.findViewById(R.id.keyboard_content);
        boardView.setType(type);
        boardView.setOnFinishListener(new KeyBoardView.OnFinishListener() {
            @Override
            public void onFinish() {
                hide(context, true);
            }

        });
        boardView.setOnKeyboardItemClickListener(new KeyBoardView.OnKeyBoardItemClickListener() {
            @Override
            public void onClick(View view, String value) {
                callBackData(value);
            }
        });
        // consume clicks so they don't reach the views underneath
        boardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The panel is sized to the keyboard view's max height in pixels, and the same value is
        // reported in dp.
        int height = boardView.getMaxHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Setting the height explicitly overrides the WRAP_CONTENT passed to the constructor.
        params.height = height;
        params.gravity = Gravity.BOTTOM;
        mViewGroup.addView(mView,params);
        callBackHeight(ScreenUtil.px2dip(context, height));

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.keyboard_enter_anim);
        mView.startAnimation(animation);
        isShow = true;
    }

    void hide(Context context, boolean isCallbackHeightZero) {
        // Clearing mView below makes a repeated hide skip this block and only send the optional
        // zero-height callback.
        if (mView != null) {
            Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.keyboard_exit_anim);
            mView.startAnimation(animation);
            mViewGroup.removeView(mView);
            mView = null;
            isShow = false;
        }

        if (isCallbackHeightZero) {
            callBackHeight(0);
        }
    }

    public int getPopHeight(){
        return mPopHeight;
    }
    private void callBackHeight(int height){
        // Only zero or negative heights are stored, so getPopHeight reads 0 after a hide with
        // callback and never holds the height of a shown panel.
        if(height<=0){
            mPopHeight = height;
        }

        Map<String,Object> map = new HashMap<>(1);
        map.put(HEIGHT, height);
        // The closing height of 0 uses the two-argument invokeCallback. Shown heights and key
        // values pass false as the extra argument.
        if (height == 0) {
            Router.invokeCallback(mRequestCode, map);
        } else {
            Router.invokeCallback(mRequestCode, map, false);
        }
    }

    private void callBackData(String value){
        Map<String,Object> map = new HashMap<>(1);
        // Each key press sends its value under "data", tagged with the request code of the current
        // panel.
        map.put(DATA, value);
        Router.invokeCallback(mRequestCode, map, false);
    }
}
