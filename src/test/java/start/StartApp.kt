/*
 * Starts NewsServer, publishes its url as the news.webUrl system property, and runs AppConsole
 * through JUnitCore so Robolectric hosts the app in this process. AppConsole keeps a stack of
 * Screen entries, each a controller plus the request code it was started with, and reads one
 * command a line. After every command, report calls settle, which idles the main looper and starts
 * activities the app asked for. settle then pops finished screens, delivering their results,
 * updates the reported task, plays page loads and draws a frame. The shared state is the stack,
 * the per-page loaded urls, the last toast shown and the last permission request answered, and
 * commands only ever act on the top window.
 */
package start

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import newsserver.NewsServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The README's start: the news server stand-in on a free local port, the app pointed at it, and the
 * app run under Robolectric as a phone would run it, driven by one command a line from standard input.
 */
object StartApp {
    /**
     * Gives the object a static main that the JVM can launch directly.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        val server = NewsServer().start()
        // Set before the JUnit run starts, so anything reading news.webUrl inside it sees this
        // server's url.
        System.setProperty("news.webUrl", server.url)
        println("news server stand-in at ${server.url}")
        Runtime.getRuntime().addShutdownHook(Thread { println("app process ended") })
        // Blocks until AppConsole.run returns, which happens on quit or at the end of input.
        val result = JUnitCore.runClasses(AppConsole::class.java)
        result.failures.forEach { println(it.trace) }
        server.stop()
        // Exits with 0 even when failures occurred; their traces were printed just above.
        exitProcess(0)
    }
}

/** Plays the host's part: starts, stacks and finishes the app's activities, answers its requests. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppConsole {
    /**
     * requestCode is -1 for the launch screen, and settle sends a result back only when the code
     * is 0 or more.
     */
    private class Screen(val controller: ActivityController<out Activity>, val requestCode: Int) {
        val activity: Activity get() = controller.get()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Screens in start order, with the first as the bottom of the task and the last as the top.
     */
    private val stack = ArrayList<Screen>()
    /**
     * Compared by identity, so a request stays offered until the user answers it, and is not
     * offered again afterwards.
     */
    private var answeredPermission: ShadowActivity.PermissionsRequest? = null
    private var lastToast: String? = null
    /**
     * Numbers the picture files: screen-1.png, screen-2.png and so on.
     */
    private var shots = 0

