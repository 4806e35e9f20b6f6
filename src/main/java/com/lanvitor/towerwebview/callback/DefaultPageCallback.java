/*
 * Gives each IPageCallback method an empty body, so a subclass overrides only the page events it
 * needs and the rest are ignored.
 */
package com.lanvitor.towerwebview.callback;

public abstract class DefaultPageCallback implements IPageCallback {
    @Override
    public void onPageTitle(String title) {
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageProgress(int progress) {
    }
}
