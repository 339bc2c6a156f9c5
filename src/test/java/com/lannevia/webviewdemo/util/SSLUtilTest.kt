/*
 * Checks that the SSLContext from SSLUtil.getSSLContext accepts a server presenting the key in
 * demo.p12 and rejects one presenting other.p12. withServer serves a fixed body over HTTPS on a
 * free loopback port, runs the block against its URL and stops the server even when the block
 * throws. fetch connects with that context's socket factory, so the handshake outcome rests on
 * what the context trusts.
 */
package com.lannevia.webviewdemo.util

import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLHandshakeException

@RunWith(RobolectricTestRunner::class)
class SSLUtilTest {
    /** An HTTPS server on 127.0.0.1 presenting the key of the given keystore (src/test/resources/ssl). */
    private fun <T> withServer(keystore: String, block: (URL) -> T): T {
        val ks = KeyStore.getInstance("PKCS12")
        File("src/test/resources/ssl/$keystore").inputStream().use { ks.load(it, "changeit".toCharArray()) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, "changeit".toCharArray())
        // Only key managers are given; the null trust managers and random source take the
        // defaults.
        val serverContext = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        // Port 0 lets the system pick a free port, read back later from server.address; backlog 0
        // uses the system default.
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(serverContext)
        server.createContext("/") { ex ->
            val body = "hello".toByteArray()
            // Content length 5, the byte count of the body.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            return block(URL("https://127.0.0.1:${server.address.port}/"))
        } finally {
            // Stops at once, without waiting for open exchanges.
            server.stop(0)
        }
    }

    private fun fetch(url: URL): String {
        val context = SSLUtil.getSSLContext(RuntimeEnvironment.getApplication())!!
        val conn = url.openConnection() as HttpsURLConnection
        conn.sslSocketFactory = context.socketFactory
        return conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    @Test fun contextTrustsServerPresentingTheBundledCertificate() {
        assertEquals("hello", withServer("demo.p12") { fetch(it) })
    }

    @Test fun contextRefusesServerPresentingAnotherCertificate() {
        // Only SSLHandshakeException passes: a successful fetch reaches fail, and any other
        // exception escapes and fails the test.
        withServer("other.p12") {
            try {
                fetch(it)
                fail("handshake should fail")
            } catch (expected: SSLHandshakeException) {
            }
        }
    }
}
