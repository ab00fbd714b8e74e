// The start: does the host's part under Robolectric and no more. It fills the stand-in call log from
// a calls file (-Dcalls=PATH, lines "number,yyyy-MM-dd HH:mm"), starts MainActivity, prints the texts
// that the screen shows, and writes a PNG of the screen to target/screen.png.
// Run it with: mvn -q test -Dtest=StartApp -Dcalls=stubs/calls.txt
package com.dorrevia.callerid.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import com.dorrevia.callerid.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val calls = File(System.getProperty("calls") ?: "stubs/calls.txt").readLines().filter { it.isNotBlank() }

    @get:Rule(order = 0) val callLog = object : PhoneCallLog() {
        override fun before() {
            super.before()
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
            calls.forEach {
                val (number, date) = it.split(",", limit = 2)
                add(number.trim(), format.parse(date.trim())!!.time)
            }
        }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        if (calls.isNotEmpty()) rule.waitUntil(5000) { rule.onAllNodesWithText("Henüz arama kaydı yok").fetchSemanticsNodes().isEmpty() }
        rule.onRoot().fetchSemanticsNode().texts().forEach { println(it) }
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Ekran görüntüsü: target/screen.png")
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()) + children.flatMap { it.texts() }
}
