package com.lanvitor.networkplugin.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.networkplugin.R;
import com.lanvitor.networkplugin.adapter.NetInfoAdapter;
import com.lanvitor.networkplugin.data.DetailVO;
import com.lanvitor.networkplugin.data.HttpVO;
import com.lanvitor.networkplugin.helper.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One captured request (extra "netDetail", an HttpVO): its request and its response, section by
 * section; the text typed in the filter box is highlighted.
 */
public class NetWorkDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networkplugin_activity_net_detail);
        // The caller must put an HttpVO under "netDetail", because every row below reads its
        // fields.
        HttpVO httpVO = (HttpVO) getIntent().getSerializableExtra("netDetail");
        List<DetailVO> details = new ArrayList<>();
        // Row order is fixed: the request title, six request rows, the response title, then three
        // response rows. Title rows carry no content.
        details.add(new DetailVO(getString(R.string.networkplugin_request), null, DetailVO.TYPE_TITLE));
        details.add(new DetailVO("URL", httpVO.url, DetailVO.TYPE_CONTENT));
        details.add(new DetailVO("Method", httpVO.method, DetailVO.TYPE_CONTENT));
        details.add(new DetailVO(getString(R.string.networkplugin_time), httpVO.requestTime, DetailVO.TYPE_CONTENT));
        details.add(new DetailVO("Header", httpVO.requestHeader, DetailVO.TYPE_CONTENT));
        details.add(new DetailVO(getString(R.string.networkplugin_params), httpVO.requestParams, DetailVO.TYPE_CONTENT));
        details.add(new DetailVO("Body", httpVO.requestBody, DetailVO.TYPE_CONTENT));
        details.add(new DetailVO(getString(R.string.networkplugin_response), null, DetailVO.TYPE_TITLE));
        details.add(new DetailVO(getString(R.string.networkplugin_time), httpVO.responseTime, DetailVO.TYPE_CONTENT));
        details.add(new DetailVO("Header", httpVO.responseHeader, DetailVO.TYPE_CONTENT));
        // Trimming first lets leading whitespace not hide a JSON opener. For example, "  [1,2]" is
        // sent to formatJson, while "ok" is shown as is.
        String body = httpVO.responseBody.trim();
        details.add(new DetailVO("Body", body.startsWith("{") || body.startsWith("[") ? Utils.formatJson(body) : body, DetailVO.TYPE_CONTENT));

        // This is final so the TextWatcher below can reach it.
        final NetInfoAdapter adapter = new NetInfoAdapter(details);
        RecyclerView recyclerView = findViewById(R.id.rv_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        EditText filter = findViewById(R.id.et_filter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, including deletions, so emptying the box passes an
                // empty filter.
                adapter.setFilter(s.toString());
            }
        });
    }
}
