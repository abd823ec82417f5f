/*
 * Maps a menu key to its drawable resource; unknown or null keys give 0, which shows no icon.
 */
package menu

import com.ralsavia.android.lib.mensile.R

class SpTabBarMenuPresenter {
    fun iconFor(key: String?): Int = when (key) {
        "restorepurchases" -> R.drawable.ic_restore_purchases
        "coupon" -> R.drawable.ic_coupon
        "newsstand" -> R.drawable.ic_newsstand
        else -> 0
    }
}
