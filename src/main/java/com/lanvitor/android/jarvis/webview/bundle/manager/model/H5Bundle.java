package com.lanvitor.android.jarvis.webview.bundle.manager.model;

/**
 * A bundle version the hub offers: the page's online address (url), its zip and the zip's MD5.
 */
public class H5Bundle {

    public String name;
    public String version;
    public String url;
    public String md5;
    public String repositoryZip;

    @Override
    public String toString() {
        // Name, version and zip for logs; url and md5 are left out.
        return name + "@" + version + " " + repositoryZip;
    }
}
