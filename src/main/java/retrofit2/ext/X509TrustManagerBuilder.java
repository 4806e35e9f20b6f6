package retrofit2.ext;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Builds a trust manager through {@link X509TrustManagerImpl.Builder}, and the socket factory that
 * uses it.
 */
public final class X509TrustManagerBuilder {

    private final X509TrustManagerImpl.Builder mBuilder = new X509TrustManagerImpl.Builder();

    /**
     * Delegates to the inner builder and returns this one for chaining.
     */
    public X509TrustManagerBuilder trustWhatSystemTrust() {
        mBuilder.trustWhatSystemTrust();
        return this;
    }

    public X509TrustManager build() {
        return mBuilder.build();
    }

    /**
     * Each call makes a new TLS context whose only trust manager is the one given.
     */
    public static SSLSocketFactory createSSLSocketFactory(X509TrustManager trustManager) {
        try {
            // This manager is the only trust manager. Null key managers and null randomness leave
            // those to the context defaults.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // A missing TLS algorithm or a failed init comes back unchecked, with the cause kept.
            throw new RuntimeException(e);
        }
    }
}
