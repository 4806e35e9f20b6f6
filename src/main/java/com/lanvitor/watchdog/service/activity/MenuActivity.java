/*
 * Shows the plugin menu as a vertical list of categories taken from the shared
 * PluginCenter.mMenuAdapterData list, sorted so the custom-tools category comes first. onCreate
 * sets up the views and fills the list once. It then registers an observer that rebuilds the list
 * when PluginCenter reports a menu change, and finally starts the plugin load from the server. The
 * close icon finishes the activity, and onDestroy runs the PluginCenter cleanup.
 */
package com.lanvitor.watchdog.service.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.plugincenter.component_lib.widget.SwipeBackLayout;
import com.lanvitor.watchdog.R;
import com.lanvitor.watchdog.service.PluginCenter;
import com.lanvitor.watchdog.service.adapter.MenuAdapter;
import com.lanvitor.watchdog.service.data.PluginCollectionVO;
import com.lanvitor.watchdog.service.helper.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MenuActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_layout);
        initView();
        initData();
        //有可能动态插件数据发生了改变需要重新加载
        PluginCenter.registerObserver(new PluginCenter.PluginMenuDataObserver() {
            @Override
            public void onMenuDataChange(ArrayList<PluginCollectionVO> data) {
                initData();
            }
        });
        PluginCenter.loadPluginsFormServer();
    }


    private void initView() {
        //悬浮窗操作权限申请
        if (!PermissionUtil.canDrawOverlays(this)) {
            PluginCenter.requestPermission(this);
        }
        ImageView imageView = (ImageView) findViewById(R.id.menu_close_img);
        SwipeBackLayout root = (SwipeBackLayout) findViewById(R.id.menu_root);
        root.setDirectionMode(SwipeBackLayout.BOTTOM);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuActivity.this.finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.menu_rc);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置状态栏颜色
            getWindow().setStatusBarColor(Color.parseColor("#ADACAC"));
        }
        //状态栏图标为浅色
        setDarkStatus(this, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("MenuActivity","onNewIntent: ---");
    }


    //初始化ui
    private void initData() {
        // A new adapter is built on every call, including each observer callback, and it replaces
        // the one already on the RecyclerView.
        MenuAdapter adapter = new MenuAdapter(this);
        //排序 自定义工具置顶
        Collections.sort(PluginCenter.mMenuAdapterData, new Comparator<PluginCollectionVO>() {
            @Override
            public int compare(PluginCollectionVO o1, PluginCollectionVO o2) {
                return ("自定义工具".equals(o2.type) ? 1 : 0) - ("自定义工具".equals(o1.type) ? 1 : 0);
            }
        });
        adapter.setData(PluginCenter.mMenuAdapterData);
        mRecyclerView.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        // The PluginCenter calls run before the activity's own teardown in super.onDestroy.
        PluginCenter.show();
        PluginCenter.removeObserver();
        super.onDestroy();
    }


    /**
     * 设置状态栏字体图标颜色,api>=23
     *
     * @param activity 目标页面
     * @param bDark    是否使用深色图标
     */
    public static void setDarkStatus(Activity activity, boolean bDark) {
        // The light-status-bar flag exists only from API 23; below that the method does nothing.
        // The current visibility bits are read first so that only this one flag changes. Setting
        // it gives dark icons, and clearing it with the inverted mask gives light icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int ui = decorView.getSystemUiVisibility();
            if (bDark) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(ui);
        }
    }
}
