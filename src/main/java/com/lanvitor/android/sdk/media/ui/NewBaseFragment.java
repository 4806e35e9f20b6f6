package com.lanvitor.android.sdk.media.ui;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanvitor.android.sdk.media.R;

/**
 * Base of the media fragments.
 */
public class NewBaseFragment extends Fragment {

    protected void showToast(String message) {
        // A detached fragment has no context, so the toast is skipped.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void closeActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
            // Called right after finish so that this closing animation replaces the default one.
            activity.overridePendingTransition(0, R.anim.phoenix_activity_out);
        }
    }
}
