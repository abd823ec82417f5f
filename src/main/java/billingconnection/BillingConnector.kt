/*
 * Hands the listener the graph's shared billing service at once, on the calling thread, before
 * connect returns.
 */
package billingconnection

import android.content.Context
import com.ralsavia.billing.services.BillingSPService
import injection.Injector

class BillingConnector(private val context: Context) {
    interface Listener {
        fun onConnected(billingService: BillingSPService)
    }

    fun connect(listener: Listener) {
        listener.onConnected(Injector.graph(context).billingService)
    }
}
