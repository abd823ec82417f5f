/*
 * Reads configuration flags and the menu tree from a JSON object, by default
 * assets/configuration.json. Missing boolean keys read as false and missing strings as null.
 * MenuConfiguration keeps only top-level menu items whose enabled is true, so an entry without
 * enabled is dropped along with all its children.
 */
package appconfig

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** The app's configuration, read from assets/configuration.json. */
class AppConfiguration(private val json: JSONObject) {
    constructor(context: Context) : this(JSONObject(context.assets.open("configuration.json").reader().use { it.readText() }))

    val menuConfiguration = MenuConfiguration(json.optJSONArray("menu"))

    fun subscriptionsEnabled() = json.optBoolean("subscriptionsEnabled")

    fun subscriptionsMenuEnabled() = json.optBoolean("subscriptionsMenuEnabled")

    fun restorePurchasesEnabled() = json.optBoolean("restorePurchasesEnabled")

    fun redeemCouponEnabled() = json.optBoolean("redeemCouponEnabled")

    fun deleteAccountLabel(): CharSequence? = json.optString("deleteAccountLabel", null)
}

class MenuConfiguration(menu: JSONArray?) {
    val enabledMenuItems: MutableList<MenuItem> = MenuItem.list(menu).filter { it.enabled }.toMutableList()
}

class MenuItem(json: JSONObject) {
    val title: String? = json.optString("title", null)
    val link: String? = json.optString("link", null)
    val key: String? = json.optString("key", null)
    val url: String? = json.optString("url", null)
    val enabled = json.optBoolean("enabled")
    /**
     * Children are built recursively and are not filtered by enabled.
     */
    val children: List<MenuItem> = list(json.optJSONArray("children"))

    companion object {
        // A null array gives an empty list; an element that is not a JSON object throws.
        fun list(array: JSONArray?) = array?.let { List(it.length()) { i -> MenuItem(it.getJSONObject(i)) } }.orEmpty()
    }
}
