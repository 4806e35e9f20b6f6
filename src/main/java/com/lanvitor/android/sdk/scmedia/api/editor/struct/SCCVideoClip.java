package com.lanvitor.android.sdk.scmedia.api.editor.struct;

/**
 * A video clip of an edited video: its file, the part of it used (start and end in ms) and its
 * rotation.
 */
public class SCCVideoClip extends SCCClip {
    private long mStartTime;
    private long mEndTime;

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public int getRotation() {
        return mRotation;
    }

    /**
     * build() returns the same instance each time, so setting values after build changes clips
     * already built.
     */
    public static final class Builder {
        private final SCCVideoClip mClip = new SCCVideoClip();

        public Builder id(int id) {
            mClip.setId(id);
            return this;
        }

        public Builder source(String source) {
            mClip.setSource(source);
            return this;
        }

        /**
         * In milliseconds, like endTime.
         */
        public Builder startTime(long startTime) {
            mClip.mStartTime = startTime;
            return this;
        }

        public Builder endTime(long endTime) {
            mClip.mEndTime = endTime;
            return this;
        }

        /**
         * The field lives in SCCClip and is set here directly.
         */
        public Builder rotation(int rotation) {
            mClip.mRotation = rotation;
            return this;
        }

        public SCCVideoClip build() {
            return mClip;
        }
    }
}
