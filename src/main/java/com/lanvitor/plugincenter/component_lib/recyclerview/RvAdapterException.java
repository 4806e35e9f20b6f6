/*
 * Unchecked adapter error whose null or empty message becomes the class name.
 */
package com.lanvitor.plugincenter.component_lib.recyclerview;

import android.text.TextUtils;

public class RvAdapterException extends RuntimeException {

    public RvAdapterException(String msg){
        super(TextUtils.isEmpty(msg)?"RvAdapterException":msg);
    }
}
