package com.altanix.app

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.ReactApplication
import helpers.PermissionManager
import com.facebook.react.bridge.JavaModuleWrapper
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.io.File

/**
 * Not a test: starts the app as the launcher does (MainApplication, then MainActivity, with the
 * React Native host stand-in) and does the JavaScript bundle's part from a plain file, one line each:
 * `Module.method` and its arguments as JSON values, comma separated (`back` presses back, `tap id`
 * clicks the view with that id, `video` puts a clip on the device; `{dir}` stands for the file's folder). It prints each event and result, then the activity on top with the
 * texts of its views and where exported files went. The application is [TestMainApplication], which does
 * the device's part (codecs, the window's surfaces).
 *
 *   mvn -o -q test -Dtest=ExampleRun -Dexample=example/bundle.txt -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    private val activities = ArrayDeque<ActivityController<out Activity>>()
    private val promises = mutableListOf<PromiseImpl>()

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // As a user who let the app use storage (the editor's export asks for it).
        shadowOf(app).grantPermissions(*PermissionManager.STORAGE)
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val file = File(System.getProperty("example") ?: "example/bundle.txt").let { if (it.isAbsolute || it.exists()) it else File("../..", it.path) }
        val lines = file.readLines().map { it.trim().replace("{dir}", file.absoluteFile.parent) }
        for (line in lines.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val (command, rest) = (line.split(Regex("\\s+"), 2) + "").let { it[0] to it[1] }
            try {
                when (command) {
                    "back" -> activities.last().get().onBackPressed()
                    "tap" -> findView(rest).performClick()
                    "video" -> rest.split(Regex("\\s+")).let { TestMainApplication.putVideo(File(it[0]), it[1].toInt(), it[2].toInt(), it[3].toLong()) }
                    else -> call(app as ReactApplication, command, JSONArray("[$rest]"))
                }
            } catch (e: Exception) {
                println("error ${e.javaClass.simpleName}: ${e.message}")
            }
            settle()
        }
        val top = activities.last().get()
        println("activity on top: ${top.javaClass.name}")
        (listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView) + top.window.decorView)
            .flatMap(::texts).forEach { println("text: $it") }
        for (promise in promises) {
            val answer = promise.outcome?.getOrNull() as? ReadableMap ?: continue
            for (key in listOf("image", "video")) {
                val file = answer.getString(key)?.let { File(Uri.parse(it).path!!) } ?: continue
                println("exported file: ${file.absolutePath} (${file.length()} bytes)")
            }
        }
    }

    private fun call(app: ReactApplication, command: String, arguments: JSONArray) {
        val (module, method) = command.split('.', limit = 2)
        val context = app.reactHost!!.currentReactContext!!
        val nativeModule = context.getNativeModule(module) ?: throw IllegalArgumentException("no module $module")
        val result = JavaModuleWrapper(nativeModule).invoke(method, (0 until arguments.length()).map { toJava(arguments.get(it)) })
        if (result is PromiseImpl) promises += result
        else if (result != null && result != Unit) println("result $command: $result")
    }

    private fun toJava(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { toJava(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toJava(value.get(it)) }
        else -> value
    }

    /**
     * Runs the main looper until nothing has changed for a while (background work such as an export
     * posts back to it); starts what the top activity started and returns finished ones' results.
     */
    private fun settle() {
        runUntilQuiet()
        // Then lets the main clock run a second on, for what waits on it (delayed posts), and
        // again until quiet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        runUntilQuiet()
    }

    private fun runUntilQuiet() {
        var quiet = 0
        while (quiet < 100) {
            val busy = !shadowOf(Looper.getMainLooper()).isIdle || backgroundWorkRuns()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            val top = activities.last().get()
            val started = shadowOf(top).nextStartedActivityForResult
            quiet = if (busy || started != null || (top.isFinishing && activities.size > 1)) 0 else quiet + 1
            if (started != null) {
                start(started.intent)
            } else if (top.isFinishing && activities.size > 1) {
                activities.removeLast().pause().stop().destroy()
                val result = shadowOf(top)
                shadowOf(activities.last().get()).receiveResult(top.intent, result.resultCode, result.resultIntent)
            }
        }
    }

    /** Whether a thread of the app's other than this one is at work (loading, rendering, saving). */
    private fun backgroundWorkRuns() = Thread.getAllStackTraces().any { (thread, stack) ->
        thread != Thread.currentThread() && thread.state == Thread.State.RUNNABLE && stack.any { it.className.startsWith("ly.img.") }
    }

    private fun start(intent: android.content.Intent) {
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        activities.addLast(Robolectric.buildActivity(activityClass, intent).setup())
        println("started ${activityClass.name}")
    }

    private fun findView(name: String): View {
        val app = RuntimeEnvironment.getApplication()
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(id)
            ?: activities.last().get().findViewById(id)
            ?: throw IllegalArgumentException("no view $name on screen")
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
