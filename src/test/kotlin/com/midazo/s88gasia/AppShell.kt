/*
 * Runs the app interactively under Robolectric. It starts the login screen, then reads commands
 * from standard input and applies each one to the current screen or to its open dialog. After each
 * command it lets the main looper run, switches to any screen the app started, and prints the
 * visible views while saving a picture of the screen. The field activity holds the current screen
 * and is replaced by follow whenever the app starts one of its own activities, so show has to run
 * after follow to report the new screen.
 */
package com.midazo.s88gasia

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The app's start here: launches the launcher activity under Robolectric and lets a person drive it with typed
 *  commands (stubs/run.sh app). Not a test: surefire does not pick it up. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, on which the app's 700x600 px message boxes fit
class AppShell {
    private lateinit var activity: Activity

    @Test
    fun run() {
        activity = launch(LoginActivity::class.java)
        show()
        for (line in System.`in`.bufferedReader().lineSequence()) {
            // The limit of 3 keeps spaces in typed text: "type txtpwd a b" gives the words type,
            // txtpwd and "a b".
            val w = line.trim().split(" ", limit = 3)
            try {
                // A missing word or a non-number makes the index or the conversion throw; the
                // catch prints the error and the session goes on.
                when (w[0]) {
                    "type" -> (find(w[1]) as EditText).setText(w.getOrElse(2) { "" })
                    "tap" -> find(w[1]).performClick()
                    "select" -> (find(w[1]) as Spinner).setSelection(w[2].toInt())
                    "back" -> activity.onBackPressed()
                    "wait" -> repeat((w[1].toDouble() * 10).toInt()) {
                        // "wait 1.5" runs 15 steps. Each step sleeps 100 ms of real time so that
                        // network replies can arrive, then advances the looper's clock by the same
                        // amount.
                        Thread.sleep(100)
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    }
                    else -> println("commands: type <id> <text> | tap <id> | select <id> <n> | back | wait <seconds>")
                }
            } catch (e: Exception) {
                println("! $e")
            }
            // Runs the work that the command posted before follow looks for screens it started.
            shadowOf(Looper.getMainLooper()).idle()
            follow()
            show()
        }
    }

    /**
     * Resolves the id name within the app's package and looks in the showing dialog first, then in
     * the activity; if neither has the view, the error is printed by the run loop.
     */
    private fun find(name: String): View {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        return dialog()?.findViewById(id) ?: activity.findViewById(id) ?: error("no view $name on this screen")
    }

    /** A screen that the app starts becomes the current one; one started for another app is only shown. */
    private fun follow() {
        while (true) {
            // Each started intent leaves the application's queue once read, so the loop drains the
            // queue. An intent with no component class is meant for another app and is only
            // printed.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return
            val cls = intent.component?.className
            if (cls == null) {
                println("started for another app: ${intent.action} ${intent.data}")
                continue
            }
            // The new screen is built with the intent that started it, so its extras reach it.
            activity = launch(Class.forName(cls) as Class<Activity>, intent)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Prints the view trees of the screen and of any dialog, then draws both into a bitmap the
     * size of the activity's window and writes it out as a PNG.
     */
    private fun show() {
        println("== ${activity.javaClass.simpleName}")
        dump(activity.window.decorView)
        dialog()?.let { println("-- dialog"); dump(it.window!!.decorView) }
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        root.draw(canvas)
        // The dialog is drawn centred: a 600 px wide box on a 720 px wide window is shifted right
        // by (720-600)/2 = 60 px.
        dialog()?.window?.decorView?.let { canvas.translate(((root.width - it.width) / 2).toFloat(), ((root.height - it.height) / 2).toFloat()); it.draw(canvas) }
        // The file is overwritten after every command, so it always shows the latest state; the
        // target directory must already exist.
        File("target/screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Walks the view tree depth-first and skips hidden subtrees. It prints only views whose id
     * belongs to the app's own package, yet the children of framework views are still visited.
     */
    private fun dump(v: View) {
        if (!v.isShown) return
        // The check for a positive id comes first, because getResourcePackageName throws for an id
        // that has no resource.
        if (v.id > 0 && v.resources.getResourcePackageName(v.id) == activity.packageName) {
            val name = v.resources.getResourceEntryName(v.id)
            // EditText comes before TextView because it is a subclass, so the order of the
            // branches picks the most specific description.
            val what = when (v) {
                is EditText -> "'${v.text}' (hint '${v.hint ?: ""}')"
                is TextView -> "'${v.text}'"
                is Spinner -> "${v.selectedItem} (${v.count} items)"
                is ImageView -> "${v.contentDescription ?: ""} alpha ${v.alpha}"
                is WebView -> v.url
                else -> ""
            }
            println("$name: $what")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i))
    }
}
