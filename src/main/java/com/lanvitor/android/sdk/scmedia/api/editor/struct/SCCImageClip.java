/*
 * Image clip that exposes the duration and always reports an image media type. Its builder fills a
 * single instance through the inherited setters and returns it.
 */
package com.lanvitor.android.sdk.scmedia.api.editor.struct;

/**
 * 视频剪辑时，静态片段，图片切片
 */
public class SCCImageClip extends SCCClip {
    /**
     * Ignores the stored mediaType, so calling setMediaType on an image clip never changes what
     * this returns.
     */
    @Override
    public MediaType getMediaType() {
        return MediaType.ANY_IMAGE_TYPE;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public static final class Builder {
        private SCCImageClip mClip;

        public Builder() {
            this.mClip = new SCCImageClip();
            mClip.setMediaType(MediaType.ANY_IMAGE_TYPE);
        }

        public Builder source(String source) {
            mClip.setSource(source);
            return this;
        }

        public Builder duration(long aDuration) {
            mClip.setDuration(aDuration);
            return this;
        }

        public Builder id(int id) {
            mClip.setId(id);
            return this;
        }

        /**
         * Returns the same instance each time, so builder calls made after build still change the
         * returned clip.
         */
        public SCCImageClip build() {
            return mClip;
        }
    }
}
