/*
 * Robolectric UI tests that drive MainActivity through a Compose test rule. The call-log rule has
 * order 0, so the provider and permissions exist before the activity rule starts the activity.
 * Calls are inserted into the provider, and reload advances the main clock so the screen's
 * periodic refresh picks them up. The order tests open a local server on ORDER_URL's port and stop
 * it in finally, so the port is free for the next test.
 */
package com.dorrevia.callerid

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import com.dorrevia.callerid.stubs.OrderServer
import com.dorrevia.callerid.stubs.PhoneCallLog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CallLogScreenTest {
    @get:Rule(order = 0) val phone = PhoneCallLog()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls the semantics tree for up to 5 s of real time and throws on timeout. substring = true
     * also matches nodes whose text only contains the value.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * ViewModelProvider on the activity returns the activity-scoped instance and creates one if
     * none exists.
     */
    private fun viewModel() = ViewModelProvider(rule.activity)[CallLogViewModel::class.java]

    private fun reload() {
        // Advances 2000 ms, one refresh period as stated in MainActivity, then lets recomposition
        // settle.
        rule.mainClock.advanceTimeBy(2000)
        rule.waitForIdle()
    }

    @Test fun startShowsEmptyCallLog() {
        rule.onNodeWithText("Dorrevia Caller ID").assertIsDisplayed()
        rule.onNodeWithText("Son Aramalar").assertIsDisplayed()
        rule.onNodeWithText("Henüz arama kaydı yok").assertIsDisplayed()
    }

    /**
     * The two calls are 600 000 ms (10 min) apart. With newest first, "0212 555 00 11" must sit
     * above the other, so its top coordinate is smaller.
     */
    @Test fun callsShowNewestFirstAndNewCallsAfterRefresh() {
        phone.add("05321234567", 1_765_000_000_000)
        phone.add("02125550011", 1_765_000_600_000)
        reload()
        waitForText("0532 123 45 67")
        val older = rule.onNodeWithText("0532 123 45 67").fetchSemanticsNode().boundsInRoot.top
        val newer = rule.onNodeWithText("0212 555 00 11").fetchSemanticsNode().boundsInRoot.top
        assert(newer < older)
        // Same pattern, default locale and default time zone as the view model, so the expected
        // text matches the displayed date.
        rule.onNodeWithText(java.text.SimpleDateFormat("dd.MM.yyyy HH:mm").format(java.util.Date(1_765_000_600_000))).assertExists()

        // A call added later shows up only after another refresh.
        phone.add("05559876543", 1_765_001_000_000)
        reload()
        waitForText("0555 987 65 43")
    }

    @Test fun deleteRemovesThatCallOnly() {
        phone.add("05321234567", 1_765_000_000_000)
        phone.add("02125550011", 1_765_000_600_000)
        reload()
        waitForText("0212 555 00 11")
        // Index 0 is the top row, which is the newest call, 0212.
        rule.onAllNodesWithText("🗑")[0].performClick()
        // Checks the immediate removal from the list; the wait below then covers the provider
        // delete, which runs on the IO dispatcher.
        rule.onNodeWithText("0212 555 00 11").assertDoesNotExist()
        rule.onNodeWithText("0532 123 45 67").assertExists()
        rule.waitUntil(5000) { phone.numbers() == listOf("05321234567") }
    }

    @Test fun sendOrderBringsSavedGuidAndNumberToServer() {
        // The port comes from ORDER_URL, so the app's POST reaches this server.
        val server = OrderServer(URL(BuildConfig.ORDER_URL).port)
        try {
            viewModel().saveStoreGuid("store-42")
            phone.add("05321234567", 1_765_000_000_000)
            reload()
            waitForText("0532 123 45 67")
            rule.onNodeWithContentDescription("Gönder").performClick()
            rule.onNodeWithText("🗑").assertIsNotEnabled()
            rule.waitUntil(5000) { server.orders.isNotEmpty() }
            // Order is a record, so equality compares storeGuid and phoneNumber.
            assertEquals(listOf(OrderServer.Order("store-42", "05321234567")), server.orders)
            waitForText("İstek gönderiliyor...")
            // After the snackbar, the button counts down.
            rule.mainClock.advanceTimeBy(4500)
            rule.onNodeWithText("3").assertExists()
        } finally {
            server.stop()
        }
    }

    @Test fun sendOrderFailuresShowAsSnackbar() {
        // Saving "" overwrites any GUID left by an earlier test. With no server listening, the
        // first send fails to connect.
        viewModel().saveStoreGuid("")
        phone.add("05321234567", 1_765_000_000_000)
        reload()
        waitForText("0532 123 45 67")
        // No server: unreachable.
        rule.onNodeWithContentDescription("Gönder").performClick()
        rule.mainClock.advanceTimeBy(5000)
        waitForText("Sipariş sunucusuna ulaşılamadı")
        // A server, but no store GUID saved: refused.
        val server = OrderServer(URL(BuildConfig.ORDER_URL).port)
        try {
            // Past both snackbars and the countdown, so the send button is enabled again.
            rule.mainClock.advanceTimeBy(15000)
            rule.onNodeWithContentDescription("Gönder").performClick()
            rule.mainClock.advanceTimeBy(5000)
            waitForText("Sipariş gönderilemedi")
            assertEquals(emptyList<OrderServer.Order>(), server.orders)
        } finally {
            server.stop()
        }
    }

    @Test fun savedStoreGuidShowsAgainAfterRestart() {
        rule.onNodeWithText("☰").performClick()
        rule.onNodeWithText("Ayarlar").assertIsDisplayed()
        // Saved settings outlive a test here, so each test sets its own value.
        rule.onNode(hasSetTextAction()).performTextReplacement("store-7")
        rule.onNodeWithText("Kaydet").performClick()
        rule.onNodeWithText("Ayarlar").assertDoesNotExist()
        // After recreate, the dialog is opened again and the field must show the saved value.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("☰").performClick()
        rule.onNode(hasSetTextAction()).assertTextContains("store-7")
    }

    @Test fun helpOpensWithNumberedItemsAndCloses() {
        // "?" opens the help dialog.
        rule.onNodeWithText("?").performClick()
        rule.onNodeWithText("Yardım").assertIsDisplayed()
        rule.onNodeWithText("1.").assertIsDisplayed()
        rule.onNodeWithText("4.").assertIsDisplayed()
        rule.onNodeWithText("Kapat").performClick()
        rule.onNodeWithText("Yardım").assertDoesNotExist()
    }
}
