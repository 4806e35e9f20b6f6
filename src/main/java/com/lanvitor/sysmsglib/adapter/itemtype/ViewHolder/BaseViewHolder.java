package com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of a message card, filled by AbstractType.handleViewHolder. A view the card's layout lacks
 * stays null.
 */
public class BaseViewHolder {
    public TextView tv_time;
    public TextView tv_title;
    public TextView tv_vice_title;
    public TextView tv_msg;
    /**
     * hideFooter sets this and footer to null on cards without footer, so binders must check for
     * null.
     */
    public TextView tv_bottom;
    public ImageView iv_cover;
    public LinearLayout ll_block_container;

    public View title;
    public View body;
    public View footer;
}
