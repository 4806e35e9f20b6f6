/*
 * Combines several X509 trust managers into one that accepts a certificate chain when any of them
 * accepts it. The Builder gathers delegates either from the platform default trust store or from a
 * key store filled with caller-supplied X.509 certificates. It also records every accepted issuer
 * those delegates report. build() copies both lists into arrays, so later Builder calls do not
 * change an instance already built. Client and server checks try the delegates in the order they
 * were added and stop at the first that passes.
 */
package retrofit2.ext;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@Deprecated
public final class X509TrustManagerImpl implements X509TrustManager {

    private static final String TAG = "X509TrustManagerImpl";

    /**
     * Delegates in insertion order; the first one whose check does not throw decides success.
     */
    private final X509TrustManager[] mX509TrustManagers;
    /**
     * Union of the issuers reported by every delegate, duplicates kept, returned as is by
     * getAcceptedIssuers.
     */
    private final X509Certificate[] mX509Certificates;

    private X509TrustManagerImpl(Builder builder) {
        mX509TrustManagers =
                builder.mX509TrustManagerList.toArray(
                        new X509TrustManager[builder.mX509TrustManagerList.size()]);
        mX509Certificates =
                builder.mX509CertificateList.toArray(
                        new X509Certificate[builder.mX509CertificateList.size()]);
    }

    /**
     * 构造 {@link X509TrustManagerImpl} 的构造器
     */
    @Deprecated
    public static final class Builder {

        final List<X509TrustManager> mX509TrustManagerList = new ArrayList<>();
        final List<X509Certificate> mX509CertificateList = new ArrayList<>();

        /**
         * 默认采用系统对证书的信任
         */
        public Builder trustWhatSystemTrust() {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null key store makes the factory use the platform's default trusted
                // certificates.
                trustManagerFactory.init((KeyStore) null);
                addTrustManagers(trustManagerFactory.getTrustManagers());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 信任特定的证书
         *
         * @param certificates 可变参数，每个传入的参数对应一个证书，如果想要更新证书的信任关系，只需要将新的证书放进去就行了
         */
        public Builder trustSpecifiedCertificates(InputStream... certificates) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty key store; entries cannot be set before a
                // load.
                keyStore.load(null);

                for (int i = 0; i < certificates.length; i++) {
                    InputStream certificate = certificates[i];
                    if (certificate != null) {
                        // Each certificate is stored under its argument index, so three streams
                        // with the second one null give aliases "0" and "2"; null streams are
                        // skipped.
                        keyStore.setCertificateEntry(Integer.toString(i), certificateFactory.generateCertificate(certificate));
                        try {
                            certificate.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                // Managers are added only after every certificate parsed. Any failure above throws
                // and adds nothing from this call.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                addTrustManagers(trustManagerFactory.getTrustManagers());
            } catch (Exception e) {
                // Unlike trustWhatSystemTrust, any failure here reaches the caller, wrapped with
                // its cause.
                throw new IllegalArgumentException("Unable to load specified certificates", e);
            }

            return this;
        }

        private void addTrustManagers(TrustManager[] trustManagers) {
            for (TrustManager trustManager : trustManagers) {
                // Non-X509 managers are logged and skipped; they contribute neither delegates nor
                // issuers.
                if (trustManager instanceof X509TrustManager) {
                    X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                    mX509TrustManagerList.add(x509TrustManager);
                    X509Certificate[] x509Certificates = x509TrustManager.getAcceptedIssuers();
                    if (x509Certificates != null && x509Certificates.length > 0) {
                        mX509CertificateList.addAll(Arrays.asList(x509Certificates));
                    }
                } else {
                    Log.e(TAG, "addTrustManagers: trustManager not instance of X509TrustManager");
                }
            }
        }

        public X509TrustManagerImpl build() {
            // With no delegates added, build falls back to system trust; if that also fails, the
            // built manager has none and every check throws.
            if (mX509TrustManagerList.isEmpty()) {
                trustWhatSystemTrust();
            }
            return new X509TrustManagerImpl(this);
        }
    }

    public SSLSocketFactory createSSLSocketFactory() {
        // Delegates to X509TrustManagerBuilder, passing this instance.
        return X509TrustManagerBuilder.createSSLSocketFactory(this);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        for (X509TrustManager trustManager : mX509TrustManagers) {
            try {
                trustManager.checkClientTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                // ignore
            }
        }
        // Reached when every delegate rejected the chain or there were none; the exception carries
        // no message, and the delegates' causes are dropped.
        throw new CertificateException();
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        for (X509TrustManager trustManager : mX509TrustManagers) {
            try {
                trustManager.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                // ignore
            }
        }
        // Same rule as client checks: acceptance by any single delegate is enough.
        throw new CertificateException();
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mX509Certificates;
    }
}
