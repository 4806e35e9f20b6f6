/*
 * Serves routed module requests whose action follows "://" in the route. The actions copy text to
 * the clipboard, check whether video may play on the current network, report device data and open
 * a URL in an outside browser. It is driven through its two-argument interceptEvent with a Tower
 * whose data map holds the request and whose setResult returns a map. The one-argument override
 * always declines.
 */
package com.lanvitor.android.webview.component.handler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.helper.utils.MapUtil;
import com.lanvitor.android.webview.helper.utils.NetTowerUtil;

import java.util.HashMap;
import java.util.Map;

public class ModuleHandler extends Handler {

    private Context mContext;

    private static final String ACTION_COPY             = "open/wirelessCopy";
    private static final String ACTION_PLAY_VIDEO       = "open/wirelessCheckPlayVideo";
    private static final String ACTION_DEVICES          = "open/wirelessDeviceData";
    private static final String ACTION_OPEN_SYSTEM_BROWSER         = "open/systemUrl";

    /**
     * Static, so once the user agrees to play video off WiFi, the prompt stays off for every
     * instance of this handler for the rest of the process.
     */
    private static boolean isAllowedPlayVideo = false;

    ModuleHandler(TowerFragment towerFragment) {
        super(towerFragment);
        mContext = towerFragment.getContext();
    }

    public boolean interceptEvent(String route, Tower<Map, Object> tower) {
        String[] temp = route.split("://");

        if (temp.length <= 1) {
            return false;
        }

        String action = temp[1];

        switch (action) {
            case ACTION_COPY: {
                interceptCopy(tower);
            } break;
            case ACTION_PLAY_VIDEO: {
                interceptPlayVideo(tower);
            } break;
            case ACTION_DEVICES: {
                interceptDevice(tower);
            } break;
            case ACTION_OPEN_SYSTEM_BROWSER: {
                interceptSystemUrl(tower);
            } break;
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * 用系统浏览器打开链接
     */
    private void interceptSystemUrl(Tower<Map, Object> tower) {
        // Any failure, such as having no activity that can view the URL, is only printed; neither
        // path calls setResult.
        try {
            String url = MapUtil.optString(tower.getData(), "url", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拷贝文字到剪切板
     */
    private void interceptCopy(Tower<Map, Object> tower) {
        String content = MapUtil.optString(tower.getData(), "content", "");
        Map result = new HashMap();

        // The result is "0" on success and "1" if any step throws; either way the map is returned
        // through setResult.
        ClipboardManager cmb = null;
        try {
            cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, content);
            cmb.setPrimaryClip(clipData);
            result.put("result", "0");
        } catch (Exception e) {
            e.printStackTrace();
            result.put("result", "1");
        }
        tower.setResult(result);
    }

    /**
     * All four values are strings; network is NetTowerUtil.getNetworkState converted with
     * String.valueOf.
     */
    private void interceptDevice(Tower<Map, Object> tower) {
        Map result = new HashMap();
        result.put("systemName", "Android");
        result.put("systemVersion", Build.VERSION.RELEASE);
        result.put("model", Build.MODEL);
        result.put("network", String.valueOf(NetTowerUtil.getNetworkState(mContext)));
        tower.setResult(result);
    }

    private void interceptPlayVideo(final Tower<Map, Object> tower) {
        boolean connected = NetTowerUtil.isWIFIConnected(mContext);

        final Map result = new HashMap();

        // The dialog appears only when WiFi is off and the user has not agreed yet; otherwise "0"
        // is returned at once. Cancel returns "1", while yes returns "0" and sets the static flag.
        // Dismissing the dialog another way sets no result.
        if (!connected && !isAllowedPlayVideo) {
            new AlertDialog.Builder(mContext)
                    .setMessage("您正在使用非WiFi网络播放视频，将会产生流量费用，确定播放？")
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.put("result", "1");
                            tower.setResult(result);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.put("result", "0");
                            isAllowedPlayVideo = true;
                            tower.setResult(result);
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            result.put("result", "0");
            tower.setResult(result);
        }
    }

    /**
     * Always false: module routes use the two-argument overload, so this handler claims no plain
     * event.
     */
    @Override
    protected boolean interceptEvent(String event) {
        return false;
    }
}
