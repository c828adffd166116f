/*
 * Builds an in-memory key store holding the one CA certificate from res/raw, then makes a TLS
 * context whose trust managers accept only chains leading to that certificate. It installs that
 * context's socket factory as the process-wide default for HttpsURLConnection. Call it before any
 * connection that should use the factory, such as the wss socket in WebSocketRTCClient.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.web_rtc;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import brilemex.voicechatwith.frdfun.R;

/**
 * Makes the call's secure connections trust the CA certificate bundled in res/raw.
 */
public class Certification {

    public static void setCertificates(Context context) throws CertificateException, NoSuchAlgorithmException,
            KeyStoreException, KeyManagementException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls initialises an empty store; setCertificateEntry would throw on a
        // store that was never loaded.
        keyStore.load(null, null);
        try (InputStream in = context.getResources().openRawResource(R.raw.isrg_root_x1)) {
            keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }
}
