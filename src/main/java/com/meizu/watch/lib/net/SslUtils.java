/*
 * Builds an SSLSocketFactory whose trust comes from a single X.509 certificate read from a raw app
 * resource. The certificate goes into a fresh in-memory KeyStore, a TrustManagerFactory is
 * initialized from that store, and a TLS SSLContext is built from its trust managers. Any failure
 * is logged and rethrown to the caller.
 */
package com.meizu.watch.lib.net;

import android.content.Context;

import com.meizu.watch.lib.R;
import com.meizu.watch.lib.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {

  public static SSLSocketFactory createSslSocketFactory(Context context)
      throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    InputStream caInput = null;
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      caInput = context.getResources().openRawResource(R.raw.mplus);
      Certificate ca = cf.generateCertificate(caInput);
      
      // trust only the bundled certificate
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      // Loading with null creates an empty store; setCertificateEntry would throw
      // KeyStoreException on one never loaded.
      keyStore.load(null, null);
      keyStore.setCertificateEntry("mplus", ca);
      
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init(keyStore);
      
      SSLContext sslContext = SSLContext.getInstance("TLS");
      // Null key managers mean no client certificate is offered; null randomness takes the
      // platform default.
      sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
      
      return sslContext.getSocketFactory();
    } catch (CertificateException|KeyStoreException|NoSuchAlgorithmException|KeyManagementException|IOException e) {
      Logger.general.error("SSLSocketFactoryUtils", "getSSLSocketFactory", e);
      throw e;
    } finally {
      // Runs on success and on failure; an error while closing is only printed, so it does not
      // replace the result or the rethrown exception.
      if (caInput != null) {
        try {
          caInput.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
