package com.lanvitor.android.sdk.media.ui.camera;

/**
 * One camera session's settings, filled before CameraActivity opens and cleared when it closes.
 * Type 1 hands the picture to the callback; type 2 goes on to the tag screen with it.
 */
public class TakePicConfig {
    public static final int TYPE_TAKE_PICTURE = 1;
    public static final int TYPE_TAG_PICTURE = 2;

    /**
     * Gets the JPEG bytes as taken and the degrees they must be turned by to stand upright.
     */
    public interface OnPictureTakenListener {
        void onPictureTaken(byte[] data, int rotation);
    }

    /**
     * There is one shared instance, so only one camera session's settings exist at a time.
     */
    private static final TakePicConfig INSTANCE = new TakePicConfig();

    private int type = TYPE_TAKE_PICTURE;
    private int maxNumber = -1;
    private OnPictureTakenListener listener;

    public static TakePicConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Overwrites any earlier settings, which then last until consumeConfig.
     */
    public void disposableConfig(int type, int maxNumber, OnPictureTakenListener listener) {
        this.type = type;
        this.maxNumber = maxNumber;
        this.listener = listener;
    }

    public void consumeConfig() {
        // Back to the defaults: type 1, maxNumber -1 and no listener.
        type = TYPE_TAKE_PICTURE;
        maxNumber = -1;
        listener = null;
    }

    public int getType() {
        return type;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public OnPictureTakenListener getListener() {
        return listener;
    }
}
