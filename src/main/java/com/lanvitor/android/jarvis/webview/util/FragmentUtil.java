package com.lanvitor.android.jarvis.webview.util;

import androidx.fragment.app.Fragment;

/**
 * Whether a fragment can still act on its page: attached, not being removed, and its activity not
 * finishing.
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        // getActivity is checked for null before isFinishing, which would otherwise throw.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving()
                && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }
}
