package com.lanvitor.android.sdk.prome.model;

/**
 * The upgrade server's envelope: {"success", "code", "message", "data"}.
 */
public class StandResp {
    private boolean success;
    private UpgradeModel data;

    public boolean isSuccess() {
        return success;
    }

    /**
     * Read data only after isSuccess. The envelope's code and message are not kept.
     */
    public UpgradeModel getData() {
        return data;
    }
}
