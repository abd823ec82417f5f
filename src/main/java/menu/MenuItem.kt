/*
 * A settings row; icon is a drawable resource, with 0 meaning none.
 */
package menu

class MenuItem(val title: String?, val url: String?, val key: String? = null, val link: String? = null, val icon: Int = 0)
