/*
 * Keeps the call list and an error message as state flows for the Compose screen. It reads and
 * deletes call-log rows through the ContentResolver, stores the store GUID in the private
 * "settings" preferences, and posts orders as JSON over HTTP. loadCallLogs replaces the whole list
 * on each call. deleteCallLog hides a row at once and deletes it from the provider in the
 * background. sendOrder reads the saved GUID at the moment it is called. Delete and send failures
 * both land in errorMessage; a later failure overwrites it, and only clearErrorMessage resets it
 * to null.
 */
package com.dorrevia.callerid

import android.app.Application
import android.content.Context
import android.provider.CallLog
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * date is the display text made from timestamp. timestamp is also the delete key, so calls sharing
 * one millisecond timestamp are hidden and deleted together.
 */
data class CallLogItem(val number: String, val date: String, val timestamp: Long)

class CallLogViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Only this class writes the mutable flows; the screen sees them through the read-only
     * StateFlow views below.
     */
    private val _callLogs = MutableStateFlow<List<CallLogItem>>(emptyList())
    val callLogs: StateFlow<List<CallLogItem>> = _callLogs

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    private val prefs = application.getSharedPreferences("settings", Context.MODE_PRIVATE)

    // Telefonun arama kaydını okur, en yeni arama en üstte
    suspend fun loadCallLogs() {
        // Uses the device locale and default time zone, so 1_765_000_600_000 ms shows as local
        // "dd.MM.yyyy HH:mm". A fresh instance per call keeps this non-thread-safe formatter out
        // of shared use.
        val format = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
        // The finished list replaces the flow value in one assignment, so collectors never see a
        // half-filled list. If query returns null, the list becomes empty.
        _callLogs.value = withContext(Dispatchers.IO) {
            val logs = mutableListOf<CallLogItem>()
            getApplication<Application>().contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.DATE),
                null,
                null,
                "${CallLog.Calls.DATE} DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection order: 0 is NUMBER and 1 is DATE. A
                    // null number becomes "".
                    val timestamp = cursor.getLong(1)
                    logs.add(CallLogItem(cursor.getString(0) ?: "", format.format(Date(timestamp)), timestamp))
                }
            }
            logs
        }
    }

    /**
     * Returns "" when nothing has been saved yet.
     */
    fun getStoreGuid(): String = prefs.getString("storeGuid", "") ?: ""

    fun saveStoreGuid(storeGuid: String) {
        // apply writes to disk asynchronously, but getStoreGuid sees the new value immediately.
        prefs.edit().putString("storeGuid", storeGuid).apply()
    }

    fun clearErrorMessage() {
        _errorMessage.value = null
    }

    fun deleteCallLog(timestamp: Long) {
        // The row leaves the UI list before the provider delete runs. If the delete then fails,
        // the row stays hidden until the next loadCallLogs reads it back, and an error message is
        // set.
        _callLogs.update { logs -> logs.filter { it.timestamp != timestamp } }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Deletes every row whose DATE equals the timestamp text, for example
                // "1765000600000".
                getApplication<Application>().contentResolver.delete(
                    CallLog.Calls.CONTENT_URI,
                    "${CallLog.Calls.DATE} = ?",
                    arrayOf(timestamp.toString())
                )
            } catch (e: Exception) {
                _errorMessage.value = "Arama kaydı silinemedi: ${e.message}"
            }
        }
    }

    // Arayanın numarasını mağaza GUID'i ile sipariş sunucusuna gönderir
    fun sendOrder(phoneNumber: String) {
        // The body is built on the caller's thread with the GUID saved at that moment, e.g.
        // {"storeGuid":"store-42","phoneNumber":"05321234567"}. An empty GUID is sent as is.
        val body = JSONObject().put("storeGuid", getStoreGuid()).put("phoneNumber", phoneNumber).toString()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Any exception, such as a refused connection or an I/O error, ends in the
                // "unreachable" message below. Only a reply outside 200..299 gives the "could not
                // send" message.
                val connection = URL(BuildConfig.ORDER_URL).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    // Kotlin's toByteArray encodes as UTF-8, matching the charset in the header.
                    connection.outputStream.use { it.write(body.toByteArray()) }
                    // Reading responseCode waits for the server's reply; for example 201 counts as
                    // success and 400 sets a message naming 400.
                    val code = connection.responseCode
                    if (code !in 200..299) _errorMessage.value = "Sipariş gönderilemedi: sunucu $code yanıtı verdi"
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                _errorMessage.value = "Sipariş sunucusuna ulaşılamadı: ${e.message}"
            }
        }
    }
}
