package com.ralmefen.wppenhacer.preference

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.AttributeSet
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.preference.Preference
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipInputStream

/**
 * A settings row that imports a theme: it asks for a zip and unpacks it, off the UI thread, into
 * [rootDirectory] (each theme in a folder of its own).
 */
class ThemePreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    /** The activity that shows the row (the preference's context is a theme wrapper around it). */
    val activity: Activity
        get() = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().first()

    override fun onClick() {
        (activity as ComponentActivity).activityResultRegistry
            .register("theme_import", ActivityResultContracts.OpenDocument()) { uri ->
                if (uri != null) Thread { importTheme(uri) }.start()
            }
            .launch(arrayOf("application/zip"))
    }

    /** The zip's name without ".zip": the folder of a theme whose files lie at the zip's top. */
    fun getZipFileName(uri: Uri): String {
        val name = runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        }.getOrNull() ?: uri.lastPathSegment ?: "theme"
        return name.substringAfterLast('/').removeSuffix(".zip")
    }

    private fun showToast(text: String, duration: Int) =
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, text, duration).show() }

    private fun importTheme(uri: Uri) {
        showToast("Importing theme...", Toast.LENGTH_SHORT)
        try {
            val zipInputStream =
                ZipInputStream(context.contentResolver.openInputStream(uri))
            val zipFileName: String = getZipFileName(uri)
            var nextEntry = zipInputStream.nextEntry
            while (nextEntry != null) {
                val name: String = nextEntry.getName()
                val themesDir =
                    File(Environment.getExternalStorageDirectory(), "Download/WhatsPosed/themes")
                val lastIndexOf: Int = name.lastIndexOf('/')
                val dirName: String
                val entryPath: String
                // An entry with a slash after the first character keeps its own path. Any
                // other entry is placed under a folder named after the zip. For example,
                // with zipFileName "mytheme", the entry "colors.xml" becomes
                // "mytheme/colors.xml".
                if (lastIndexOf > 0) {
                    entryPath = name
                    dirName = name.substring(0, lastIndexOf)
                } else {
                    val stringBuilder = StringBuilder()
                    stringBuilder.append(zipFileName)
                    stringBuilder.append("/")
                    stringBuilder.append(name)
                    entryPath = stringBuilder.toString()
                    dirName = zipFileName
                }
                // Entries whose path leaves the themes folder are skipped
                val insideThemes = File(themesDir, entryPath).canonicalPath
                    .startsWith(themesDir.canonicalPath + File.separator)
                if (insideThemes) {
                    val entryDir = File(themesDir, dirName)
                    if (!entryDir.exists()) {
                        entryDir.mkdirs()
                    }
                    // Directory entries, which end in "/", only create folders. Files.copy
                    // reads the current entry up to its end and overwrites any existing
                    // file.
                    if (!name.endsWith("/")) {
                        Files.copy(
                            zipInputStream,
                            File(themesDir, entryPath).toPath(),
                            StandardCopyOption.REPLACE_EXISTING
                        )
                    }
                }
                // Any exception ends the import, and the UI-thread completion task is then
                // not posted.
                nextEntry = zipInputStream.nextEntry
            }
            activity.runOnUiThread { showToast("Theme imported", Toast.LENGTH_SHORT) }
        } catch (e: Exception) {
        }
    }

    companion object {
        /** Where the imported themes are. */
        @JvmStatic
        val rootDirectory: File
            get() = File(Environment.getExternalStorageDirectory(), "Download/WhatsPosed/themes")
    }
}
