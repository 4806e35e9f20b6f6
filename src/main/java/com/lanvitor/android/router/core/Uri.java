package com.lanvitor.android.router.core;

import java.net.MalformedURLException;

/**
 * A route protocol "scheme://host/path?query#fragment". Unlike java.net.URI it accepts the
 * unescaped brackets and JSON of route queries; the parts are kept as written (not decoded).
 */
public final class Uri {
    private final String mHost;
    private final String mPath;
    private final String mQuery;

    private Uri(String host, String path, String query) {
        mHost = host;
        mPath = path;
        mQuery = query;
    }

    public static Uri parse(String uri) throws MalformedURLException {
        int schemeEnd = uri == null ? -1 : uri.indexOf("://");
        // A value of -1 covers both a null uri and a missing "://". A value of 0 rejects an empty
        // scheme such as "://host".
        if (schemeEnd <= 0) {
            throw new MalformedURLException("no scheme: " + uri);
        }
        String rest = uri.substring(schemeEnd + 3);
        // The fragment is cut first, so a '?' inside it is never taken as the start of the query.
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            rest = rest.substring(0, hash);
        }
        String query = "";
        int question = rest.indexOf('?');
        if (question >= 0) {
            query = rest.substring(question + 1);
            rest = rest.substring(0, question);
        }
        // The query is removed before this, so a '/' inside the query cannot split the host.
        int slash = rest.indexOf('/');
        String host = slash >= 0 ? rest.substring(0, slash) : rest;
        String path = slash >= 0 ? rest.substring(slash) : "";
        return new Uri(host, path, query);
    }

    public String getHost() {
        return mHost;
    }

    /**
     * "" or starting with '/'.
     */
    public String getPath() {
        return mPath;
    }

    /**
     * The query without '?', "" when there is none.
     */
    public String getQuery() {
        return mQuery;
    }
}
