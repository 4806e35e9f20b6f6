/*
 * Process-wide singleton that holds the outcome of an upgrade check and the callback to notify.
 * init resets the code to NO_UPGRADE and registers the callback, setFinishCode records the result,
 * and executeFinishCallback delivers it once and then drops the callback.
 */
package com.lanvitor.android.sdk.prome.finishmanager;

public class FinishManager implements IFinishExecute {
    public static final FinishManager INSTANCE = new FinishManager();
    public enum FinishCode{
        ERROR, // 发生出现异常
        NO_UPGRADE,//不需要更新
        UPGRADED,//有更新
        CANCEL//被外界cancel


    }

    /**
     * Static, and reset to NO_UPGRADE by the constructor and by each init.
     */
    private static FinishCode sFinishCode;

    private IPromeFinishCallback mCallbackWeakReference;

    private FinishManager() {
        sFinishCode = FinishCode.NO_UPGRADE;
    }

    public void init(IPromeFinishCallback callback) {
        sFinishCode = FinishCode.NO_UPGRADE;
        // A null callback still resets the code but keeps any callback registered earlier.
        if (callback == null) {
            return;
        }

        mCallbackWeakReference = callback;

    }

    public void setFinishCode(FinishCode code) {
        sFinishCode = code;
    }


    @Override
    public void executeUpgradeCallback() {
        if (mCallbackWeakReference != null) {
            mCallbackWeakReference.onNeedUpgrade();
        }
    }

    @Override
    public void executeFinishCallback() {
        if (mCallbackWeakReference != null) {
            mCallbackWeakReference.onFinishCheck(sFinishCode);
            mCallbackWeakReference = null;
        }
    }
}
