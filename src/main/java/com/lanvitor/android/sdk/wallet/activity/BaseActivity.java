package com.lanvitor.android.sdk.wallet.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanvitor.android.sdk.wallet.utils.BackStackHelper;

/**
 * Parent of the wallet's screens; each is known to the {@link BackStackHelper} while it lives.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen is pushed on create and removed on destroy, so the helper holds only live
        // screens.
        BackStackHelper.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        BackStackHelper.getInstance().remove(this);
        super.onDestroy();
    }

    public View findById(int id) {
        return findViewById(id);
    }
}
