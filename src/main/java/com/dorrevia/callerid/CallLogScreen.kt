/*
 * Shows a list of recent calls that refreshes itself, with a send and a delete button on each row
 * and two dialogs for settings and help. CallLogScreen reads the call logs and error message from
 * CallLogViewModel as Compose state. It loads them once, then reloads every two seconds for as
 * long as the screen stays composed, and turns each error into a snackbar. One SnackbarHostState
 * is created on the screen and handed down to the rows, so row messages and error messages share a
 * single queue. Each row locks its own buttons while a send is in progress, and dialog visibility
 * lives in remembered flags on the screen.
 */
package com.dorrevia.callerid

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay

/**
 * Telefon numarasını formatlayan yardımcı fonksiyon
 * Rakamları sondan başa doğru 2, 2, 3 ve kalan şeklinde gruplar
 * Örnek: 1234567890 -> 123 456 78 90
 */
fun formatPhoneNumber(number: String): String {
    // Every non-digit is dropped before grouping, so the output never has the input's own spaces,
    // dashes or plus sign.
    val digits = number.filter { it.isDigit() }
    // Input with no digits at all is returned unchanged rather than as an empty string.
    if (digits.isEmpty()) return number
    val len = digits.length
    // One or two digits are returned as they are, so from here on the first block below always
    // takes a full two digits.
    if (len <= 2) return digits
    val parts = mutableListOf<String>()
    // Groups are cut from the right end, with pos as an exclusive end index, and each one is
    // inserted at the front of parts. For example, "05321234567" (11 digits) gives "67", "45",
    // "123" and then "0532", which join as "0532 123 45 67".
    var pos = len
    // Son 2 rakam
    if (pos > 0) {
        val part = digits.substring(maxOf(0, pos - 2), pos)
        if (part.isNotEmpty()) parts.add(0, part)
        pos -= 2
    }
    // Sonraki 2 rakam
    if (pos > 0) {
        // maxOf keeps the start index from going below zero when fewer digits remain than the
        // group wants. For example, "123" takes "23" first, then pos is 1 and this block takes
        // just "1", giving "1 23".
        val part = digits.substring(maxOf(0, pos - 2), pos)
        if (part.isNotEmpty()) parts.add(0, part)
        pos -= 2
    }
    // Sonraki 3 rakam
    if (pos > 0) {
        val part = digits.substring(maxOf(0, pos - 3), pos)
        if (part.isNotEmpty()) parts.add(0, part)
        // pos can go negative here, and the pos > 0 test below then skips the leftover block.
        pos -= 3
    }
    // Kalan rakamlar
    if (pos > 0) {
        // Whatever is left before the first three-digit group goes into one block of any length,
        // so long numbers are not split any further.
        val part = digits.substring(0, pos)
        if (part.isNotEmpty()) parts.add(0, part)
    }
    return parts.joinToString(" ")
}

@Composable
fun CallLogScreen(
    viewModel: CallLogViewModel = viewModel()
) {
    // collectAsState makes the screen recompose whenever the view model emits a new list or a new
    // error.
    val callLogs by viewModel.callLogs.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    var showSettingsDialog by remember { mutableStateOf(false) }
    var showHelpDialog by remember { mutableStateOf(false) }
    // Starts empty and is filled only once, after the first load. After that it changes only
    // through the settings dialog's onStoreGuidChange callback.
    var storeGuid by remember { mutableStateOf("") }
    val snackbarHostState = remember { SnackbarHostState() }
    
    // 2 saniyede bir verileri getir
    LaunchedEffect(Unit) {
        // İlk yükleme
        try {
            // The first load runs before the polling loop starts, so the list appears without
            // waiting for the first two-second delay.
            viewModel.loadCallLogs()
            // Because this comes after loadCallLogs in the same try, an exception from the load
            // skips reading the store GUID, and it stays empty.
            storeGuid = viewModel.getStoreGuid()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 2 saniyede bir yenile
        while (true) {
            // A failed reload is logged and followed by another two-second delay, so after an
            // error the next attempt comes about four seconds later instead of two.
            try {
                delay(2000) // 2 saniye bekle
                viewModel.loadCallLogs()
            } catch (e: Exception) {
                e.printStackTrace()
                delay(2000)
            }
        }
    }
    
    // Hata mesajlarını göster
    LaunchedEffect(errorMessage) {
        // Keying the effect on errorMessage restarts it for each new message. showSnackbar
        // suspends until the snackbar goes away, so clearErrorMessage runs only after the user has
        // seen the message. A new message that arrives meanwhile cancels this run before
        // clearErrorMessage is reached.
        errorMessage?.let { error ->
            snackbarHostState.showSnackbar(
                message = error,
                duration = SnackbarDuration.Long
            )
            viewModel.clearErrorMessage()
        }
    }
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
    ) {
        // Fixed top gap that pushes the header down from the top of the screen.
        Spacer(modifier = Modifier.height(60.dp))
        
        // Başlık ve butonlar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Dorrevia Caller ID",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF0032A1),
                fontSize = 24.sp
            )
            
            // Butonlar container
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Yardım butonu - küçük daire
                Button(
                    onClick = { showHelpDialog = true },
                    modifier = Modifier.height(40.dp).width(40.dp),
                    shape = androidx.compose.foundation.shape.CircleShape,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF0032A1)
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    // Zero content padding on the button, together with its fixed 40 dp size,
                    // keeps the question mark centred in the small circle.
                    Text("?", fontSize = 18.sp, color = Color.White, textAlign = TextAlign.Center)
                }
                
                // Ayarlar butonu - üç çizgi
                Button(
                    onClick = { showSettingsDialog = true },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF0032A1)
                    )
                ) {
                    Text("☰", fontSize = 18.sp, color = Color.White)
                }
            }
        }
        
        Text(
            text = "Son Aramalar",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 16.dp)
        )
        
        // Arama listesi
        if (callLogs.isEmpty()) {
            // When the list is empty, a centred placeholder text is shown instead of the list.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Henüz arama kaydı yok",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        } else {
            // Log tablosu
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One lazy item is made per entry in callLogs. Each item receives its index along
                // with the full list, the view model and the shared snackbar host.
                items(count = callLogs.size, contentType = ItemContentTypeLookup(NullContentType, callLogs)) {
                    CallLogItemContent(callLogs, viewModel, snackbarHostState)(it)
                }
            }
        }
    }
    
    // Snackbar için
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The host sits in its own full-size Box drawn after the Column, so snackbars overlay the
        // list at the bottom centre instead of taking up layout space.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
    
    // Settings dialog
    if (showSettingsDialog) {
        // Each dialog is composed only while its flag is true, and its onDismiss resets that flag
        // to hide it.
        SettingsDialog(
            viewModel = viewModel,
            storeGuid = storeGuid,
            onStoreGuidChange = { storeGuid = it },
            onDismiss = { showSettingsDialog = false }
        )
    }
    
    // Help dialog
    if (showHelpDialog) {
        HelpDialog(
            onDismiss = { showHelpDialog = false }
        )
    }
}

