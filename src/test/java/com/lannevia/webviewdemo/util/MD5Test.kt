/*
 * Checks MD5's HMAC-MD5 and salted MD5 helpers against values computed here with MessageDigest and
 * Mac, written as lowercase hex.
 */
package com.lannevia.webviewdemo.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class MD5Test {
    /**
     * %02x on a Byte prints it unsigned in two digits, so -1 gives ff and 5 gives 05.
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
    private fun md5(s: String) = hex(MessageDigest.getInstance("MD5").digest(s.toByteArray()))
    private fun hmac(msg: ByteArray, key: String): String {
        val mac = Mac.getInstance("HmacMD5")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacMD5"))
        return hex(mac.doFinal(msg))
    }

    @Test fun hmacMd5MatchesJavaxMac() {
        assertEquals(hmac("timestamp=1700000000".toByteArray(), "secret-键"),
            MD5.stringToHMACMD5("timestamp=1700000000", "secret-键"))
        // Known vector (RFC 2104): 32 lowercase hex chars, leading zeros kept.
        assertEquals("750c783e6ab0b503eaa86e310a5db738", MD5.stringToHMACMD5("what do ya want for nothing?", "Jefe"))
    }

    @Test fun hmacMessageIsHashedAsUtf8() {
        // é is two bytes in UTF-8, so hashing it in a single-byte charset would give a different
        // MAC.
        assertEquals(hmac("café".toByteArray(), "k"), MD5.stringToHMACMD5("café", "k"))
    }

    @Test fun saltedFormsHashTheHexOfTheFirstDigestAndTheJoinedParts() {
        assertEquals(md5("salt" + md5("密码pw")), MD5.Md5("密码pw", "salt"))
        // The second and third arguments wrap the first: ("info", "once", "twice") hashes
        // "onceinfotwice".
        assertEquals(md5("onceinfotwice"), MD5.Md5("info", "once", "twice"))
    }
}
