/*
 * Routes an activity's back press through its fragments before falling back to default handling.
 * onBackPressed searches the activity's fragment tree depth-first for the deepest visible
 * TowerFragment. It offers the event to that fragment and then to each TowerFragment ancestor in
 * turn, and the first whose onBackPressedSupport returns true consumes it. If none does, the
 * listener passed to the latest onBackPressed call runs; with no listener, the back stack is
 * popped or the activity is finished.
 */
package com.lanvitor.android.webview;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class BackDelegate{
    private FragmentActivity mActivity;


    /**
     * Replaced on every onBackPressed call; the no-argument overload sets it to null, which
     * selects the default pop-or-finish handling.
     */
    private OnBackPressedListener mListener;

    public BackDelegate(FragmentActivity activity){
        this.mActivity = activity;
    }


    public void onBackPressed(){
        onBackPressed(null);
    }

    public void onBackPressed(OnBackPressedListener listener){
        mListener = listener;
        if(dispatchBackPressedEvent(getActiveFragment(null,mActivity.getSupportFragmentManager()))) {
            return;
        }

        backPressed();
    }

     void backPressed() {
        if(mListener == null){
            onBackPressedSupport();
        }else{
            mListener.onPressed();
        }
    }


    private void onBackPressedSupport(){
        // Pops only while more than one entry remains; with exactly one entry, or none, the
        // activity finishes instead of popping the last one.
        if(mActivity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            mActivity.getSupportFragmentManager().popBackStackImmediate();
        }else {
            mActivity.finish();
        }
    }


    /**
     * Performs a Depth-First search (DFS) to find top-most and
     * visible Fragment.
     */
    @Nullable
     TowerFragment getActiveFragment(Fragment fragment, FragmentManager fm) {
        List<Fragment> fragmentList = fm.getFragments();
        // A null list means this manager holds no fragments, so the fragment that owns it is
        // itself the candidate if it is a TowerFragment.
        if (fragmentList == null) {
            if (fragment instanceof TowerFragment) {
                return (TowerFragment) fragment;
            }

            return null;
        }

        // Walks backwards so later entries in the manager's list are tried first, and returns the
        // first match found in any child's subtree.
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            Fragment child = fragmentList.get(i);
            /*
             * Ignore Fragments that are not currently resumed and Fragments
             * that are detached or hidden through a Fragment transaction.
             */
            if (!child.isResumed() || child.isHidden() || !child.getUserVisibleHint()) {
                continue;
            }

            TowerFragment result = getActiveFragment(child, child.getChildFragmentManager());
            if (result != null) {
                return result;
            }
        }

        // Reached when no visible child yields a TowerFragment, so the owner of this manager is
        // the answer; for the activity's own manager the fragment is null and the result is null.
        if (fragment instanceof TowerFragment) {
            return (TowerFragment) fragment;
        }

        return null;
    }


     boolean dispatchBackPressedEvent(TowerFragment activeFragment) {
        if (activeFragment != null) {
            if (activeFragment.onBackPressedSupport()) return true;

            // Parents that are not TowerFragments are skipped while walking up the chain.
            Fragment parent = activeFragment.getParentFragment();
            // Example: TowerFragment A hosts a plain Fragment B, which hosts TowerFragment C.
            // Starting from C, the loop skips B and lands on A, so A is asked next. At the root,
            // parent stays null and the recursive call returns false.
            while (parent != null && !(parent instanceof TowerFragment)) {
                parent = parent.getParentFragment();
            }
            if(dispatchBackPressedEvent((TowerFragment) parent)) {
                return true;
            }
        }
        return false;
    }


    //----------------------------------------------------------
    public  interface  OnBackPressedListener{
        // Called when no fragment consumed the back event
        void onPressed();
    }

}
