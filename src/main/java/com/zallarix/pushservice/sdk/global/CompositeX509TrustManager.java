/*
 * Trusts a certificate chain if any of up to two X509 trust managers accepts it. One is built from
 * the platform's default trust store and the other from the given key store. Checks try them in
 * that order and stop at the first that accepts. Accepted issuers are the union of both managers'
 * lists.
 */
package com.zallarix.pushservice.sdk.global;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CompositeX509TrustManager implements X509TrustManager {

    private List<X509TrustManager> mTrustManagers = null;

    public CompositeX509TrustManager(KeyStore keyStore) {
        mTrustManagers = new ArrayList<X509TrustManager>();

        // A null key store makes the factory use the platform's default trusted certificates.
        X509TrustManager defTrust = getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), null);
        if (defTrust != null)
            mTrustManagers.add(defTrust);

        // If neither manager can be built, the list is empty and every trust check throws.
        X509TrustManager keyStoreTrust = getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), keyStore);
        if (keyStoreTrust != null)
            mTrustManagers.add(keyStoreTrust);
    }

    public static TrustManager[] getTrustManagers(KeyStore keyStore) {
        return new TrustManager[] { new CompositeX509TrustManager(keyStore) };
    }

    /**
     * Returns the factory's first trust manager, or null when the algorithm or store fails, the
     * array is empty, or the first entry is not X509.
     */
    private static X509TrustManager getTrustManager(String algorithm, KeyStore keyStore) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers != null && trustManagers.length > 0)
                return (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // A rejection from one manager is swallowed so the next can try. Only when all of them
        // reject does the check throw.
        for (X509TrustManager trustManager : mTrustManagers) {
            try {
                trustManager.checkClientTrusted(x509Certificates, s);
                return;
            } catch (CertificateException ignored) {
            }
        }
        throw new CertificateException("None of the TrustManagers trust this client certificate chain");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        for (X509TrustManager trustManager : mTrustManagers) {
            try {
                trustManager.checkServerTrusted(x509Certificates, s);
                return;
            } catch (CertificateException ignored) {
            }
        }
        throw new CertificateException("None of the TrustManagers trust this server certificate chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Both lists are concatenated without removing duplicates, so an issuer trusted by both
        // managers appears twice.
        List<X509Certificate> acceptedIssuers = new ArrayList<X509Certificate>();
        for (X509TrustManager trustManager : mTrustManagers) {
            Collections.addAll(acceptedIssuers, trustManager.getAcceptedIssuers());
        }
        return acceptedIssuers.toArray(new X509Certificate[acceptedIssuers.size()]);
    }
}
