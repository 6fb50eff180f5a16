/*
 * Wraps Glide requests that load an image into an ImageView. The two loadCirPic overloads crop the
 * image to a circle and key each request with the current time, so a result cached under an
 * earlier key is not reused; String arguments resolve to the String overload. The two setImage
 * overloads pick full caching or none by cacheGRTag and cross-fade the drawable in, and the second
 * also fixes the decoded size. A null activity, context or view throws at its !! before any
 * request is made.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.signature.ObjectKey

object GlideUtils {
    fun loadCirPic(activity: Activity?, url: String?, imageView: ImageView?) {
        val options = RequestOptions()
            .signature(ObjectKey(System.currentTimeMillis())) // 刷新，避免头像变化，而不刷新
        Glide.with(activity!!)
            .applyDefaultRequestOptions(options)
            .load(url)
            .apply(
                RequestOptions.bitmapTransform(
                    CircleCrop()
                )
            )
            .into(imageView!!)
    }

    fun setImage(context: Context?, path: Any?, view: ImageView?, cacheGRTag: Boolean) {
        val options = RequestOptions()
        // true keeps both source and transformed data on disk and uses the memory cache; false
        // skips both caches, so every call loads the image again.
        if (cacheGRTag) {
            // 使用缓存
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
            options.skipMemoryCache(false)
        } else {
            // 不使用缓存
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
            options.skipMemoryCache(true)
        }
        // Once locked, any further change to options throws, so the cache settings above are final
        // before apply.
        options.lock() //防止第二次修改options
        val requestBuilder = Glide.with(context!!)
            .load(path)
            .transition(
                DrawableTransitionOptions()
                    .crossFade(
                        DrawableCrossFadeFactory.Builder().build()
                    )
            )
            .apply(options)
        requestBuilder.into(view!!)
    }

    fun loadCirPic(activity: Activity?, url: Any?, imageView: ImageView?) {
        val options = RequestOptions()
            .signature(ObjectKey(System.currentTimeMillis())) // 刷新，避免头像变化，而不刷新
        Glide.with(activity!!)
            .applyDefaultRequestOptions(options)
            .load(url)
            .apply(
                RequestOptions.bitmapTransform(
                    CircleCrop()
                )
            )
            .into(imageView!!)
    }


    fun setImage(
        context: Context?,
        path: Any?,
        view: ImageView?,
        cacheGRTag: Boolean,
        w: Int,
        h: Int
    ) {
        val options = RequestOptions()
        // override(w, h) makes Glide decode at this pixel size instead of the view's measured
        // size.
        options.override(w, h)
        if (cacheGRTag) {
            // 使用缓存
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
            options.skipMemoryCache(false)
        } else {
            // 不使用缓存
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
            options.skipMemoryCache(true)
        }
        options.lock() //防止第二次修改options
        val requestBuilder = Glide.with(context!!)
            .load(path)
            .transition(
                DrawableTransitionOptions()
                    .crossFade(
                        DrawableCrossFadeFactory.Builder().build()
                    )
            )
            .apply(options)
        requestBuilder.into(view!!)
    }


}
