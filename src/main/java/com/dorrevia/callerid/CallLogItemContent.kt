/*
 * Draws the call-log row at a given index. It passes CallLogItem the item, the snackbar host, and
 * delete and send-order callbacks built for that item.
 */
package com.dorrevia.callerid

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class CallLogItemContent(
    private val items: List<CallLogItem>,
    private val viewModel: CallLogViewModel,
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    operator fun invoke(index: Int) {
        val callLog = items[index]
        // Keyed on the view model and the item, so the same callback object survives recomposition
        // until either one changes.
        val onDelete: () -> Unit = remember(viewModel, callLog) {
            DeleteCallLogAction(viewModel, callLog)
        }
        val onSendOrder: () -> Unit = remember(callLog, viewModel) {
            SendOrderAction(callLog, viewModel)
        }
        CallLogItem(
            callLog,
            onDelete,
            onSendOrder,
            snackbarHostState
        )
    }
}
