/*
 * Listens for download-complete broadcasts and reacts only to the one download it was built for.
 * It looks up that download's status in DownloadManager and shows a toast with the result. On
 * success it passes the file's content URI to the activity to open. Once it has handled its own
 * download, it unregisters itself from the activity.
 */
package com.alrodex.dashdelivaries

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.widget.Toast

/**
 * Receiver for tracking a specific [downloadId] and auto-opening the file when complete.
 */
class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val dm: DownloadManager,
    private val activity: MainActivity,
    private val filename: String,
    private val mimetype: String?
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: -1L
        // Broadcasts for other downloads fall through without any cleanup, so the receiver stays
        // registered and keeps waiting for its own ID.
        if (id == downloadId) {
            var cursor: Cursor? = null
            try {
                val query = DownloadManager.Query().setFilterById(downloadId)
                cursor = dm.query(query)
                // An empty cursor or a missing status column skips every toast, and only the
                // cleanup in finally runs.
                if (cursor != null && cursor.moveToFirst()) {
                    val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    if (statusIndex != -1) {
                        // Any status other than successful is reported as a failure.
                        if (cursor.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                            val uri = dm.getUriForDownloadedFile(downloadId)
                            if (uri != null) {
                                Toast.makeText(activity, "Download Complete: $filename", Toast.LENGTH_LONG).show()
                                activity.openFileWithUri(uri, mimetype ?: "*/*")
                            } else {
                                Toast.makeText(activity, "Download failed to save.", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(activity, "Download failed.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
                // Unregister after handling the event to prevent context leaks.
                try {
                    // Unregistering sits in finally, so it also runs when the query throws. A
                    // second unregister throws IllegalArgumentException, and that exception is
                    // swallowed.
                    activity.unregisterReceiver(this)
                } catch (ex: Exception) {
                    // Ignore if already unregistered
                }
            }
        }
    }
}
