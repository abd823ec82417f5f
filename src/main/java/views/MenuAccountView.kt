/*
 * Operations a presenter calls on the account screen; SubscriptionsPresenter uses clear, add, show
 * and hide to rebuild the subscriptions list.
 */
package views

import account.AccountOption
import android.view.View
import com.ralsavia.billing.Price

interface MenuAccountView {
    fun showSubscriptions()
    fun showSubscriptionOption(accountOption: AccountOption?, optionPrice: Price?, onClickListener: View.OnClickListener?)
    fun addActiveSubscription(label: String?, expiration: String?)
    fun hideSubscriptions()
    fun clearSubscriptions()
    fun showLoading()
    fun hideLoading()
    fun isSubscribed(): Boolean
    /**
     * Takes View visibility constants such as VISIBLE or GONE.
     */
    fun setVisibility(visibility: Int)
    fun show()
    fun onSubscriptionsLoaded()
    fun onSubscriptionsFailed()
    fun onPurchaseFinished()
    fun showMessage(message: String?)
}
