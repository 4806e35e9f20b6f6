package com.fenvetix.cashier.alarm;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The one HTTP client the cashier's requests share, with its connection and read timeouts.
 * HTTPS goes through the platform's TLS sockets and host name check (the platform also carries
 * old org.apache.http classes that clash with the client library's own TLS factory).
 */
public class HttpClientHolder {
    private static final int TIMEOUT_MILLIS = 30 * 1000;
    private static HttpClientHolder instance;

    private final CloseableHttpClient client;

    private static final ConnectionSocketFactory TLS = new ConnectionSocketFactory() {
        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            // An unconnected socket; connectSocket binds, connects and shakes hands.
            return SSLSocketFactory.getDefault().createSocket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket s = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                s.bind(localAddress);
            }
            s.connect(remoteAddress, connectTimeout);
            // The cast holds for sockets from createSocket; a socket passed in must also be an
            // SSLSocket.
            SSLSocket ssl = (SSLSocket) s;
            // The host name check needs the peer certificate, which exists only after the
            // handshake.
            ssl.startHandshake();
            // A plain SSLSocket does no host name check of its own; without this, any valid
            // certificate would be accepted.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host.getHostName(), ssl.getSession())) {
                // Closed before throwing, so a rejected connection is not left open.
                s.close();
                throw new SSLException("host name does not match the certificate: " + host.getHostName());
            }
            return s;
        }
    };

    private HttpClientHolder() {
        // The socket timeout limits inactivity between packets, not the whole request: a slow
        // steady response can run past 30 s.
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MILLIS)
                .setSocketTimeout(TIMEOUT_MILLIS)
                .build();
        // Keys are URI schemes; a request with any other scheme fails.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", TLS)
                        .build());
        client = HttpClientBuilder.create().setConnectionManager(connections).setDefaultRequestConfig(config).build();
    }

    public static synchronized HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // The caller must consume or close the response entity, or its pooled connection is not
        // released.
        return client.execute(request);
    }
}
