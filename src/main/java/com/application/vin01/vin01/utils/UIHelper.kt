package com.application.vin01.vin01.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog

object UIHelper {

    /**
     * Not cancelable, so the caller must dismiss it.
     */
    fun alertLoader(activity: Activity): AlertDialog =
        AlertDialog.Builder(activity).setView(ProgressBar(activity)).setCancelable(false).create()

    /** Shows a message with an OK button, unless the activity is already going away. */
    fun safeAlertInfo(activity: Activity, message: String) {
        // Showing a dialog on a finishing or destroyed activity fails, and request callbacks can
        // arrive after the screen is gone.
        if (activity.isFinishing || activity.isDestroyed) return
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show()
    }

    /** Offers the newer version; its button opens the app's store page. */
    fun updateAlert(activity: Activity): AlertDialog = AlertDialog.Builder(activity)
        .setMessage("Вышла новая версия приложения")
        .setPositiveButton("Обновить") { _, _ ->
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
            )
        }
        .setNegativeButton("Позже", null)
        .create()
}
