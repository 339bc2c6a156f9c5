/*
 * Declares AuthUtil as an empty class with no fields or methods.
 */
package com.lannevia.webviewdemo.util.shareOrAuth

class AuthUtil {
}
