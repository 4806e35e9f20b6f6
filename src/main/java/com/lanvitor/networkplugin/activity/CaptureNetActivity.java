package com.lanvitor.networkplugin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.networkplugin.R;
import com.lanvitor.networkplugin.adapter.LogAdapter;
import com.lanvitor.networkplugin.data.HttpDTO;
import com.lanvitor.networkplugin.data.HttpParam;
import com.lanvitor.networkplugin.data.HttpVO;
import com.lanvitor.networkplugin.helper.NetWorkObservable;
import com.lanvitor.networkplugin.helper.NetWorkPlugin;
import com.lanvitor.networkplugin.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The captured requests, grouped by host: those of the page the plugin was opened from, or of
 * every page when "capture all" is on. Records that arrive while the screen is open are added.
 */
public class CaptureNetActivity extends AppCompatActivity implements NetWorkObservable.NetworkObserver {
    private static final String EXTRA_ACTIVITY_NAME = "activityName";

    private NetWorkPlugin mPlugin;
    private LogAdapter mLogAdapter;
    private String mActivityName;

    /**
     * The page name is compared with each record's activityName to filter the list.
     */
    public static void START(Context context, String activityName) {
        Intent intent = new Intent(context, CaptureNetActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networkplugin_activity_capture_net);
        // Null when started without the extra; then only capture-all shows any records.
        mActivityName = getIntent().getStringExtra(EXTRA_ACTIVITY_NAME);
        mPlugin = NetWorkPlugin.getInstance(getApplication());
        mLogAdapter = new LogAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.rv_net);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mLogAdapter);

        CheckBox captureAll = findViewById(R.id.cb_capture_all);
        captureAll.setChecked(mPlugin.isCaptureAll());
        captureAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mPlugin.setCaptureAll(checked);
            }
        });
        CheckBox latestFirst = findViewById(R.id.cb_latest_first);
        latestFirst.setChecked(mPlugin.isLatestFirst());
        latestFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mPlugin.setLatestFirst(checked);
            }
        });
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlugin.clearData();
                // Clears both the plugin's stored records and the rows already shown.
                mLogAdapter.clearData();
            }
        });
        // Replays the records captured so far.
        mPlugin.registerObserver(this);
    }

    @Override
    protected void onDestroy() {
        mPlugin.unregisterObserver(this);
        super.onDestroy();
    }

    /**
     * Called on the thread that made the request, so the row is added on the main thread.
     */
    @Override
    public void onHttpData(final HttpDTO httpDTO) {
        // The capture-all flag is read per record, so a change applies from the next record on.
        if (!mPlugin.isCaptureAll() && !httpDTO.activityName.equals(mActivityName)) {
            return;
        }
        // Rows are built on the calling thread; only adding them runs on the main thread.
        final List<HttpVO> httpVOS = toHttpVOs(httpDTO);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLogAdapter.addData(httpVOS);
            }
        });
    }

    /**
     * The filter or the order changed: the list is built again from every record.
     */
    @Override
    public void onCaches(ArrayList<HttpDTO> caches) {
        mLogAdapter.clearData();
        // Each record goes through onHttpData, so the page filter applies again.
        for (HttpDTO httpDTO : caches) {
            onHttpData(httpDTO);
        }
    }

    /**
     * The title row of the record's host and the record's own row, as LogAdapter.addData takes them.
     */
    private static List<HttpVO> toHttpVOs(HttpDTO httpDTO) {
        // Both rows carry this base URL, which files the record under its host's title.
        String baseUrl = Utils.formatURL(httpDTO.url).toString();
        HttpVO title = new HttpVO(HttpVO.TYPE_TITLE);
        title.baseUrl = baseUrl;
        HttpVO content = new HttpVO(HttpVO.TYPE_CONTENT);
        content.baseUrl = baseUrl;
        content.url = httpDTO.url;
        content.method = httpDTO.method;
        content.requestHeader = httpDTO.requestHeader;
        content.requestBody = httpDTO.requestBody;
        // GET takes its parameters from the URL query; every other method, and a null method, from
        // the body.
        List<HttpParam> params = "GET".equalsIgnoreCase(httpDTO.method)
                ? Utils.getGetParams(httpDTO.url) : Utils.getPostParams(httpDTO.requestBody);
        StringBuilder requestParams = new StringBuilder();
        for (HttpParam param : params) {
            // One "key = value" line per parameter, e.g. "id = 7\n".
            requestParams.append(param.key).append(" = ").append(param.value).append("\n");
        }
        content.requestParams = requestParams.toString();
        content.responseHeader = httpDTO.responseHeader;
        // A failed request shows its throwable's text in place of a body.
        content.responseBody = httpDTO.throwable == null ? httpDTO.responseBody : String.valueOf(httpDTO.throwable);
        // A new formatter per call, since SimpleDateFormat is not thread-safe and this runs on
        // request threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        // Times are epoch milliseconds, shown to the millisecond in the device time zone.
        content.requestTime = format.format(new Date(httpDTO.requestTime));
        content.responseTime = format.format(new Date(httpDTO.responseTime));
        // Title first, then content; the list is fixed-size, so adding to or removing from it
        // throws.
        return Arrays.asList(title, content);
    }
}
