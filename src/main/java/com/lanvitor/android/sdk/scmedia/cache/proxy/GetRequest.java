package com.lanvitor.android.sdk.scmedia.cache.proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A player's GET to the proxy: the original url (encoded as the path) and the range asked for.
 */
public class GetRequest {
    /**
     * Only the start offset is read; any end after the dash is ignored.
     */
    private static final Pattern RANGE = Pattern.compile("[R,r]ange:[ ]?bytes=(\\d*)-");
    private static final Pattern URL = Pattern.compile("GET /(.*) HTTP");

    public final String uri;
    public final long rangeOffset;
    public final boolean partial;

    public GetRequest(String request) {
        Matcher range = RANGE.matcher(request);
        // No Range header, or a suffix range such as bytes=-500, gives -1: rangeOffset 0 and
        // partial false. "Range: bytes=500-" gives offset 500 and partial true.
        long offset = range.find() && range.group(1).length() > 0 ? Long.parseLong(range.group(1)) : -1;
        this.rangeOffset = Math.max(0, offset);
        this.partial = offset >= 0;
        Matcher url = URL.matcher(request);
        if (!url.find()) {
            throw new IllegalArgumentException("Invalid request `" + request + "`: url not found!");
        }
        this.uri = url.group(1);
    }

    public static GetRequest read(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder request = new StringBuilder();
        String line;
        // Header lines are read up to the first empty line or the end of the stream. A request
        // body is never read.
        while ((line = reader.readLine()) != null && line.length() > 0) {
            request.append(line).append('\n');
        }
        return new GetRequest(request.toString());
    }
}
