/*
 * Callback that asks the view model to delete a call log by its timestamp.
 */
package com.dorrevia.callerid

internal class DeleteCallLogAction(
    private val viewModel: CallLogViewModel,
    private val callLog: CallLogItem
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteCallLog(callLog.timestamp)
    }
}