    @Test
    fun run() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        push(launch, -1)
        report()
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            // A null line means standard input has closed, which ends the loop like quit.
            val line = input.readLine()?.trim() ?: break
            // Splits into at most two parts, the command word and the rest, so "swipe list 0 -300"
            // gives "swipe" and "list 0 -300".
            val words = line.split(Regex("\\s+"), 2)
            val arg = words.getOrElse(1) { "" }
            try {
                when (words[0]) {
                    "" -> continue
                    "quit" -> break
                    "screen" -> screen()
                    "tap" -> tap(arg)
                    "swipe" -> swipe(arg)
                    "back" -> back()
                    "wait" -> idle((arg.toDoubleOrNull() ?: 1.0).times(1000).toLong())
                    "grant", "deny" -> answerPermission(words[0] == "grant")
                    else -> println("commands: screen, tap <id|text>, swipe <id> <dx> <dy>, back, wait <s>, grant, deny, quit")
                }
            } catch (e: Exception) {
                println("error: $e")
            }
            // Runs after every command except an empty line, which continues, and quit, which
            // breaks. It also runs after a command that threw.
            report()
        }
    }

    private val top: Screen? get() = stack.lastOrNull()

    private fun push(intent: Intent, requestCode: Int) {
        // Pauses and stops the current top before the new activity is built, as the system does
        // when one activity covers another.
        top?.controller?.pause()?.stop()
        // setup() drives the new activity through create, start and resume.
        stack.add(Screen(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup(), requestCode))
    }

    /** Runs the app's queued work, then lets the host start and finish activities as they asked. */
    private fun settle() {
        // At most 20 rounds, so an activity that keeps starting others cannot loop forever. A
        // round that changes nothing ends the loop early.
        for (round in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idle()
            var changed = false
            for (screen in stack.toList()) {
                // Takes the next start the screen asked for, with its request code, out of its
                // shadow's queue.
                val started = shadowOf(screen.activity).nextStartedActivityForResult ?: continue
                changed = true
                start(started.intent, started.requestCode)
            }
            // Walks from the top down, so a finished top is popped before the screens beneath it
            // are checked.
            for (screen in stack.toList().reversed()) {
                if (!screen.activity.isFinishing) continue
                changed = true
                val wasTop = screen === top
                stack.remove(screen)
                screen.controller.pause().stop().destroy()
                // Only a finished top exposes a new top, and that new top receives the result and
                // is restarted and resumed.
                if (wasTop) top?.let { back ->
                    if (screen.requestCode >= 0) {
                        back.controller.get().let {
                            // Sends back the finished activity's own intent, result code and
                            // result data under its stored request code.
                            shadowOf(it).receiveResult(screen.activity.intent, shadowOf(screen.activity).resultCode, shadowOf(screen.activity).resultIntent)
                        }
                    }
                    back.controller.restart().resume()
                }
            }
            if (!changed) break
        }
        // The task the system reports: its base is the bottom activity still running.
        val task = android.app.ActivityManager.RunningTaskInfo()
        task.baseActivity = stack.firstOrNull()?.activity?.componentName
        task.topActivity = top?.activity?.componentName
        // Reports no task at all once every activity has finished.
        shadowOf(app.getSystemService(android.app.ActivityManager::class.java)).setTasks(if (stack.isEmpty()) emptyList() else listOf(task))
        // Page loads are played only inside the top activity's window, and only after the stack
        // has settled.
        top?.let { loadPages(it.activity.window.decorView) }
        // Drawing after each settle is what advances scroll and spring animations.
        frame()
    }

    /**
     * Keyed by the platform page inside each SDK web view, holding the url whose load has already
     * been played, so each url loads once.
     */
    private val loaded = HashMap<android.webkit.WebView, String>()

    /** Plays the web engine: a page the app asked for loads, with its progress, start and finish. */
    private fun loadPages(view: View) {
        // The SDK web view wraps a platform android.webkit.WebView, and that inner view's shadow
        // holds the clients the app installed.
        if (view is com.tencent.smtt.sdk.WebView) {
            val page = view.view as android.webkit.WebView
            val url = page.url ?: return
            // javascript: urls are calls, not pages, and a url already played is skipped.
            if (url.startsWith("javascript:") || loaded[page] == url) return
            loaded[page] = url
            val shadow = shadowOf(page)
            // Started, then progress 100, then finished, in the order an engine reports a load.
            shadow.webViewClient?.onPageStarted(page, url, null)
            shadow.webChromeClient?.onProgressChanged(page, 100)
            shadow.webViewClient?.onPageFinished(page, url)
            shadowOf(Looper.getMainLooper()).idle()
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) loadPages(view.getChildAt(i))
        }
    }

    /** Draws the top window as the display would, which also runs its scroll animations. */
    private fun frame(): Bitmap? {
        val root = window() ?: return null
        // createBitmap rejects a zero width or height, so an unlaid-out window is drawn on at
        // least one pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return bitmap
    }

    private fun start(intent: Intent, requestCode: Int) {
        // A chooser intent is unwrapped to the intent it carries, or kept as is if it carries
        // none.
        val inner = if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent else intent
        val component = inner.component ?: inner.resolveActivity(app.packageManager)
        // Only the app's own activities are pushed. Permission-request starts are not printed,
        // since report prints the request itself.
        if (component != null && component.packageName == app.packageName) {
            println("started ${component.shortClassName} ${extras(inner)}")
            push(inner.setComponent(component), requestCode)
        } else if (inner.action != "android.content.pm.action.REQUEST_PERMISSIONS") {
            println("started outside the app: ${inner.action} ${inner.data ?: ""} ${inner.type ?: ""}")
        }
    }

    private fun extras(intent: Intent) = intent.extras?.keySet()?.joinToString(", ", "{", "}") { "$it=${intent.extras?.get(it)}" } ?: ""

    private fun report() {
        settle()
        // Prints a toast only when its text differs from the last one seen, so the same text twice
        // in a row shows once.
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && toast != lastToast) println("toast: $toast")
        lastToast = toast
        // Only the top activity's latest request is offered, and it is offered again on every
        // report until answered.
        val request = top?.let { shadowOf(it.activity).lastRequestedPermission }
        if (request != null && request !== answeredPermission) {
            println("permission request: ${request.requestedPermissions.joinToString()} (grant / deny)")
        }
        println("top: ${top?.activity?.javaClass?.simpleName ?: "none (the app has closed)"}")
    }

    /** Whether the context is the top activity, or wraps it: a dialog or popup of the top activity. */
    private fun onTop(context: Context?): Boolean =
        context != null && (context === top?.activity || context is ContextWrapper && onTop(context.baseContext))

    /**
     * The most recently shown dialog that is still showing and belongs to the top activity.
     */
    private fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && onTop(it.context) }

    private fun popup(): PopupWindow? = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing && onTop(it.contentView.context) }

    /** The top window: a popup or a dialog of the top activity, or the activity. */
    private fun window(): View? {
        // A popup wins over a dialog, and a dialog wins over the activity, whichever opened last.
        popup()?.let { return it.contentView.rootView }
        dialog()?.let { return it.window!!.decorView }
        return top?.activity?.window?.decorView
    }

    /**
     * Views with no id, or an id with no resource name, print without a name.
     */
    private fun name(view: View): String =
        if (view.id > 0) try { app.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""

    private fun screen() {
        // Nothing is printed when there is no window to draw.
        val bitmap = frame() ?: return
        println("window: ${dialog()?.let { "dialog" } ?: top?.activity?.javaClass?.simpleName}")
        dump(window()!!, "  ")
        val file = File("target/screen-${++shots}.png")
        // Creates the target directory on first use.
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: ${file.path}")
    }

    private fun dump(view: View, indent: String) {
        // An invisible or off-screen view is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(android.graphics.Rect())) return
        val id = name(view)
        when {
            // Order matters here: Button is a TextView, so it must be matched before the plain
            // text case.
            view is com.tencent.smtt.sdk.WebView -> println("${indent}web page $id: ${loaded[view.view] ?: view.url}")
            view is Button -> println("$indent[button $id] ${view.text}")
            view is TextView && view.text.isNotBlank() -> println("$indent${if (id == "") "" else "$id: "}${view.text}")
            view is ImageView && id != "" && (view.isClickable || view.drawable != null) -> println("$indent[image $id]")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                // Row numbers are adapter positions: with the first visible position at 5, child 2
                // prints as row 7.
                if (view is AdapterView<*>) println("${indent}row ${view.firstVisiblePosition + i} of $id:")
                dump(view.getChildAt(i), if (view is AdapterView<*>) "$indent    " else indent)
            }
        }
    }

    /** The first view on screen with that id or text. */
    private fun find(root: View, what: String, id: Int = app.resources.getIdentifier(what, "id", app.packageName)): View? {
        // By default the text is also tried as an id resource name, and the lookup gives 0 when no
        // such id exists.
        if (root.visibility != View.VISIBLE || !root.getGlobalVisibleRect(android.graphics.Rect())) return null
        // && binds tighter than ||, so a view matches on its id or on its trimmed text.
        if (id != 0 && root.id == id || root is TextView && root.text.toString().trim() == what) return root
        // Depth-first in child order, returning the first match.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), what, id)?.let { return it }
        return null
    }

    /** Clicks a clickable view; any other view gets a finger's touch at its centre. */
    private fun tap(what: String) {
        val root = window() ?: return
        val view = find(root, what) ?: return println("no view '$what' on the screen")
        // A clickable view gets performClick directly, with no touch events sent.
        if (view.isClickable) {
            view.performClick()
            return
        }
        val (x, y) = centre(view)
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Holding for the tap timeout before the up makes the press count as a tap. Idling for the
        // pressed-state duration afterwards lets the click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout().toLong()))
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration().toLong()))
    }

    private fun centre(view: View): Pair<Float, Float> {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return Pair(at[0] + view.width / 2f, at[1] + view.height / 2f)
    }

    private fun swipe(args: String) {
        // dx and dy default to 0, so "swipe list 0 -300" moves up 300 px in ten steps of 30.
        val (what, dx, dy) = args.split(Regex("\\s+")).let { Triple(it[0], it.getOrElse(1) { "0" }.toFloat(), it.getOrElse(2) { "0" }.toFloat()) }
        val root = window() ?: return
        val view = find(root, what) ?: return println("no view '$what' on the screen")
        val (x, y) = centre(view)
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        for (step in 1..10) {
            // 10 ms of looper time passes between moves, and the up comes at the full offset.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0))
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0))
    }

    private fun back() {
        // A popup is dismissed, a dialog gets its own back handling, and only without either does
        // the activity get a key down and up.
        popup()?.let { return it.dismiss() }
        dialog()?.let { return it.onBackPressed() }
        val activity = top?.activity ?: return
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** Lets timers and network replies run for the given time. */
    private fun idle(millis: Long) {
        // Real sleep and looper time advance together in 100 ms slices: 250 ms runs as 100, 100
        // and 50, with a settle after each.
        var left = millis
        while (left > 0) {
            Thread.sleep(minOf(100, left))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(100, left)))
            left -= 100
            settle()
        }
    }

    private fun answerPermission(grant: Boolean) {
        val activity = top?.activity ?: return
        // Only a request not yet answered counts, compared by identity with the one answered last.
        val request = shadowOf(activity).lastRequestedPermission?.takeIf { it !== answeredPermission }
            ?: return println("no permission request is waiting")
        answeredPermission = request
        // Deny grants nothing and revokes nothing already granted.
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, applied to every permission in
        // the request alike.
        val results = IntArray(request.requestedPermissions.size) { if (grant) 0 else -1 }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
    }
}
