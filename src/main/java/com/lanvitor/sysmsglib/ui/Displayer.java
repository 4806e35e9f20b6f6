package com.lanvitor.sysmsglib.ui;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows a message type's icon as a circle.
 */
public class Displayer extends CircleBitmapDisplayer {
}
