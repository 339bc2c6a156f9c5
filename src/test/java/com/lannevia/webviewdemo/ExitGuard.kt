package com.lannevia.webviewdemo

import org.junit.Assert.fail
import java.security.Permission

private class ExitCalled(val status: Int) : SecurityException("exit $status")

/** Runs [block] with System.exit blocked and returns the status it exited with; fails if it did not exit. */
fun expectExit(block: () -> Unit): Int {
    val previous = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int) { throw ExitCalled(status) }
    })
    try {
        block()
    } catch (e: ExitCalled) {
        return e.status
    } finally {
        System.setSecurityManager(previous)
    }
    fail("no exit happened")
    throw AssertionError()
}
