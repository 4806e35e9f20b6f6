package com.lanvitor.android.sdk.heatmap.lib.show;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanvitor.android.sdk.heatmap.lib.model.SendInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.store.file.TempStore;

import java.util.List;
import java.util.Locale;

/**
 * The heat map over the screen it was prepared for: a see-through page with a glowing spot at each
 * touched point (xAxis/yAxis, in percent of the screen), stronger where more touches fell.
 */
public class ShowHeatMapWebAC extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        WebView webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadDataWithBaseURL(null, page(TempStore.getINSTANCE().getModelToShow()), "text/html", "utf-8", null);
        root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button close = new Button(this);
        close.setText("关闭");
        root.addView(close, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    static String page(List<SendInfoModel> models) {
        StringBuilder html = new StringBuilder("<html><body style=\"margin:0;background:transparent\">");
        for (SendInfoModel model : models) {
            int count = Math.max(model.samePointCount, 1);
            html.append(String.format(Locale.US,
                    "<div class=\"spot\" data-count=\"%d\" style=\"position:absolute;left:%s%%;top:%s%%;"
                            + "width:%dpx;height:%dpx;margin:-%dpx 0 0 -%dpx;border-radius:50%%;"
                            + "background:radial-gradient(rgba(255,0,0,%.2f),rgba(255,255,0,0))\"></div>",
                    count, model.xAxis, model.yAxis, 40 + 8 * count, 40 + 8 * count, 20 + 4 * count, 20 + 4 * count,
                    Math.min(0.3 + 0.1 * count, 1.0)));
        }
        return html.append("</body></html>").toString();
    }
}
