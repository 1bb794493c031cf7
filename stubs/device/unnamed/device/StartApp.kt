/*
 * The start command, not a test (its name doesn't end in Test, so plain `mvn test` skips it). It
 * starts MainActivity in Robolectric with a .y4m clip shared to it, presses a button, waits for
 * the end and prints what the screen shows and where the saved file is:
 *   mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dvideo=/abs/clip.y4m -Dbutton=GIF
 * button is GIF, "MP4 précis" or "MP4 rapide"; without -Dvideo nothing is shared. Saved files go
 * to target/gallery.
 */
package unnamed.device

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import fr.koupgif.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        System.setProperty("standin.media.dir", File("target/gallery").absolutePath)
        val store = MediaStoreStandIn()
        val activity = launch(System.getProperty("video")?.let { File(it) }, store)
        System.getProperty("button")?.let { press(activity, it) }
        screen(activity).forEach { println(if (it is Button) "[${it.text}]" else it.text) }
        val saved = store.rows.keys.firstOrNull()
        if (saved != null) println("Fichier : ${store.fileOf(saved)}")
    }

    companion object {
        /** Starts MainActivity on the device stand-in, with video shared to it when given. */
        fun launch(video: File?, store: MediaStoreStandIn = MediaStoreStandIn()): Activity {
            val app = RuntimeEnvironment.getApplication()
            DeviceStandIn.install(app, store)
            val intent = Intent(app, MainActivity::class.java)
            if (video != null) {
                intent.setAction(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video))
            }
            return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        }

        /** The text views on screen, buttons included, top to bottom. */
        fun screen(activity: Activity): List<TextView> {
            fun walk(v: View): List<TextView> = when (v) {
                is TextView -> listOf(v)
                is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
                else -> emptyList()
            }
            return walk(activity.findViewById<View>(android.R.id.content)!!)
        }

        /** Taps the button labelled label and runs the main looper until the export ends. */
        fun press(activity: Activity, label: String): String {
            screen(activity).first { it is Button && it.text == label }.performClick()
            val status = screen(activity).last()
            val end = System.currentTimeMillis() + 600_000
            while (!status.text.startsWith("Enregistré") && !status.text.startsWith("Erreur")) {
                check(System.currentTimeMillis() < end) { "Export sans fin" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            return status.text.toString()
        }
    }
}
