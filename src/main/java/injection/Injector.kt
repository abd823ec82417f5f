/*
 * Builds one Graph of shared app objects per application context and hands its members to
 * MenuAccountFragment. graph() turns any context into the application context and reuses the
 * cached Graph while that is the same object; otherwise it builds and caches a new one. inject()
 * needs the fragment to have a context, since it calls requireContext. It copies references at
 * that moment, so replacing configuration later reaches only fragments injected afterwards.
 */
package injection

import account.AccountUtil
import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import appconfig.AppConfiguration
import cache.BitmapCache
import com.ralsavia.billing.services.BillingSPService
import com.ralsavia.paperlitsp.presentation.view.fragment.menuaccount.MenuAccountFragment
import dialogprovider.PPDialogProvider
import menu.MenuAccountPresenter
import menu.SpTabBarMenuPresenter
import navigation.Navigator
import sso.SignInService
import subscriptions.SubscriptionsPresenter

object Injector {
    /** The app-wide instances built once for the application. */
    class Graph(val context: Context) {
        /**
         * A var so another AppConfiguration can replace the one read from assets; construction
         * throws if configuration.json is missing or not valid JSON.
         */
        var configuration = AppConfiguration(context)
        val billingService = BillingSPService()
        val signInService = SignInService()
        val accountUtil = AccountUtil(context)
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        val bitmapCache = BitmapCache()
        val subscriptionsPresenter = SubscriptionsPresenter()
        val menuAccountPresenter = MenuAccountPresenter(accountUtil, localBroadcastManager, signInService)
        val spTabBarMenuPresenter = SpTabBarMenuPresenter()
        val ppDialogProvider = PPDialogProvider()
        val navigator = Navigator(context)
    }

    private var graph: Graph? = null

    fun graph(context: Context): Graph {
        val application = context.applicationContext
        return graph?.takeIf { it.context === application } ?: Graph(application).also { graph = it }
    }

    fun inject(fragment: MenuAccountFragment) {
        val graph = graph(fragment.requireContext())
        fragment.spBitmapCache = graph.bitmapCache
        fragment.configuration = graph.configuration
        fragment.subscriptionsPresenter = graph.subscriptionsPresenter
        fragment.spTabBarMenuPresenter = graph.spTabBarMenuPresenter
        fragment.menuAccountPresenter = graph.menuAccountPresenter
        fragment.accountUtil = graph.accountUtil
        fragment.ppDialogProvider = graph.ppDialogProvider
        fragment.localBroadcastManager = graph.localBroadcastManager
        fragment.navigator = graph.navigator
    }
}
