/*
 * Host-side callbacks for page chrome and loading. Show methods return the view for the back,
 * right, sub-right or close button, and hide methods remove them. The rest set the title, load an
 * image into a view and report page start, finish, error and progress.
 */
package com.lanvitor.android.webview.component;

import android.view.View;
import android.widget.ImageView;

import com.lanvitor.android.webview.bean.MenuItem;

public interface UIComponent extends IComponent {

    View onShowSubRight(MenuItem menuItem);

    View onShowRight(MenuItem menuItem);

    View onShowBack(MenuItem menuItem);

    View onShowClose();

    void onHideRight();

    void onHideSubRight();

    void onHideBack();

    void onHideClose();

    void onSetTitle(String title);

    void loadImage(ImageView imageView, String url);

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onPageError(String code, int description, String failingUrl);

    void onPageProgress(int newProgress);

}
