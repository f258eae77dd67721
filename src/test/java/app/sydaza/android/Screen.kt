/*
 * Test helper that launches MainActivity through Robolectric and works on the headless
 * ImageComposeScene the stub activity holds: settle runs queued work and redraws, nodes and texts
 * read the semantics tree, and tap finds a node and presses its centre. Call settle after anything
 * that changes state, as tap does, so later reads see the new frame.
 */
package app.sydaza.android

import android.os.Looper
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Launches MainActivity as the host does and reads, draws and taps its Compose scene. */
class Screen {
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    val scene: ImageComposeScene get() = activity.scene!!

    /** Lets the main looper and the IO work run, then draws a frame. */
    fun settle() {
        // Eight rounds of idling the main looper, a 40 ms pause for background threads and a
        // render; work needing more than about 320 ms is not waited for.
        repeat(8) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(40)
            scene.render()
        }
    }

    fun nodes(): List<SemanticsNode> {
        val all = ArrayList<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all.add(node)
            node.children.forEach(::walk)
        }
        // The unmerged tree keeps each Text on its own node, so texts() lists labels even inside
        // clickable parents.
        scene.semanticsOwners.forEach { walk(it.unmergedRootSemanticsNode) }
        return all
    }

    fun texts(): List<String> =
        nodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList() }

    /**
     * Matches a test tag or any text entry exactly and takes the first in walk order; with no
     * match, first throws NoSuchElementException.
     */
    fun node(textOrTag: String): SemanticsNode = nodes().first { node ->
        node.config.getOrNull(SemanticsProperties.TestTag) == textOrTag ||
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == textOrTag } == true
    }

    fun tap(textOrTag: String) {
        // Press and release at the centre of the node's bounds in the root, in scene pixels.
        val at: Offset = node(textOrTag).boundsInRoot.center
        scene.sendPointerEvent(PointerEventType.Press, at)
        scene.sendPointerEvent(PointerEventType.Release, at)
        settle()
    }

    fun png(file: File) {
        file.parentFile.mkdirs()
        file.writeBytes(scene.render().encodeToData()!!.bytes)
    }
}
