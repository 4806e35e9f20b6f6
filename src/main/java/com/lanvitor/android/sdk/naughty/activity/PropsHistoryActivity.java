/*
 * Screen that lists the saved props history in a vertical RecyclerView and offers a button that
 * starts the floating props service. The list is read from PropsHistoryUtil once in onCreate.
 * Entries added while the screen is open do not appear until it is created again.
 */
package com.lanvitor.android.sdk.naughty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.naughty.R;
import com.lanvitor.android.sdk.naughty.adapter.PropsHistoryAdapter;
import com.lanvitor.android.sdk.naughty.model.PropsHistory;
import com.lanvitor.android.sdk.naughty.service.PropsFloatService;
import com.lanvitor.android.sdk.naughty.util.history.PropsHistoryUtil;

import java.util.List;

public class PropsHistoryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.naughty_props_history);

        // The title is the activity title followed by a formatted suffix containing the number 20.
        getSupportActionBar().setTitle(String.format("%s（最近%s）", getTitle(), 20));

        RecyclerView rv = findViewById(R.id.rv_props_list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        List<PropsHistory> data = PropsHistoryUtil.getPropsHistoryList();
        PropsHistoryAdapter adapter = new PropsHistoryAdapter(data);
        rv.setAdapter(adapter);

        ((Button) findViewById(R.id.btn_open_float)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(PropsHistoryActivity.this, PropsFloatService.class));
            }
        });

        // Enables the up arrow handled by onSupportNavigateUp, which just finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
