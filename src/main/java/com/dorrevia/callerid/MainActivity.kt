/*
 * Starts the app: each time it is created, it asks only for the call-log read and write
 * permissions not yet granted, then sets CallLogScreen as content without waiting for the answer.
 */
package com.dorrevia.callerid

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arama kaydı izinleri yoksa iste; liste 2 saniyede bir yenilendiği için izin verilince kendiliğinden dolar.
        val missing = arrayOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)
            .filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        // Request code 1 is never read in this class.
        if (missing.isNotEmpty()) requestPermissions(missing.toTypedArray(), 1)
        setContent { CallLogScreen() }
    }
}
