/*
 * A title bar that inflates its layout into this FrameLayout. It forwards clicks on the back area
 * and on the right action text to one TopBarButtonClickListener. Callers can set the title text
 * and show or hide the right action.
 */
package com.lanvitor.sysmsglib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvitor.sysmsglib.R;

/**
 * 标题栏
 */

public class TopBarView extends FrameLayout {

    private TextView tv_title, tv_right_action;

    private View v_back;

    private TopBarButtonClickListener topBarButtonClickListener;

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    private void init(Context context){
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.msgsdk_top_bar_view,this,true);

        v_back = findViewById(R.id.rl_cancel);
        v_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no listener is set, clicks are ignored.
                if(topBarButtonClickListener != null){
                    topBarButtonClickListener.onLeftClick();
                }
            }
        });

        tv_right_action = (TextView) findViewById(R.id.tv_right_action);
        tv_right_action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(topBarButtonClickListener != null){
                    topBarButtonClickListener.onRightClick();
                }
            }
        });

        tv_title = (TextView)findViewById(R.id.tv_title);
    }

    /**
     * Replaces any earlier listener. Passing null turns both buttons off.
     */
    public void setOnTopBarButtonClickListener(TopBarButtonClickListener topBarButtonClickListener) {
        this.topBarButtonClickListener = topBarButtonClickListener;
    }

    public void setTitleText(String title){
        tv_title.setText(title);
    }

    /**
     * Takes one of View.VISIBLE, INVISIBLE or GONE.
     */
    public void setRightButtonVisibility(int visibility){
        tv_right_action.setVisibility(visibility);
    }

    /**
     * onLeftClick is for the back area and onRightClick for the right action text.
     */
    public interface TopBarButtonClickListener{
        void onLeftClick();
        void onRightClick();
    }
}
