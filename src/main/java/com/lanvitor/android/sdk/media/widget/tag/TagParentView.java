package com.lanvitor.android.sdk.media.widget.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the tags dragged over the image.
 */
public class TagParentView extends FrameLayout {

    public interface TagDeleteListener {
        void onTagDelete(String tag);
    }

    public interface TagPreCompleteListener {
        void onTagPreComplete();
    }

    private TagDeleteListener tagDeleteListener;
    private TagPreCompleteListener tagPreCompleteListener;

    public TagParentView(Context context) {
        super(context);
    }

    public TagParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagDeleteListener(TagDeleteListener tagDeleteListener) {
        this.tagDeleteListener = tagDeleteListener;
    }

    public void setTagPreCompleteListener(TagPreCompleteListener tagPreCompleteListener) {
        this.tagPreCompleteListener = tagPreCompleteListener;
    }

    /**
     * Called by a tag's delete mark. The view is removed first, then the listener gets the tag's
     * text.
     */
    void deleteTag(TagView tagView) {
        removeView(tagView);
        if (tagDeleteListener != null) {
            tagDeleteListener.onTagDelete(tagView.getTagContent());
        }
    }

    /**
     * Hides the delete marks, then, once drawn without them, tells the listener.
     */
    public void preComplete() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TagView) {
                ((TagView) child).setEditing(false);
            }
        }
        // The listener runs on a later turn of the main loop, after the marks were set to GONE,
        // not within this call.
        post(new Runnable() {
            @Override
            public void run() {
                if (tagPreCompleteListener != null) {
                    tagPreCompleteListener.onTagPreComplete();
                }
            }
        });
    }
}
