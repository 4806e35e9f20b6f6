/*
 * Shows one plugin's details, using extras from the launching intent: a title, a help popup and an
 * optional WebView. initView must run before initData, because initData writes into the views and
 * popup children that initView looks up. The help icon opens a full-width popup at the bottom
 * showing the icon, name, description, author and version, and the window is dimmed while it is
 * open. The share icon sends the H5 URL if one was passed, otherwise the plugin name, through the
 * system chooser.
 */
package com.lanvitor.watchdog.service.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lanvitor.watchdog.R;

public class PluginDetailActivity extends AppCompatActivity {
    //详情布局
    private TextView mTitleTv;
    private ImageView mCloseImg, mHelpImg, mShareImg;
    private WebView mWebView;
    /**
     * Set only when the customH5Url extra is present; otherwise it stays null and sharing falls
     * back to the name.
     */
    private String mCustomH5Url;
    //弹框布局
    private View mPopView;
    private PopupWindow mPopupWindow;
    private LinearLayout mRootView;
    private ImageView mPluginImage;
    private TextView mPluginNameTv;
    private TextView mPluginDescTv;
    private TextView mPluginAuthorTv;
    private TextView mPluginVersionTv;
    //传递参数
    private Object mIcon;
    private String mName;
    private String mAuthor;
    private String mDesc;
    private String mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_detail_layout);
        initView();
        initData();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.plugin_title);
        mCloseImg = findViewById(R.id.close_img);
        mHelpImg = (ImageView) findViewById(R.id.help_img);
        mShareImg = (ImageView) findViewById(R.id.share_img);
        mWebView = findViewById(R.id.custom_wv);
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginDetailActivity.this.finish();
            }
        });

        //初始化弹框数据
        mPopView = LayoutInflater.from(this).inflate(R.layout.plugin_detail_popwindow, null);
        mRootView = (LinearLayout) mPopView.findViewById(R.id.root_view);
        mPluginImage = mPopView.findViewById(R.id.plugin_img);
        mPluginNameTv = mPopView.findViewById(R.id.plugin_name);
        mPluginDescTv = mPopView.findViewById(R.id.plugin_desc);
        mPluginAuthorTv = mPopView.findViewById(R.id.plugin_author);
        mPluginVersionTv = mPopView.findViewById(R.id.plugin_version);
        // The popup is built once here and reused on every help click. It spans the full width and
        // is only as tall as its content.
        mPopupWindow = new PopupWindow(mPopView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //help弹框
        mHelpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Made focusable so that the popup takes input focus from the activity while it is
                // shown.
                mPopupWindow.setFocusable(true);
                // The clicked view belongs to this activity's window; showAtLocation takes it
                // only for its window token.
                mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                // Halves the opacity of this activity's window behind the popup; the dismiss
                // listener below restores it to 1.
                setBackgroundAlpha(0.5f);
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        //分享
        mShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // TextUtils.isEmpty treats null and empty alike, so a plugin without an H5 page
                // shares its name.
                if(!TextUtils.isEmpty(mCustomH5Url)){
                    shareIntent.putExtra(Intent.EXTRA_TEXT,mCustomH5Url);
                }else{
                    shareIntent.putExtra(Intent.EXTRA_TEXT, mName);
                }
                startActivity(Intent.createChooser(shareIntent, "分享"));
            }
        });
    }

    private void initData() {
        // Each extra is read by key. icon must be an Integer and the others Strings, or the casts
        // fail at runtime.
        Bundle bundle = this.getIntent().getExtras();
        mName = (String) bundle.get("name");
        mAuthor = (String) bundle.get("author");
        mDesc = (String) bundle.get("desc");
        mIcon = (Integer) bundle.get("icon");
        mVersion = (String) bundle.get("version");

        mTitleTv.setText(mName);
        mPluginNameTv.setText(mName);
        mPluginAuthorTv.setText(mAuthor);
        mPluginVersionTv.setText(mVersion);
        //加载图标
        Glide.with(this).load(mIcon).into(mPluginImage);
        mPluginDescTv.setText(mDesc);
        //传入customH5Url时才在详情的webview中加载对应H5
        if(bundle.get("customH5Url") != null){
            mCustomH5Url = (String) bundle.get("customH5Url");
            mWebView.setVisibility(View.VISIBLE);
            try{
                //加载h5
                mWebView.loadUrl(mCustomH5Url);
                // The client is attached after the first load has started. It loads links followed
                // from the page in this same WebView.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            mWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the alpha of the whole activity window through its layout params. 0.5f is used while
     * the popup is open, and 1f gives full opacity again.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
