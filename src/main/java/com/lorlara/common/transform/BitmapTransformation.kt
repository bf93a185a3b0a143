/*
 * Adapts Glide's Transformation to a simpler hook: the public transform resolves the pool and
 * target size, calls the subclass, and wraps its result as a Glide resource.
 */
package com.lorlara.common.transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.request.target.Target

/**
 * Base of the app's Glide bitmap transformations: subclasses get the context, the pool and the
 * target size, and return the transformed bitmap.
 */
abstract class BitmapTransformation : Transformation<Bitmap> {

    override fun transform(context: Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap> {
        val pool = Glide.get(context).bitmapPool
        val source = resource.get()
        // SIZE_ORIGINAL means no target size, so the source's own width or height is passed on.
        val width = if (outWidth == Target.SIZE_ORIGINAL) source.width else outWidth
        val height = if (outHeight == Target.SIZE_ORIGINAL) source.height else outHeight
        val transformed = transform(context.applicationContext, pool, source, width, height)
        // A bitmap returned unchanged keeps the incoming resource; a new one is wrapped so Glide
        // can pool it on release, and a null result fails here.
        return if (source == transformed) resource else BitmapResource.obtain(transformed, pool)!!
    }

    protected abstract fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap

    /**
     * Keeps the output at the source's density.
     */
    protected fun setCanvasBitmapDensity(toTransform: Bitmap, canvasBitmap: Bitmap) {
        canvasBitmap.density = toTransform.density
    }
}
