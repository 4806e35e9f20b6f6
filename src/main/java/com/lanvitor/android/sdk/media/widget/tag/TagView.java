package com.lanvitor.android.sdk.media.widget.tag;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tag over the image: its text and a delete mark; it follows the finger when dragged.
 */
public class TagView extends LinearLayout {
    private final TextView contentView;
    private final TextView deleteView;
    private String tagContent;
    private float lastX;
    private float lastY;

    public TagView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Black at alpha 0x99, so the image shows through.
        setBackgroundColor(0x99000000);
        // 6dp on the sides and 3dp top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        addView(contentView);
        deleteView = new TextView(context);
        deleteView.setText(" \u00d7");
        deleteView.setTextColor(0xFFFF5555);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a TagParentView the delete mark does nothing.
                if (getParent() instanceof TagParentView) {
                    ((TagParentView) getParent()).deleteTag(TagView.this);
                }
            }
        });
        addView(deleteView);
    }

    public void setTagContent(String tagContent) {
        this.tagContent = tagContent;
        contentView.setText(tagContent);
    }

    public String getTagContent() {
        return tagContent;
    }

    void setEditing(boolean editing) {
        deleteView.setVisibility(editing ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the reference does not shift as the view itself
                // moves.
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Consuming DOWN is needed to receive the MOVE events.
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            // UP and CANCEL go to the default handling. The delete mark handles its own clicks.
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the tag, keeping it inside its parent.
     */
    public void moveBy(float dx, float dy) {
        // Assumes the parent, if any, is a ViewGroup.
        ViewGroup parent = (ViewGroup) getParent();
        float x = getX() + dx;
        float y = getY() + dy;
        if (parent != null) {
            // Clamped to the parent's bounds: in a 1000-wide parent a 200-wide tag stops at x 800.
            // A tag wider than its parent is pinned at 0.
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }
}
