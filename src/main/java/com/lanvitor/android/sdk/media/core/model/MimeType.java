package com.lanvitor.android.sdk.media.core.model;

/**
 * The kinds of media the picker handles; callers compare the returned values with ==.
 */
public final class MimeType {
    /**
     * These values are compared with ==, so changing one changes what toMimePattern and callers
     * match.
     */
    private static final int ALL = 0;
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private static final int AUDIO = 3;

    private MimeType() {
    }

    public static int ofAll() {
        return ALL;
    }

    public static int ofImage() {
        return IMAGE;
    }

    public static int ofVideo() {
        return VIDEO;
    }

    public static int ofAudio() {
        return AUDIO;
    }

    /**
     * The MIME type pattern the system pickers are asked for.
     */
    public static String toMimePattern(int fileType) {
        if (fileType == IMAGE) {
            return "image/*";
        } else if (fileType == VIDEO) {
            return "video/*";
        } else if (fileType == AUDIO) {
            return "audio/*";
        }
        // ALL and any unknown value ask for every type, so the system picker lists all files.
        return "*/*";
    }
}
