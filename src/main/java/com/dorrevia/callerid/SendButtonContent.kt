/*
 * Both state holders are shared with the caller and only read here. Reading them during
 * composition means any change the caller makes to either value redraws this label.
 */
package com.dorrevia.callerid

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Send button label: the remaining countdown while an order is being sent, the send icon otherwise.
internal class SendButtonContent(
    private val isSending: MutableState<Boolean>,
    private val countdown: MutableState<Int>
) {
    @Composable
    operator fun invoke() {
        // Both conditions must hold. While sending with a countdown of 3 the label shows "3", but
        // a countdown of 0 or below falls back to the icon even while sending.
        if (isSending.value && countdown.value > 0) {
            Text(
                countdown.value.toString(),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            // The string argument is the icon's content description, read out by accessibility
            // services.
            Icon(
                Icons.Default.Send,
                "Gönder",
                Modifier.size(24.dp)
            )
        }
    }
}
