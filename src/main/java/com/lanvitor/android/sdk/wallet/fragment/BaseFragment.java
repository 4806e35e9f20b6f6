/*
 * Common abstract base for the wallet SDK's fragments.
 */
package com.lanvitor.android.sdk.wallet.fragment;

import android.support.v4.app.Fragment;

abstract class BaseFragment extends Fragment {
}
