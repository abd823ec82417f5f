// Stand-in for the billing service, which cannot be had here. It answers unpaid: no active
// subscription. Nothing in the app adds one; only test code may.
package com.ralsavia.billing.services

import java.util.Date

class BillingSPService {
    class Subscription(val title: String, val expiration: Date?)

    val activeSubscriptions = mutableListOf<Subscription>()
}
