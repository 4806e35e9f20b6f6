package com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder;

import com.lanvitor.sysmsglib.ui.GridViewForScrollView_NoTouch;

/**
 * Holder of a picture block card, adding its picture grid.
 */
public class PicBlockViewHolder extends BaseViewHolder {
    public GridViewForScrollView_NoTouch gridViewForScrollView_noTouch;
}
