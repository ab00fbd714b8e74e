/*
 * Builds the bodies of the settings and help dialogs. The settings field is controlled: the caller
 * owns storeGuid and receives each edit through onStoreGuidChange. Nothing reaches preferences
 * while the user types; only the save button writes, through viewModel.saveStoreGuid, and then
 * closes the dialog. The help body is static: four numbered steps and a close button, which only
 * calls onDismiss.
 */
package com.dorrevia.callerid

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun SettingsDialogContent(
    storeGuid: String,
    onStoreGuidChange: (String) -> Unit,
    onDismiss: () -> Unit,
    viewModel: CallLogViewModel
) {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(text = "Ayarlar", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        // Typed text shows only after the caller feeds the new value back as storeGuid; if the
        // caller ignores onStoreGuidChange, the field does not change.
        OutlinedTextField(
            value = storeGuid,
            onValueChange = onStoreGuidChange,
            label = { Text("Mağaza GUID") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)
        ) {
            // Dismisses without writing anything to preferences.
            TextButton(onClick = onDismiss) { Text("İptal") }
            // Saves before dismissing, so the preferences already hold the value when the dialog
            // closes.
            Button(
                onClick = {
                    viewModel.saveStoreGuid(storeGuid)
                    onDismiss()
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0032A1))
            ) {
                Text("Kaydet")
            }
        }
    }
}

@Composable
fun HelpDialogContent(
    onDismiss: () -> Unit
) {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(text = "Yardım", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        // The numbers are passed as the strings "1" to "4" and appear in the order written here.
        HelpItem("1", "☰ butonuna basıp mağaza GUID'inizi girin ve kaydedin.")
        HelpItem("2", "Telefonunuza gelen aramalar listede kendiliğinden görünür.")
        HelpItem("3", "Yeşil gönder butonu arayanın numarasını sipariş sistemine gönderir.")
        HelpItem("4", "🗑 butonu arama kaydını siler.")
        Button(
            onClick = onDismiss,
            modifier = Modifier.align(Alignment.End),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0032A1))
        ) {
            Text("Kapat")
        }
    }
}
