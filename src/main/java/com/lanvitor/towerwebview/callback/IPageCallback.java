/*
 * Declares callbacks for the page title, load start, load finish, load errors with the failing
 * URL, and load progress.
 */
package com.lanvitor.towerwebview.callback;

public interface IPageCallback {
    void onPageTitle(String title);

    void onPageStarted(String url);

    void onPageFinished(String url);

    /**
     * @param description 错误描述
     */
    void onPageError(int errorCode, String description, String failingUrl);

    void onPageProgress(int progress);
}