/**
 * A single row: the formatted number and date, a send button and a delete button. While a send is
 * in progress, both buttons are disabled and the send button shows its own content instead of the
 * normal one.
 */
@Composable
fun CallLogItem(
    callLog: CallLogItem,
    onDelete: () -> Unit,
    onSend: () -> Unit,
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier
) {
    // Gönderim durumu için state
    val isSendingState = remember { mutableStateOf(false) }
    // The MutableState objects are kept alongside the delegated vars because SendButtonContent
    // takes the state holders themselves, so it reads the same values this row writes.
    var isSending by isSendingState
    val countdownState = remember { mutableStateOf(0) }
    var countdown by countdownState
    
    // Butonları geri getirmek için countdown
    LaunchedEffect(isSending) {
        // Setting isSending to true restarts this effect. It counts countdown from 3 down to 0,
        // one step per second, and then clears isSending, which enables both buttons again. That
        // last change restarts the effect with false, and that run does nothing.
        if (isSending) {
            // showSnackbar suspends until the snackbar is dismissed, and it queues behind any
            // snackbar already showing. The 3-second countdown only starts after that, so during
            // the wait the button shows the send icon.
            snackbarHostState.showSnackbar(
                message = "İstek gönderiliyor...",
                duration = SnackbarDuration.Short
            )
            countdown = 3
            while (countdown > 0) {
                delay(1000)
                countdown--
            }
            isSending = false
        }
    }
    
    Card(
        modifier = modifier
            .fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // The number is formatted on every recomposition, while the date text is shown
                // exactly as stored.
                Text(
                    text = formatPhoneNumber(callLog.number),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    fontSize = 22.sp
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = callLog.date,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 16.sp
                )
            }
            
            Spacer(modifier = Modifier.width(12.dp))
            
            // Gönder butonu
            Button(
                onClick = {
                    if (!isSending) {
                        // isSending is set before onSend is called, and the if above it ignores
                        // further clicks, so onSend runs at most once per cooldown.
                        isSending = true
                        onSend()
                    }
                },
                modifier = Modifier.size(48.dp),
                enabled = !isSending,
                shape = androidx.compose.foundation.shape.CircleShape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF00B96B),
                    disabledContainerColor = Color(0xFF00B96B).copy(alpha = 0.6f)
                ),
                contentPadding = PaddingValues(0.dp)
            ) {
                // Gönderim sırasında geri sayımı göster
                SendButtonContent(isSendingState, countdownState)()
            }
            
            // The delete button uses the same isSending flag, so a row cannot be deleted while its
            // send cooldown is running.
            Spacer(modifier = Modifier.width(8.dp))
            
            // Sil butonu
            Button(
                onClick = onDelete,
                modifier = Modifier.size(48.dp),
                enabled = !isSending,
                shape = androidx.compose.foundation.shape.CircleShape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFF44336),
                    disabledContainerColor = Color(0xFFF44336).copy(alpha = 0.6f)
                ),
                contentPadding = PaddingValues(0.dp)
            ) {
                Text(
                    text = "🗑",
                    fontSize = 18.sp,
                    color = Color.White,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Dialog calls onDismissRequest on a back press or a tap outside the card. The screen passes a
 * callback that clears showSettingsDialog, so closing the dialog removes it from composition.
 */
@Composable
fun SettingsDialog(
    viewModel: CallLogViewModel,
    storeGuid: String,
    onStoreGuidChange: (String) -> Unit,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = MaterialTheme.shapes.medium
        ) {
            SettingsDialogContent(
                storeGuid = storeGuid,
                onStoreGuidChange = onStoreGuidChange,
                onDismiss = onDismiss,
                viewModel = viewModel
            )
        }
    }
}

/**
 * Works the same way as SettingsDialog. Its content gets only the dismiss callback, since it needs
 * neither the view model nor the store GUID.
 */
@Composable
fun HelpDialog(
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = MaterialTheme.shapes.medium
        ) {
            HelpDialogContent(
                onDismiss = onDismiss
            )
        }
    }
}

/**
 * One numbered line for the help text, drawn as the number plus a period in bold, followed by the
 * text.
 */
@Composable
fun HelpItem(number: String, text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "$number.",
            modifier = Modifier.padding(end = 8.dp),
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp
        )
        // weight(1f) gives the text all the width left after the number, so long text wraps within
        // its own column and is not pushed under the number.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
