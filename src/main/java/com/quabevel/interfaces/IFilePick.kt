/*
 * Callback that passes a picked file's path and a Bitmap.
 */
package com.quabevel.interfaces

import android.graphics.Bitmap

interface IFilePick {
    fun onFileReady(filePath:String, btm:Bitmap)
}
