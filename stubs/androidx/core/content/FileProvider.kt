/*
 * Stand-in for androidx.core's FileProvider, whose Android AAR no reachable registry serves: a
 * provider that maps a file under one of the roots in its FILE_PROVIDER_PATHS meta-data to a
 * content URI.
 */
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import java.io.File
import org.xmlpull.v1.XmlPullParser

open class FileProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * Always octet-stream here; the library derives the type from the file extension.
     */
    override fun getType(uri: Uri): String = "application/octet-stream"

    /**
     * The library answers with display name and size; this stub gives null.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /** Throws IllegalArgumentException for a file outside every configured root. */
        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalPath
            for ((name, root) in roots(context, authority)) {
                if (path.startsWith(root.canonicalPath + "/")) {
                    return Uri.Builder().scheme("content").authority(authority).appendPath(name)
                        .appendEncodedPath(path.substring(root.canonicalPath.length + 1)).build()
                }
            }
            throw IllegalArgumentException("Failed to find configured root that contains $path")
        }

        private fun roots(context: Context, authority: String): Map<String, File> {
            val manager = context.packageManager
            val info = manager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
            val parser = info!!.loadXmlMetaData(manager, "android.support.FILE_PROVIDER_PATHS")
            val roots = HashMap<String, File>()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                // Only files-path and cache-path count here, unlike the library, which also maps
                // external roots.
                val base = when (parser.name) {
                    "files-path" -> context.filesDir
                    "cache-path" -> context.cacheDir
                    else -> continue
                }
                roots[parser.getAttributeValue(null, "name")] = File(base, parser.getAttributeValue(null, "path") ?: "")
            }
            return roots
        }
    }
}
