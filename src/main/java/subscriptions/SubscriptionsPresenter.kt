/*
 * Fills the attached MenuAccountView with the billing service's active subscriptions. Without an
 * attached view, or after destroy, loadSubscriptions does nothing.
 */
package subscriptions

import com.ralsavia.billing.services.BillingSPService
import views.MenuAccountView
import java.text.DateFormat

class SubscriptionsPresenter {
    private var view: MenuAccountView? = null

    fun attachView(view: MenuAccountView) {
        this.view = view
    }

    fun destroy() {
        view = null
    }

    fun loadSubscriptions(billingService: BillingSPService) {
        val view = view ?: return
        // Clearing first keeps repeated loads from adding the same rows twice; a null expiration
        // is passed on as null.
        view.clearSubscriptions()
        val subscriptions = billingService.activeSubscriptions
        subscriptions.forEach { view.addActiveSubscription(it.title, it.expiration?.let(DateFormat.getDateInstance()::format)) }
        if (subscriptions.isEmpty()) view.hideSubscriptions() else view.showSubscriptions()
    }
}
