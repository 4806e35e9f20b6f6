/*
 * Shows a short toast in the centre of the screen from a custom layout that holds a
 * caller-supplied icon and text.
 */
package com.lanvitor.android.sdk.camera;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

class CameraToast {


    public static void showToast(Context context, int drawableRes, String text) {
        Toast toast = new Toast(context);
        // Inflated with no parent, so the toast owns the root view.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_camera_sdk, null, false);
        ((TextView) view.findViewById(R.id.tv_toast_text)).setText(text);
        ((ImageView) view.findViewById(R.id.iv_toast_icon)).setImageResource(drawableRes);

        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
