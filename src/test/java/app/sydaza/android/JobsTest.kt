/*
 * Robolectric tests that drive MainActivity through Screen, tapping or typing by visible text or
 * test tag and then checking the drawn texts, the AppModel in the activity's ViewModel store, and
 * the Tunnel, Prefs and Native state that BelyiVpnService changes. Some tests write a service or
 * names file into filesDir before open(), so the screen starts from that setting. Robolectric
 * records started activities and services without running them, so connect() takes the recorded
 * consent and start intents and replays them, calling onStartCommand by hand.
 */
package app.sydaza.android

import android.content.ClipboardManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class JobsTest {
    /**
     * Each call builds and sets up a new MainActivity and lets it settle; a second open() is how a
     * test checks that a choice outlives the activity.
     */
    private fun open(): Screen = Screen().also { it.settle() }

    /**
     * ViewModelProvider gives back the AppModel already held in this activity's store for that
     * class, so reads between taps see one state; the default factory builds it with the
     * Application only when none is there.
     */
    private fun Screen.model(): AppModel = ViewModelProvider.create(activity)[AppModel::class]

    /** Types into the n-th text field on the screen. */
    private fun Screen.type(text: String, n: Int = 0) {
        // Only nodes carrying a SetText action count as fields, in the depth-first order of
        // nodes(); an n past the last field throws.
        val field = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }[n]
        // Runs the field's SetText action directly, replacing its whole text, and settles so the
        // change is composed.
        field.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    /** Taps power, gives VPN consent and runs the service's start as the system would. */
    private fun Screen.connect(): BelyiVpnService {
        tap("power")
        // When the tap requested a consent activity, the phase must already be wait, and the OK
        // result goes back through the activity's onActivityResult to the launcher's handler; with
        // none pending the test goes straight to the start.
        val consent = shadowOf(activity).peekNextStartedActivityForResult()
        if (consent != null) {
            assertEquals("wait", Tunnel.phase.value)
            shadowOf(activity).receiveResult(consent.intent, android.app.Activity.RESULT_OK, null)
        }
        // The recorded start intent must name BelyiVpnService, since it is replayed by hand below.
        val start = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(BelyiVpnService::class.java.name, start.component!!.className)
        // create() runs only onCreate; with the device shadow, establish() yields a descriptor, so
        // up() can reach on.
        val service = Robolectric.buildService(BelyiVpnService::class.java, start).create().get()
        service.onStartCommand(start, 0, 1)
        settle()
        return service
    }

    @Test
    fun powerStartsAndStopsTheVpnService() {
        val screen = open()
        val service = screen.connect()
        assertEquals("on", Tunnel.phase.value)
        assertTrue(Native.tunnelRunning())
        assertTrue(Prefs.connectedOnce(screen.activity))
        // The second tap must request a stop: the recorded intent carries the STOP action, so
        // onStartCommand takes the down path, which also clears wantUp.
        screen.tap("power")
        val stop = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        service.onStartCommand(stop, 0, 2)
        assertEquals("off", Tunnel.phase.value)
        assertFalse(Native.tunnelRunning())
        assertFalse(Prefs.wantUp(screen.activity))
    }

    @Test
    fun alwaysOnCardOpensVpnSettingsAndStaysHidden() {
        val screen = open()
        val service = screen.connect()
        // The always-on card shows once connected; its button must open the system VPN settings
        // and × must hide it, also on a freshly opened screen.
        screen.tap("Открыть настройки VPN")
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        screen.tap("×")
        assertFalse("Постоянная VPN" in screen.texts())
        assertFalse("Постоянная VPN" in open().texts())
        // onRevoke ends the tunnel the same way as a stop, with an empty error.
        service.onRevoke()
        assertEquals("off", Tunnel.phase.value)
        assertFalse(Native.tunnelRunning())
    }

    @Test
    fun serviceAskingForAnUpdateLeavesOnlyTheStoreLink() {
        // minVersion=1.1 in the service file must make the home screen ask for an update, drop the
        // power button and leave the store link.
        File(RuntimeEnvironment.getApplication().filesDir, "service").writeText("minVersion=1.1\n")
        val screen = open()
        assertTrue("Необходимо обновление" in screen.texts())
        assertFalse(screen.nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == "power" })
        screen.tap("Скачать")
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=app.sydaza.android", store.dataString)
    }

    @Test
    fun powerRetriesAnUnreachableServiceUntilItAnswers() {
        val setting = File(RuntimeEnvironment.getApplication().filesDir, "service")
        // With down=1 in the service file, tapping power must start neither consent nor the
        // service, and the model stays in down.
        setting.writeText("down=1\n")
        val screen = open()
        assertTrue("Вход не ответил" in screen.texts())
        screen.tap("power")
        assertNull(shadowOf(screen.activity).peekNextStartedActivityForResult())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService())
        assertEquals("down", screen.model().state)
        assertTrue("Вход не ответил" in screen.texts())
        // Once the file is gone the next tap retries, and the model reaches ready with the copy
        // button shown.
        setting.delete()
        screen.tap("power")
        assertEquals("ready", screen.model().state)
        assertTrue("Скопировать" in screen.texts())
    }

    @Test
    fun deniedConsentTurnsThePhaseBackOff() {
        val screen = open()
        screen.tap("power")
        // When no consent activity was requested there is nothing to deny and the test ends here;
        // otherwise a cancelled result must put the phase back to off.
        val consent = shadowOf(screen.activity).peekNextStartedActivityForResult() ?: return
        shadowOf(screen.activity).receiveResult(consent.intent, android.app.Activity.RESULT_CANCELED, null)
        assertEquals("off", Tunnel.phase.value)
    }

    @Test
    fun reportsAreSentUpToThreeAndDismissed() {
        val screen = open()
        // Each of the three sends shows its own Отправлено, and the limit notice appears after the
        // third.
        for (site in listOf("a.example", "b.example", "c.example")) {
            screen.tap("Что-то не открывается?")
            screen.type(site)
            screen.tap("Отправить")
        }
        assertEquals(3, screen.texts().count { it == "Отправлено" })
        assertTrue("Три обращения уже отправлены, пока вердикт не закрыт." in screen.texts())
        // Dismissing one of the three drops reports from 3 to 2, which lifts limited; a send with
        // an empty field then sets the empty-report error.
        screen.tap("×")
        assertEquals(2, screen.model().reports.size)
        assertFalse(screen.model().limited)
        screen.tap("Что-то не открывается?")
        screen.tap("Отправить")
        assertEquals("Напишите, что не открывается", screen.model().reportError)
    }

    @Test
    fun listsPageShowsTheNamesAndBackReturnsHome() {
        val app = RuntimeEnvironment.getApplication()
        // Two names, one per line, must both appear as rows on the lists page.
        File(app.filesDir, "names").writeText("youtube.com\ninstagram.com\n")
        val screen = open()
        screen.tap("menu")
        screen.tap("Списки / обход")
        assertTrue(screen.texts().containsAll(listOf("youtube.com", "instagram.com")))
        // Back goes through the stub activity to the last enabled BackHandler, which must return
        // the model to home.
        @Suppress("DEPRECATION") screen.activity.onBackPressed()
        screen.settle()
        assertEquals("home", screen.model().page)
    }

    @Test
    fun subscriptionOpensPaymentOnThePlanChosen() {
        val screen = open()
        screen.tap("menu")
        screen.tap("Премиум / входящие")
        // The three-month plan must lead to a pay address ending in months=3; back returns to sub,
        // and the agreement line opens offer.
        screen.tap("3 месяца  −16%")
        screen.tap("Оплатить 480 ₽")
        val model = screen.model()
        assertEquals("pay", model.page)
        assertTrue(model.payUrl, model.payUrl.startsWith("https://service.example/pay/") && model.payUrl.endsWith("months=3"))
        screen.tap("‹ Назад")
        assertEquals("sub", model.page)
        screen.tap("Нажимая «Оплатить», вы соглашаетесь с условиями Соглашения")
        assertEquals("offer", model.page)
    }

    @Test
    fun shareAndCodeAreCopied() {
        val screen = open()
        val model = screen.model()
        val clipboard = screen.activity.getSystemService(ClipboardManager::class.java)!!
        // Copying the share text and then tapping the code each replace the clipboard's first
        // item, and the copy is logged as sub.copy.
        screen.tap("Скопировать")
        assertEquals(model.share, clipboard.primaryClip!!.getItemAt(0).text)
        assertTrue("Скопировано" in screen.texts())
        screen.tap(model.code)
        assertEquals(model.code, clipboard.primaryClip!!.getItemAt(0).text)
        assertTrue(File(screen.activity.filesDir, "vpn.log").readText().contains("sub.copy"))
    }

    @Test
    fun friendsCodeIsRedeemedOnceAndOwnCodeRefused() {
        val screen = open()
        val model = screen.model()
        // The account's own code is refused; another code is accepted once for 30 days, after
        // which redeeming is closed and the first event is the friend's code.
        screen.type(model.code)
        screen.tap("Ввести")
        assertEquals("Это Ваш собственный код", model.redeemNote)
        screen.type("ABCD2345")
        screen.tap("Ввести")
        assertEquals("Код принят: +30 дней", model.redeemNote)
        assertTrue("Подписка активна" in screen.texts())
        assertFalse(model.canRedeem)
        assertTrue(model.events.first().title.startsWith("Код друга"))
    }

    @Test
    fun supportMailCarriesTheLog() {
        val screen = open()
        screen.tap("menu")
        screen.tap("Поддержка")
        // Support starts a chooser wrapping the mail intent, whose stream is a content URI for the
        // log copy under cacheDir/share, holding the support.open line with build 80.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = mail.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        assertEquals("content://app.sydaza.android.files/share/vpn.log", uri.toString())
        assertTrue(File(screen.activity.cacheDir, "share/vpn.log").readText().contains("support.open build=80"))
    }
}
