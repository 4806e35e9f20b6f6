package com.fenvetix.cashier.alarm;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of a multipart/form-data upload; toEntity joins them with the form fields.
 */
public class FileUpload {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final List<Part> files = new ArrayList<Part>();
    /**
     * The boundary must not occur in any field value or file; parts are written as they are.
     */
    private final String boundary = "----fenvetix" + Long.toHexString(System.nanoTime());

    public void addFile(String name, String fileName, byte[] data) {
        // A null file becomes an empty part, so toEntity can write it without a null check.
        files.add(new Part(name, fileName, data == null ? new byte[0] : data));
    }

    public HttpEntity toEntity(List<NameValuePair> fields) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (fields != null) {
            for (NameValuePair field : fields) {
                // Form fields go first, then the files. A null value is written as an empty value.
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getName()
                        + "\"\r\n\r\n" + (field.getValue() == null ? "" : field.getValue()) + "\r\n");
            }
        }
        for (Part part : files) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name
                    + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // The whole body is built in memory, so every file's bytes are held at once.
            out.write(part.data);
            // This CRLF belongs to the next delimiter, not to the file's data.
            write(out, "\r\n");
        }
        // The closing delimiter is the boundary with a trailing "--".
        write(out, "--" + boundary + "--\r\n");
        // The boundary parameter must be the same string as the one in the body, or the server
        // cannot split the parts.
        return new ByteArrayEntity(out.toByteArray(),
                ContentType.create("multipart/form-data").withParameters(
                        new org.apache.http.message.BasicNameValuePair("boundary", boundary)));
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(UTF_8));
    }
}
