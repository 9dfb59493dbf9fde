/*
 * Loads an image URL into a Bitmap with Glide and turns bitmaps into JPEG or PNG bytes. getBitmap
 * waits for the load to finish, so its result can go straight into either encoder.
 */
package com.dradebex.androidsdk.util

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.dradebex.androidsdk.R
import java.io.ByteArrayOutputStream

/**
 * Glide wrapper class
 */
object GlideHelper {

    /**
     * Passing SIZE_ORIGINAL to into keeps the image unscaled, and get blocks until the request
     * finishes, so call this off the main thread.
     */
    @JvmStatic
    fun getBitmap(context: Context?, imageUrl: String?): Bitmap =
        Glide
            .with(context)
            .asBitmap()
            .load(imageUrl)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(context?.getDrawable(R.drawable.prize_loading_l))
            )
            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .get()

    /**
     * quality runs from 0 to 100; the default of 100 means the least compression.
     */
    @JvmStatic
    @JvmOverloads
    fun getJpegByteArray(bitmap: Bitmap, quality: Int = 100): ByteArray =
        ByteArrayOutputStream().apply { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, this) }
            .toByteArray()

    /**
     * PNG is lossless, so compress ignores the quality value.
     */
    @JvmStatic
    fun getPngByteArray(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().apply { bitmap.compress(Bitmap.CompressFormat.PNG, 100, this) }
            .toByteArray()
}
