/*
 * Lets the web page open native screens: onOpenActivity appends the Tower's data to the target
 * route as a query string, runs the route through Router with the activity, and hands any route
 * result back through the same Tower. Service requests only show a toast.
 */
package com.lanvitor.android.h5;

import android.text.TextUtils;
import android.widget.Toast;

import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.QueryString;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.component.ActivityComponent;

import java.util.Map;

class FCActivityComponent implements ActivityComponent {

    private TowerActivity mActivity;

    FCActivityComponent(TowerActivity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public void onOpenActivity(String targetActivity, final Tower<Map, Object> tower) {
        // A null or empty target is ignored, and the tower never gets a result.
        if (TextUtils.isEmpty(targetActivity)) {
            return;
        }

        Map data = tower == null ? null : tower.getData();

        if (data != null && data.size() > 0) {
            String appendUrl = QueryString.toFormString(data, null);
            // Joins with '&' when the target already has a '?' query, otherwise starts the query
            // with '?'.
            targetActivity = targetActivity + (targetActivity.contains("?") ? "&" : "?") + appendUrl;
        }

        // Parse or call failures are only printed, so the tower then gets no result.
        try {
            Router.parse(targetActivity).call(mActivity, new Callback() {
                @Override
                public void onResult(Map<String, Object> map) {
                    if (tower != null) {
                        tower.setResult(map);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpenService(String service, Tower<Map, Object> tower) {
        Toast.makeText(mActivity, "OpenService is not supported: " + service, Toast.LENGTH_LONG).show();
    }

    @Override
    public Class<?> getNewWebViewActivityClass() {
        return null;
    }
}
