/*
 * Mutable base record for an editing clip, filled by one of several constructors and then adjusted
 * through setters. The constructor chosen decides the media type: the form that takes a duration
 * marks the clip as an image, and the others keep the any-video default.
 */
package com.lanvitor.android.sdk.scmedia.api.editor.struct;

import com.lanvitor.android.sdk.scmedia.api.effect.EffectTransition;

/**
 * 视频剪辑时，切片基类
 */
public class SCCClip {
    protected int mId = 0;
    protected String mSource;

    protected EffectTransition mTransition;
    protected long mDuration;
    /**
     * Stays -1 unless a constructor supplies a degree; nothing in this class reads it back.
     */
    protected int mRotation = -1;
    protected MediaType mediaType = MediaType.ANY_VIDEO_TYPE;

    protected SCCClip() {
    }

    /**
     * Reads every field of clip, so a null argument throws NullPointerException; the transition
     * object is shared by reference rather than duplicated.
     */
    public SCCClip(SCCClip clip) {
        this.mSource = clip.mSource;
        this.mTransition = clip.mTransition;
        this.mDuration = clip.mDuration;
        this.mRotation = clip.mRotation;
        this.mediaType = clip.mediaType;
        this.mId = clip.mId;
    }

    /**
     * Leaves duration at 0 and media type at ANY_VIDEO_TYPE.
     */
    public SCCClip(String source, EffectTransition effectTransition, int degree, int id) {
        mSource = source;
        mTransition = effectTransition;
        mRotation = degree;
        mId = id;
    }

    /**
     * Differs from the four-argument form only by taking a duration and forcing ANY_IMAGE_TYPE.
     */
    public SCCClip(String source,
                   EffectTransition effectTransition,
                   long aDuration, int degree, int id) {
        mSource = source;
        mTransition = effectTransition;
        mDuration = aDuration;
        mRotation = degree;
        mediaType = MediaType.ANY_IMAGE_TYPE;
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public EffectTransition getTransition() {
        return mTransition;
    }

    public void setTransition(EffectTransition mTransition) {
        this.mTransition = mTransition;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }
}
