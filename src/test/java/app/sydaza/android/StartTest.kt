/*
 * Checks the first screen after launch: the title, the closed-services notice, the report link,
 * the copy button, the account code and the menu and power tags, and saves a PNG of the frame.
 */
package app.sydaza.android

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartTest {
    /** The start: the host launches MainActivity and the home screen shows the engine's account. */
    @Test
    fun homeScreenShowsTheAccount() {
        val screen = Screen()
        screen.settle()
        // The image path comes from the start.png system property, defaulting to target/start.png.
        screen.png(File(System.getProperty("start.png", "target/start.png")))
        val texts = screen.texts()
        assertTrue(texts.toString(), "БелыйVPN" in texts)
        assertTrue("Сервисы из списка закрыты" in texts)
        assertTrue("Что-то не открывается?" in texts)
        assertTrue("Скопировать" in texts)
        // The shown code must match the code= line of the account file in filesDir.
        val code = File(screen.activity.filesDir, "account").readLines().first { it.startsWith("code=") }.removePrefix("code=")
        assertTrue(code in texts)
        assertEquals("menu", screen.node("menu").config[androidx.compose.ui.semantics.SemanticsProperties.TestTag])
        // node throws when nothing is tagged power, so this line asserts the button exists.
        screen.node("power")
    }
}
