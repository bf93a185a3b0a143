/*
 * Starts the system camera to save a photo into a new file under the app's external pictures
 * directory, for an Activity or a Fragment caller. Each overload returns that File at once, before
 * the photo exists, so the caller keeps it and reads it when the result for requestCode arrives.
 */
package com.lorlara.common.utils

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

object CaptureUtils {

    fun capture(activity: Activity, requestCode: Int): File? {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Returns null when no app can handle the capture intent, so nothing is started.
        takePictureIntent.resolveActivity(activity.packageManager) ?: return null
        val provider = activity.packageName + ".fileProvider"
        // The file is named by the current time in milliseconds plus .jpg.
        val photoFile =
                File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis().toString() + ".jpg")
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, provider, photoFile))
        // Lets the camera app write to the content URI that FileProvider builds for the file under
        // the authority packageName.fileProvider.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(takePictureIntent, requestCode)
        return photoFile
    }

    fun capture(fragment: Fragment, requestCode: Int): File? {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.resolveActivity(fragment.requireContext().packageManager) ?: return null
        val provider = fragment.requireContext().packageName + ".fileProvider"
        val photoFile =
                File(fragment.requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis().toString() + ".jpg")
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragment.requireContext(), provider, photoFile))
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        fragment.startActivityForResult(takePictureIntent, requestCode)
        return photoFile
    }

}
