package com.lanvitor.sysmsglib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanvitor.sysmsglib.ui.TopBarView;

/**
 * Screen around RecentMsgListFragment, for the types under typeCode (all types when it is null).
 */
public class RecentMsgListActivity extends FragmentActivity {

    /**
     * Starts the screen for typeCode; null shows all types.
     */
    public static void open(Context context, String typeCode) {
        Intent intent = new Intent(context, RecentMsgListActivity.class)
                .putExtra(RecentMsgListFragment.ARG_TYPE_CODE, typeCode);
        // Android refuses to start an activity from a context that is not an activity, such as the
        // application, unless the new-task flag is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgsdk_activity_recent_msg_list);
        TopBarView topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.setTitleText(getString(R.string.msgsdk_recent_msg_title));
        topBar.setRightButtonVisibility(View.GONE);
        topBar.setOnTopBarButtonClickListener(new TopBarView.TopBarButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second list over the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, RecentMsgListFragment.newInstance(getIntent().getStringExtra(RecentMsgListFragment.ARG_TYPE_CODE)))
                    .commit();
        }
    }
}
