package com.lanvitor.takephoto.imagepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The check box on each picture of the grid.
 */
public class SuperCheckBox extends CheckBox {

    /**
     * Only the layout-inflation constructor exists, so the box is created from XML.
     */
    public SuperCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
