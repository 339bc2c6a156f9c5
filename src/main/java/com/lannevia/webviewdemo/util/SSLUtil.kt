/*
 * Builds a TLS SSLContext whose trust store holds only the certificate read from the asset
 * demo.cer, so connections using it accept servers that chain to that certificate. Any failure,
 * including a null context, is printed and yields null.
 */
package com.lannevia.webviewdemo.util

import android.content.Context
import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object SSLUtil {
    /*
    获取SSLContext
     */
    fun getSSLContext(context: Context?): SSLContext? {
        try {
            val certificateFactory = CertificateFactory.getInstance("X.509")
            // use closes the asset stream; if the context, its assets or the parsed certificate is
            // null, !! throws and the catch returns null.
            val certificate: Certificate = context?.assets?.open("demo.cer")?.use{
                certificateFactory.generateCertificate(it)?.also {
                    println(it?.publicKey)
                }
            }!!

            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            keyStore.load(null, null)
            keyStore.setCertificateEntry("trust", certificate)

            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)

            val sslContext = SSLContext.getInstance("TLS")
            // With null key managers, no client certificate is offered.
            sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())

            return sslContext
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
