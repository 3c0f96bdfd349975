// Stand-in for the device's media store (authority "media"): the images table in an in-memory SQLite
// database, for the example and the tests to register under Robolectric and save images into.
package device

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore

class MediaStoreStandIn : ContentProvider() {
	private lateinit var db: SQLiteDatabase

	override fun onCreate(): Boolean {
		db = SQLiteDatabase.create(null)
		db.execSQL(
			"CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, " +
				"date_added INTEGER, relative_path TEXT, _data TEXT)"
		)
		return true
	}

	override fun insert(uri: Uri, values: ContentValues?): Uri {
		val id = db.insertOrThrow("images", null, values)
		val inserted = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
		context!!.contentResolver.notifyChange(inserted, null)
		return inserted
	}

	/** Like the device, refuses a query when the app holds neither read permission. */
	override fun query(
		uri: Uri,
		projection: Array<out String>?,
		selection: String?,
		selectionArgs: Array<out String>?,
		sortOrder: String?
	): Cursor {
		val readable = listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE).any {
			context!!.checkCallingOrSelfPermission(it) == PackageManager.PERMISSION_GRANTED
		}
		if (!readable) throw SecurityException("Permission denial: reading $uri needs READ_MEDIA_IMAGES")
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder)
	}

	override fun getType(uri: Uri): String = "image/*"

	override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

	override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
