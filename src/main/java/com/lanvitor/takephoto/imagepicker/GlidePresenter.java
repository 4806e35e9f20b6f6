/*
 * Loads image files into ImageViews with Glide: onPresentImage serves the picker grid, and loadPic
 * shows a single local or remote picture with a cross-fade.
 */
package com.lanvitor.takephoto.imagepicker;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lanvitor.takephoto.imagepicker.imp.ImagePresenter;

import java.io.File;

public class GlidePresenter implements ImagePresenter {

    @Override
    public void onPresentImage(ImageView imageView, String uri, int reqSize, boolean forceOriginSize) {
        // Forces a size of three quarters of reqSize through integer division, e.g. 200 gives 50*3
        // = 150 px, with a half-resolution thumbnail shown first; otherwise Glide sizes to the
        // view.
        if (forceOriginSize) {
            Glide.with(imageView.getContext()).load(new File(uri))
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .override(reqSize/4*3,reqSize/4*3)
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext()).load(new File(uri))
                    .centerCrop()
                    .dontAnimate()
                    .into(imageView);
        }
    }
    public static void loadPic(Context context,ImageView imageView,String path){
        // The prefix test also matches https URLs; a null path throws here.
        if(path.startsWith("http")){
            Glide.with(context).load(path).fitCenter().transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        }else {
            Glide.with(context).load(new File(path)).fitCenter().transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        }

    }
}
