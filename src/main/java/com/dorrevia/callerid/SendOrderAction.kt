/*
 * Callback that logs the button press with the call's number, then asks the view model to send an
 * order for that number.
 */
package com.dorrevia.callerid

internal class SendOrderAction(
    private val callLog: CallLogItem,
    private val viewModel: CallLogViewModel
) : () -> Unit {
    override fun invoke() {
        android.util.Log.d("CallLogScreen", "Gönder butonuna basıldı - phoneNumber: " + callLog.number)
        viewModel.sendOrder(callLog.number)
    }
}
