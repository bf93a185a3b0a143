/*
 * Glide transformation that crops a bitmap to a circle and strokes a border ring inside its edge;
 * border size and color define its identity for equality and cache keys.
 */
package com.lorlara.common.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class CropCircleWithBorderTransformation(val borderSize: Int = 0, val borderColor: Int = 0) : BitmapTransformation(){

    private val ID = "com.lorlara.common.transform.CropCircleWithBorderTransformation.1"

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)!!
        setCanvasBitmapDensity(toTransform, bitmap)
        val paint = Paint().apply {
            color = borderColor
            style = Paint.Style.STROKE
            strokeWidth = borderSize.toFloat()
            isAntiAlias = true
        }
        Canvas(bitmap).apply {
            // Radius is half the shorter side minus half the stroke, because a stroke is centered
            // on its path; e.g. a 100px bitmap with a 10px border gets radius 45, so the ring
            // spans 40 to 50 and stays inside the image.
            drawCircle(bitmap.width / 2f, bitmap.height / 2f, bitmap.width
                .coerceAtMost(bitmap.height) / 2f - borderSize / 2f, paint)
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Including both parameters gives each size and color combination its own disk cache
        // entry.
        messageDigest.update((ID + borderSize + borderColor).toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        (other is CropCircleWithBorderTransformation)
                && other.borderSize == borderSize
                && other.borderColor == borderColor

    override fun hashCode() = ID.hashCode() + borderSize * 100 + borderColor + 10
}
