/*
 * Builds an Apache HttpClient SSLSocketFactory whose sockets come from its own TLS SSLContext,
 * which trusts either a supplied KeyStore or, when the store is empty, the system CAs. getKeystore
 * and getKeystoreOfCA produce stores for the constructor. getFixedSocketFactory wires one up with
 * browser-compatible hostname checks, and fixHttpsURLConnection applies the same context to
 * HttpsURLConnection.
 */
package com.pribelio.glitch.start.creator.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {
    private final SSLContext sslContext;

    public static SSLSocketFactory getFixedSocketFactory() {
        SSLSocketFactory socketFactory;
        try {
            // getKeystore returns an empty store, so the constructor falls back to the system
            // trusted CAs.
            socketFactory = new MySSLSocketFactory(getKeystore());
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure while building falls back to the library's default socket factory
            // instead of throwing.
            socketFactory = SSLSocketFactory.getSocketFactory();
        }

        return socketFactory;
    }

    public static KeyStore getKeystore() {
        KeyStore trustStore = null;
        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty store; on any failure the error is printed
            // and null is returned.
            trustStore.load(null, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return trustStore;
    }

    /**
     * Reads one X.509 certificate from the stream and places it in a new store under the alias
     * "ca". The stream is closed here, and errors are printed rather than thrown, so the result
     * can be null.
     */
    public static KeyStore getKeystoreOfCA(InputStream cert) {
        KeyStore caKs = null;
        Certificate ca = null;
        CertificateFactory cf = null;
        BufferedInputStream bis = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            bis = new BufferedInputStream(cert);
            ca = cf.generateCertificate(bis);
        } catch (CertificateException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        String keyStoreType = KeyStore.getDefaultType();
        try {
            caKs = KeyStore.getInstance(keyStoreType);
            caKs.load(null, null);
            caKs.setCertificateEntry("ca", ca);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return caKs;
    }

    public MySSLSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);
        sslContext = SSLContext.getInstance("TLS");
        // Validate against the given store, or the system's trusted CAs when it is missing or empty
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore != null && truststore.size() > 0 ? truststore : null);

        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    /**
     * Both createSocket overrides go through sslContext, so sockets use the trust managers chosen
     * in the constructor rather than the parent's.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    /**
     * Sets the process-wide default for HttpsURLConnection, which affects later connections that
     * do not set their own factory.
     */
    public void fixHttpsURLConnection() {
        HttpsURLConnection.setDefaultSSLSocketFactory(this.sslContext.getSocketFactory());
    }
}
