package com.lanvitor.takephoto;

/**
 * Settings of the picker and editor, and the host's listeners, shared by all its screens.
 */
public class ConfigManager {
    /**
     * Created eagerly and kept for the whole process, so settings and listeners set by one screen
     * stay for the next until replaced.
     */
    private static final ConfigManager INSTANCE = new ConfigManager();

    private OperaterCompleteInf mOperaterCompleteInf;
    private IVideoAndPhotoOperation mVideoAndPhotoOperation;
    /**
     * Nine pictures unless the host sets another maximum.
     */
    private int mMaxPhotoNum = 9;
    /**
     * Starts at 0 and is only changed through setPicIndex.
     */
    private int mPicIndex;
    private String mColor = "#FF571A";
    private String mHeadBgColor = "#FFFFFF";
    private boolean mNeedShowBlurBtn = true;
    private boolean mNeedShowTagBtn = true;

    /**
     * Always the same instance; there is no way to reset it.
     */
    public static ConfigManager getInstence() {
        return INSTANCE;
    }

    public OperaterCompleteInf getOperaterCompleteInf() {
        return mOperaterCompleteInf;
    }

    /**
     * The listener stays referenced here until replaced, even after the screen that set it is
     * gone.
     */
    public void setOperaterCompleteInf(OperaterCompleteInf operaterCompleteInf) {
        mOperaterCompleteInf = operaterCompleteInf;
    }

    public IVideoAndPhotoOperation getIVideoAndPhotoOperation() {
        return mVideoAndPhotoOperation;
    }

    public void setIVideoAndPhotoOperation(IVideoAndPhotoOperation operation) {
        mVideoAndPhotoOperation = operation;
    }

    /**
     * How many pictures may be chosen in all.
     */
    public int getMaxPhotoNum() {
        return mMaxPhotoNum;
    }

    public void setMaxPhotoNum(int maxPhotoNum) {
        mMaxPhotoNum = maxPhotoNum;
    }

    /**
     * How many pictures were already taken in this session; they count against the maximum.
     */
    public int getPicIndex() {
        return mPicIndex;
    }

    public void setPicIndex(int picIndex) {
        mPicIndex = picIndex;
    }

    /**
     * Theme colour of buttons and marks, as "#RRGGBB".
     */
    public String getColor() {
        return mColor;
    }

    public String getHeadBgColor() {
        return mHeadBgColor;
    }

    /**
     * No setter exists here, so the blur and tag buttons always show by these defaults.
     */
    public boolean isNeedShowBlurBtn() {
        return mNeedShowBlurBtn;
    }

    public boolean isNeedShowTagBtn() {
        return mNeedShowTagBtn;
    }
}
