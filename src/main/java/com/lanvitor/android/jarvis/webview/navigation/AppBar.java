package com.lanvitor.android.jarvis.webview.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.navigation.parser.ConfigReader;
import com.lanvitor.android.jarvis.webview.navigation.parser.model.NavigationConfig;
import com.lanvitor.android.jarvis.webview.navigation.util.StringUtil;
import com.lanvitor.android.router.core.Router;

import java.util.List;

/**
 * The container's navigation bar: lead buttons, the centre title and tail buttons as the
 * NavigationConfig says (first read from the assets' config JSON), with a loading progress line
 * under it. A button opens its protocol; the container's own protocols
 * (scheme://backOldClick|closeClick|moreClick|shareClick/jarvisWebviewNavigation) act on the page.
 */
public class AppBar extends LinearLayout {

    /**
     * Only a protocol whose last path segment is this name is handled by the page and not routed.
     */
    private static final String NAVIGATION_MODULE = "jarvisWebviewNavigation";

    private final LinearLayout mLead;
    private final LinearLayout mTail;
    private final TextView mTitle;
    private final ProgressBar mProgress;
    private NavigationConfig mConfig;
    private Fragment mFragment;

    public AppBar(Context context) {
        this(context, null);
    }

    public AppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The row holds lead, title and tail side by side, at least 48dp high.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(48));
        mLead = new LinearLayout(context);
        mTail = new LinearLayout(context);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(mLead);
        // Weight 1 with zero width gives the title all the width the two sides leave.
        row.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(mTail);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A 2dp horizontal line under the row, hidden until showProgress.
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(100);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2)));
        NavigationConfig config = ConfigReader.getInstance().getConfig(context);
        // Without a readable config, the defaults apply: a visible title and enabled but empty
        // sides.
        updateConfig(config == null ? new NavigationConfig() : config);
    }

    public NavigationConfig getConfig() {
        return mConfig;
    }

    /**
     * Can be called again at any time; both sides are rebuilt from the new config.
     */
    public void updateConfig(NavigationConfig config) {
        mConfig = config;
        // Without a colour, the current background stays; an unparseable one becomes white.
        if (!TextUtils.isEmpty(config.getBackgroundColor())) {
            setBackgroundColor(parseColor(config.getBackgroundColor(), Color.WHITE));
        }
        NavigationConfig.CenterMode center = config.getCenterMode();
        String text = center.getText();
        // For any type other than "title", the text comes from the options; if several are
        // selected, the last one wins, and if none is, the title is empty.
        if (!"title".equals(center.getType())) {
            text = null;
            for (NavigationConfig.CenterMode.Option option : center.getOptions()) {
                if (option.isSelect()) {
                    text = option.getText();
                }
            }
        }
        mTitle.setText(text);
        // INVISIBLE rather than GONE keeps the title's width, so the tail buttons stay on the
        // right.
        mTitle.setVisibility(center.isEnable() ? VISIBLE : INVISIBLE);
        style(mTitle, center.getColor(), center.getSize());
        fill(mLead, config.getLeadMode());
        fill(mTail, config.getTailMode());
    }

    private void fill(LinearLayout side, NavigationConfig.SideMode mode) {
        // Clearing first keeps repeated updateConfig calls from stacking buttons.
        side.removeAllViews();
        List<NavigationConfig.BtnBean> buttons = mode.getBtn();
        if (!mode.isEnable() || buttons == null) {
            return;
        }
        for (final NavigationConfig.BtnBean button : buttons) {
            // Null entries in the JSON list are skipped without leaving a gap.
            if (button == null) {
                continue;
            }
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(dp(12), 0, dp(12), 0);
            view.setText(button.getTitle());
            int icon = StringUtil.getResourceIdFromString(button.getImageUrl());
            // A resource id of 0 means the image named no drawable; the button then shows only its
            // title.
            if (icon != 0) {
                view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            }
            style(view, mode.getColor(), mode.getSize());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(button.getProtocol());
                }
            });
            side.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48)));
        }
    }

    private void onButtonClick(String protocol) {
        if (TextUtils.isEmpty(protocol)) {
            return;
        }
        Uri uri = Uri.parse(protocol);
        JarvisWebviewFragment page = mFragment instanceof JarvisWebviewFragment ? (JarvisWebviewFragment) mFragment : null;
        // The container's own protocols act only when the host fragment is a
        // JarvisWebviewFragment; otherwise they are routed like any other protocol.
        if (page != null && NAVIGATION_MODULE.equals(uri.getLastPathSegment())) {
            String action = uri.getHost();
            if ("backOldClick".equals(action)) {
                page.backPressed();
            } else if ("closeClick".equals(action)) {
                Activity activity = page.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            } else if ("moreClick".equals(action)) {
                page.onClickRightMore();
            } else if ("shareClick".equals(action)) {
                page.onClickSubRight();
            }
            // An unknown action under this module is dropped and not routed.
            return;
        }
        // An activity is preferred as the context so the router can start screens for a result.
        Router.start(mFragment != null && mFragment.getActivity() != null ? mFragment.getActivity() : getContext(), protocol);
    }

    private void style(TextView view, String color, float size) {
        if (!TextUtils.isEmpty(color)) {
            view.setTextColor(parseColor(color, Color.BLACK));
        }
        // A size of 0 or less keeps the view's default text size.
        if (size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    private static int parseColor(String color, int fallback) {
        try {
            // Throws IllegalArgumentException for an unknown colour string, which here becomes the
            // fallback.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Must be set before the container's own protocols can reach the page.
     */
    public void putExtraRouterContext(Fragment fragment) {
        mFragment = fragment;
    }

    public void showProgress() {
        // Reset to 0 so a new load does not start from the previous page's value.
        mProgress.setProgress(0);
        mProgress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        mProgress.setVisibility(GONE);
    }

    /**
     * Does not change visibility; a hidden bar stays hidden.
     */
    public void setProgress(int progress) {
        mProgress.setProgress(progress);
    }

    private int dp(int value) {
        // Truncates: 48dp at density 1.5 is 72px, and 2dp at density 0.75 is 1px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
