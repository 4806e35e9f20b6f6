package com.lanvitor.android.sdk.media.widget.audio.model;

/**
 * The speech service's answer: {"data":{"mediumtext":...}}.
 */
public class AudioText {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The field is named as the answer's key, so it must keep this name.
         */
        private String mediumtext;

        public String getMediumtext() {
            return mediumtext;
        }
    }
}
