// Stand-in for the sign-in (SSO) service, which cannot be had here: its sign-in screen is a blank
// activity, and a request to delete an account is only recorded.
package sso

import account.Account
import android.app.Activity

class SignInActivity : Activity()

class SignInService {
    val deletedAccounts = mutableListOf<Account>()

    fun deleteAccount(account: Account) {
        deletedAccounts.add(account)
    }
}
