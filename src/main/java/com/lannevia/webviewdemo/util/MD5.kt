/*
 * Turns strings into lowercase hex digests: an HMAC-MD5 of a message under a text key, a salted
 * two-pass MD5, and a one-pass MD5 of a string wrapped by two others. Every input is encoded as
 * UTF-8 before hashing. Each method renders the hash bytes as hex by widening each byte to 0..255
 * and left-padding single digits with '0', so a 16-byte MD5 result gives 32 characters. On the
 * caught exceptions the HMAC method returns null and the MD5 methods return an empty string.
 */
package com.lannevia.webviewdemo.util

import android.annotation.SuppressLint

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@SuppressLint("DefaultLocale")
object MD5 {
    fun stringToHMACMD5(s:String, keyString:String):String? {
        try
        {
            // The key is the UTF-8 bytes of keyString; an empty keyString yields an empty byte
            // array, which SecretKeySpec rejects with IllegalArgumentException, and that exception
            // is not caught here.
            val key = SecretKeySpec(keyString.toByteArray(charset = Charset.forName("UTF-8")), "HmacMD5")
            val mac = Mac.getInstance("HmacMD5")
            mac.init(key)
            // The message is UTF-8, like the key.
            val byteHMAC = mac.doFinal(s.toByteArray(charset = Charset.forName("UTF-8")))
            val sBuffer = StringBuffer()
            for (b in byteHMAC)
            {
                // Masking with 0xFF undoes sign extension: byte -1 becomes 255 and gives "ff"
                // rather than "ffffffff", while byte 0x0A gives "a", which the next check pads to
                // "0a".
                val hexString = Integer.toHexString(b.toInt() and 0xFF)
                if (hexString.length == 1)
                {
                    sBuffer.append('0')
                }
                sBuffer.append(hexString)
            }
            return sBuffer.toString()
        }
        catch (e:UnsupportedEncodingException) {


        }
        catch ( e: InvalidKeyException) {


        }
        catch ( e: NoSuchAlgorithmException) {


        }
        // Reached only after one of the three caught exceptions.
        return null
    }

    /**
     * First pass hashes source and renders it as 32 hex characters; second pass hashes salt
     * followed by that hex text, and its hex is returned. For salt "s" and source "x" the result
     * is hex(MD5("s" + hex(MD5("x")))).
     */
    fun Md5(source:String,salt: String): String {
        var data: String = ""

        val md5 = StringBuffer()
        val md6 = StringBuffer()
        try {
            /// md5加密 1次
            val md = MessageDigest.getInstance("MD5")
            md.update(source.toByteArray(charset = Charset.forName("UTF-8")))// 更新摘要
            val bt = md.digest()
            for (i in bt) {
                if (Integer.toHexString(0xFF and i.toInt()).length == 1) {
                    md5.append("0")

                    md5.append(Integer.toHexString(0xFF and i.toInt()))
                } else {
                    md5.append(Integer.toHexString(0xFF and i.toInt()))
                }
            }
            val md5one = md5.toString()
            /// md5加密 2次
            val mdtwo = MessageDigest.getInstance("MD5")
            // Salt goes before the first digest's hex; swapping the order gives a different
            // result.
            mdtwo.update((salt + md5one).toByteArray(charset = Charset.forName("UTF-8")))// 更新摘要
            val md6two = mdtwo.digest()
            for (i in md6two) {
                if (Integer.toHexString(0xFF and i.toInt()).length == 1) {
                    md6.append("0")
                    md6.append(Integer.toHexString(0xFF and i.toInt()))
                } else {
                    md6.append(Integer.toHexString(0xFF and i.toInt()))
                }
            }
            data = md6.toString()
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: UnsupportedEncodingException) {
        }
        return data


    }
    /**
     * Hashes the plain concatenation once + info + twice, with no separators, so ("ab", "", "c")
     * and ("a", "b", "c") both hash "abc" and give the same digest.
     */
    fun Md5(info:String,once: String,twice:String): String {
        var data: String = ""

        val md5 = StringBuffer()
        try {
            /// md5加密 1次
            val md = MessageDigest.getInstance("MD5")
            md.update((once+info+twice).toByteArray(charset = Charset.forName("UTF-8")))// 更新摘要
            val bt = md.digest()
            for (i in bt) {
                if (Integer.toHexString(0xFF and i.toInt()).length == 1) {
                    md5.append("0")

                    md5.append(Integer.toHexString(0xFF and i.toInt()))
                } else {
                    md5.append(Integer.toHexString(0xFF and i.toInt()))
                }
            }
            data = md5.toString()
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: UnsupportedEncodingException) {
        }
        return data


    }
}
