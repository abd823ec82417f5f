/*
 * Persists one Account as a JSON string under the key account in a private SharedPreferences file
 * and rebuilds it on each read. Writing null removes that entry, which is what makes the account
 * read back as null.
 */
package account

import android.content.Context
import org.json.JSONObject

class Account(val name: String?, val surname: String?, val email: String?, val avatarUrl: String?)

/** Keeps the signed-in account in SharedPreferences; null when logged out. */
class AccountUtil(context: Context) {
    private val preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE)

    var account: Account?
        get() = preferences.getString("account", null)?.let {
            val json = JSONObject(it)
            Account(json.optString("name", null), json.optString("surname", null), json.optString("email", null), json.optString("avatarUrl", null))
        }
        set(value) {
            val json = value?.let { JSONObject().put("name", it.name).put("surname", it.surname).put("email", it.email).put("avatarUrl", it.avatarUrl) }
            preferences.edit().putString("account", json?.toString()).apply()
        }

    companion object {
        fun isLoggedOut(accountUtil: AccountUtil) = accountUtil.account == null
    }
}
