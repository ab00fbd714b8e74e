// Stand-in for the phone's call log (android.provider.CallLog), which is part of the device and
// missing under Robolectric: a small ContentProvider for the authority "call_log" that keeps calls
// (number, date) in SQLite. The app reads and deletes through the ContentResolver as on a phone.
package com.dorrevia.callerid.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.CallLog
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CallLogProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) =
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER)")
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        db.query("calls", projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("calls", null, values))

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = db.delete("calls", selection, selectionArgs)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}

/** Does the phone's part before the activity starts: registers the call log and grants its permissions. */
open class PhoneCallLog : ExternalResource() {
    override fun before() {
        Robolectric.setupContentProvider(CallLogProvider::class.java, CallLog.AUTHORITY)
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions("android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG")
    }

    /** A call comes in. */
    fun add(number: String, date: Long) {
        ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver.insert(
            CallLog.Calls.CONTENT_URI,
            ContentValues().apply { put(CallLog.Calls.NUMBER, number); put(CallLog.Calls.DATE, date) }
        )
    }

    fun numbers(): List<String> =
        ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver
            .query(CallLog.Calls.CONTENT_URI, arrayOf(CallLog.Calls.NUMBER), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
}
