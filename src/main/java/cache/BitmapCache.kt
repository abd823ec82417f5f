/*
 * Downloads an image on a new thread per call, scales it, caches it by URL and posts the result to
 * the main looper.
 */
package cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class BitmapCache {
    interface OnLoadListener {
        fun onLoad(bitmap: Bitmap?)
    }

    private val bitmaps = ConcurrentHashMap<String, Bitmap>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Answers on the main thread; any failure answers null. */
    fun load(url: String?, width: Int, height: Int, listener: OnLoadListener) {
        thread {
            val bitmap = try {
                // The cache key is the URL alone, so a later request for the same URL with another
                // width and height gets the first scaled size.
                bitmaps.getOrPut(url!!) {
                    val decoded = URL(url).openStream().use { BitmapFactory.decodeStream(it) }!!
                    Bitmap.createScaledBitmap(decoded, width, height, true)
                }
            } catch (e: Exception) {
                null
            }
            mainHandler.post { listener.onLoad(bitmap) }
        }
    }
}
