/*
 * The HTTP proxy (http.proxyHost/http.proxyPort, which the JVM's default ProxySelector reads at
 * each request) through which the app's fixed placeholder hosts reach the stand-in servers on this
 * machine: each request goes to the local port routed for its Host header, and an unrouted host
 * gets 502. Loopback addresses are never proxied, so other local servers are reached directly.
 * Routes are system properties, so every class loader of the run sees the same ones.
 */
package com.lanvitor.localproxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class LocalProxy {
    private static final String PORT = "localproxy.port";
    private static final String ROUTE = "localproxy.route.";

    private LocalProxy() {
    }

    /** Sends the host's requests to localhost:port from now on, until reset. */
    public static synchronized void route(String host, int port) {
        if (System.getProperty(PORT) == null) {
            System.setProperty(PORT, String.valueOf(start()));
        }
        System.setProperty(ROUTE + host, String.valueOf(port));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", System.getProperty(PORT));
    }

    /** Stops proxying: requests go straight out again. */
    public static synchronized void reset() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static int start() {
        try {
            final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket client = server.accept();
                        Thread serve = new Thread(() -> serve(client), "LocalProxy-request");
                        serve.setDaemon(true);
                        serve.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "LocalProxy");
            accept.setDaemon(true);
            accept.start();
            return server.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Passes one request on with "Connection: close", and the answer back until the server closes. */
    private static void serve(Socket client) {
        try (Socket in = client) {
            InputStream from = in.getInputStream();
            StringBuilder head = new StringBuilder();
            String host = null;
            int length = 0;
            for (String line = line(from); !line.isEmpty(); line = line(from)) {
                String lower = line.toLowerCase();
                if (lower.startsWith("host:")) {
                    host = line.substring(5).trim().replaceAll(":\\d+$", "");
                } else if (lower.startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
                if (!lower.startsWith("connection:") && !lower.startsWith("proxy-connection:")) {
                    head.append(line).append("\r\n");
                }
            }
            byte[] body = from.readNBytes(length);
            String port = host == null ? null : System.getProperty(ROUTE + host);
            OutputStream back = in.getOutputStream();
            if (port == null) {
                back.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            try (Socket out = new Socket("localhost", Integer.parseInt(port))) {
                OutputStream to = out.getOutputStream();
                to.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                to.write(body);
                to.flush();
                out.getInputStream().transferTo(back);
                back.flush();
            }
        } catch (IOException e) {
            // the client sees the connection end
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
