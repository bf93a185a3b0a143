/*
 * Draws the source into a same-size pooled bitmap clipped to a rounded rectangle, whose edges the
 * margin pulls inward, and describes its settings to Glide's caches.
 */
package com.lorlara.common.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest

/**
 * Rounds the corners named by cornerType with the given radius, inset by margin.
 */
class RoundedCornersTransformation(val radius: Int, val margin: Int, val cornerType: CornerType = CornerType.ALL) :
    BitmapTransformation() {

    /**
     * Each flag says whether that corner takes the radius; a false corner stays square.
     */
    enum class CornerType(val topLeft: Boolean, val topRight: Boolean, val bottomRight: Boolean, val bottomLeft: Boolean) {
        ALL(true, true, true, true),
        OTHER_TOP_LEFT(false, true, true, true),
        OTHER_TOP_RIGHT(true, false, true, true)
    }

    private val ID = "com.lorlara.common.transform.RoundedCornersTransformation.1"

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)
        setCanvasBitmapDensity(toTransform, bitmap)
        val paint = Paint().apply {
            isAntiAlias = true
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val r = radius.toFloat()
        // addRoundRect takes an x and a y radius for each corner in the order top-left, top-right,
        // bottom-right, bottom-left; OTHER_TOP_LEFT with radius 10 gives 0,0,10,10,10,10,10,10.
        val radii = floatArrayOf(
            if (cornerType.topLeft) r else 0f, if (cornerType.topLeft) r else 0f,
            if (cornerType.topRight) r else 0f, if (cornerType.topRight) r else 0f,
            if (cornerType.bottomRight) r else 0f, if (cornerType.bottomRight) r else 0f,
            if (cornerType.bottomLeft) r else 0f, if (cornerType.bottomLeft) r else 0f
        )
        // With a 100 x 100 source and margin 5 the shape spans 5,5 to 95,95.
        val rect = RectF(margin.toFloat(), margin.toFloat(), (width - margin).toFloat(), (height - margin).toFloat())
        Canvas(bitmap).drawPath(Path().apply { addRoundRect(rect, radii, Path.Direction.CW) }, paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Radius, margin and the corner type's name go into the disk cache key, so differently
        // rounded copies are cached apart.
        messageDigest.update((ID + radius + margin + cornerType).toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is RoundedCornersTransformation && other.radius == radius && other.margin == margin && other.cornerType == cornerType

    /**
     * Built from the same fields equals compares, so equal transformations hash alike: radius 8,
     * margin 0, ALL gives the ID's hash plus 80000.
     */
    override fun hashCode() = ID.hashCode() + radius * 10000 + margin * 100 + cornerType.ordinal
}
