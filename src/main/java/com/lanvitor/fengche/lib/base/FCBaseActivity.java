package com.lanvitor.fengche.lib.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the library's screens: a title bar (back, title, submit) above the screen's own
 * content. The bar is hidden until enableNormalTitle is called; the title starts as the label.
 */
public class FCBaseActivity extends FragmentActivity {

    protected TextView mTitle;
    protected TextView mTitleSubmit;
    protected View mTitleBack;
    private View mTitleBar;
    private ViewGroup mContentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the parent's setContentView, since the overrides below fill mContentContainer,
        // which is not found yet.
        super.setContentView(R.layout.baselib_activity_base);
        mTitleBar = findViewById(R.id.baselib_title_bar);
        mTitle = (TextView) findViewById(R.id.baselib_title_tv);
        mTitleSubmit = (TextView) findViewById(R.id.baselib_title_submit);
        mTitleBack = findViewById(R.id.baselib_title_back);
        mContentContainer = (ViewGroup) findViewById(R.id.baselib_base_content);
        mTitle.setText(getTitle());
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mTitleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclasses must call this after super.onCreate; before that the container is null.
        // Removing old content makes a second call replace it instead of stacking.
        mContentContainer.removeAllViews();
        // attachToRoot true adds the inflated layout straight to the container, with layout params
        // taken from it.
        LayoutInflater.from(this).inflate(layoutResID, mContentContainer, true);
    }

    @Override
    public void setContentView(View view) {
        mContentContainer.removeAllViews();
        mContentContainer.addView(view);
    }

    /**
     * Shows the title bar with back and title only.
     */
    protected void enableNormalTitle() {
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleSubmit.setVisibility(View.GONE);
    }

    /**
     * Shows the title bar with a submit action labelled submitText.
     */
    protected void enableNormalTitle(String submitText) {
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleSubmit.setVisibility(View.VISIBLE);
        mTitleSubmit.setText(submitText);
    }

    protected void enableNoTitle() {
        mTitleBar.setVisibility(View.GONE);
    }

    /**
     * The title bar's submit action.
     */
    protected void submit() {
    }

    /**
     * The title bar's back action.
     */
    protected void back() {
        // Subclasses may override this to act before or instead of leaving.
        onBackPressed();
    }
}
