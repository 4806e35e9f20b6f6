package com.lanvitor.android.sdk.pureshare.open.model;

/**
 * 调用方传入的小程序分享数据（miniProgramProps）
 */
public class MiniProgramData {

    /**
     * 1 when the mini program entrance is open.
     */
    public int entranceOpenFlag;
    /**
     * 1 when the user has bound the mini program.
     */
    public int miniProgramBindState;
    public String miniTitle;
    public String miniDesc;
    public String miniURLString;
    public String path;
    public String userName;
    public String hdImageURLString;
    public boolean miniProgramTest;

    /**
     * Any value other than 1, including the default 0, counts as not bound.
     */
    public boolean isMiniAppBinded() {
        return miniProgramBindState == 1;
    }
}
