/*
 * Shows the account menu screen: a login prompt or an expandable account header with logout and
 * delete actions, the user's active subscriptions, and lists of settings and support entries.
 * onCreateView injects dependencies and binds views, then onViewCreated calls setupViews, which
 * wires the click handlers and fills the header, subscriptions, settings and support sections in
 * that order. Subscription data comes through the billing connection to SubscriptionsPresenter,
 * which calls back into the MenuAccountView methods here to add rows, show, hide or clear them.
 * While the fragment is resumed, a local broadcast of an account change rebuilds the whole view.
 * Whether the header is expanded is read from the logout button's visibility rather than kept in a
 * field.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment.menuaccount

import subscriptions.SubscriptionsPresenter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.ralsavia.android.lib.mensile.R
import com.ralsavia.billing.Price
import com.ralsavia.billing.services.BillingSPService
import com.ralsavia.paperlitsp.presentation.view.dialogs.PPDialog
import com.ralsavia.reader.util.AccountTextUtil
import com.ralsavia.reader.view.PPButton
import com.ralsavia.reader.view.PPTextView
import views.MenuAccountView
import adapters.SettingsAdapter
import dialogprovider.PPDialogProvider
import billingconnection.BillingConnector
import logging.Logger
import appconfig.AppConfiguration
import launcher.MenuItemLauncher
import account.AccountOption
import account.AccountUtil
import actions.MenuActionWithFlag
import injection.Injector
import cache.BitmapCache
import menu.MenuAccountPresenter
import menu.MenuItem
import menu.SpTabBarMenuPresenter
import strings.StringUtils
import navigation.Navigator
import java.net.URISyntaxException
import javax.inject.Inject

class MenuAccountFragment : Fragment(), MenuAccountView {
    companion object Factory {
        fun create(): MenuAccountFragment = MenuAccountFragment()
    }

    /**
     * The bound views are set by ButterKnife.bind in onCreateView, so touching any of them before
     * that throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.loginButton)
    lateinit var loginButton: PPButton

    @BindView(R.id.logoutButton)
    lateinit var logoutButton: PPButton

    @BindView(R.id.avatarImageView)
    lateinit var avatarImageView: ImageView

    @BindView(R.id.usernameTextView)
    lateinit var usernameTextView: PPTextView

    @BindView(R.id.emailTextView)
    lateinit var emailTextView: PPTextView

    @BindView(R.id.loggedOutLayout)
    lateinit var loggedOutLayout: View

    @BindView(R.id.loggedInLayout)
    lateinit var loggedInLayout: View

    @BindView(R.id.subscriptionsLayout)
    lateinit var subscriptionsLayout: LinearLayout

    @BindView(R.id.chevronImageView)
    lateinit var chevronImageView: ImageView

    @BindView(R.id.deleteAccountTextView)
    lateinit var deleteAccountTextView: PPTextView

    @BindView(R.id.supportRecyclerView)
    lateinit var supportRecyclerView: RecyclerView

    @BindView(R.id.settingsRecyclerView)
    lateinit var settingsRecyclerView: RecyclerView

    @BindView(R.id.supportTextView)
    lateinit var supportTextView: PPTextView

    @BindView(R.id.settingsTextView)
    lateinit var settingsTextView: PPTextView

    /**
     * The injected fields are filled by Injector.inject at the start of onCreateView, before
     * inflation, so they are ready by the time onViewCreated runs.
     */
    @Inject
    lateinit var spBitmapCache: BitmapCache

    @Inject
    lateinit var configuration: AppConfiguration

    @Inject
    lateinit var subscriptionsPresenter: SubscriptionsPresenter

    @Inject
    lateinit var spTabBarMenuPresenter: SpTabBarMenuPresenter

    @Inject
    lateinit var menuAccountPresenter: MenuAccountPresenter

    @Inject
    lateinit var accountUtil: AccountUtil

    @Inject
    lateinit var ppDialogProvider: PPDialogProvider

    @Inject
    lateinit var localBroadcastManager: LocalBroadcastManager

    @Inject
    lateinit var navigator: Navigator

    /**
     * Each adapter is assigned only when its list has rows; on the empty paths it stays
     * uninitialized, and reading it there would throw.
     */
    private lateinit var settingsAdapter: SettingsAdapter
    private lateinit var supportAdapter: SettingsAdapter

    /**
     * Registered in onResume and unregistered in onPause, so it only receives account changes
     * while the fragment is resumed.
     */
    private val accountChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            reloadAccount()
        }
    }

    /**
     * The view is attached before connecting, so the presenter already has it when
     * loadSubscriptions runs in onConnected. When subscriptions are disabled, the presenter is
     * attached but nothing is loaded, and subscriptionsLayout stays empty.
     */
    private fun setupSubscriptions() {
        subscriptionsPresenter.attachView(this)
        if (configuration.subscriptionsEnabled()) {
            // A new connector is created on each call, and loading starts only from the
            // onConnected callback, not synchronously here.
            BillingConnector(requireContext()).connect(object : BillingConnector.Listener {
                override fun onConnected(billingService: BillingSPService) {
                    subscriptionsPresenter.loadSubscriptions(billingService)
                }
            })
        }
    }

    private fun setupSupport() {
        // Only the children of the enabled menu item keyed "menuaccount" become support rows; the
        // item itself is not shown.
        val menuAccountItemConfig: appconfig.MenuItem? = configuration.menuConfiguration.enabledMenuItems.firstOrNull { it.key == "menuaccount" }

        // The safe call makes a missing item yield null, so a missing item and one without
        // children both hide the section and return before supportAdapter is created.
        if (menuAccountItemConfig?.children.isNullOrEmpty()) {
            supportRecyclerView.visibility = View.GONE
            supportTextView.visibility = View.GONE
            return
        }

        val menuAccountItems: MutableList<MenuItem> = mutableListOf()
        // A child whose url is empty becomes a MenuItem with a null url, and its icon is looked up
        // from spTabBarMenuPresenter by the child's key.
        menuAccountItemConfig?.children?.forEach { item ->
            menuAccountItems.add(MenuItem(item.title, item.link, item.key, if (StringUtils.isEmpty(item.url)) null else item.url, spTabBarMenuPresenter.iconFor(item.key)))
        }

        supportAdapter = SettingsAdapter(menuAccountItems) { onMenuItemClicked(it) }
        supportRecyclerView.adapter = supportAdapter
    }

    /**
     * Builds a confirmation dialog whose close listener hands the dialog itself to the presenter's
     * deleteAccount. It uses the same fragment tag as the logout dialog.
     */
    private fun showDeleteAccountDialog() {
        val dialogTitle: String = getString(R.string.sp_delete_account)
        val dialogMessage: String? = AccountTextUtil.text(requireContext(), configuration)
        val cancelButtonText: String? = getString(R.string.sp_go_back_to_app)
        val actionButtonTitle: String = getString(R.string.sp_delete_account)
        val roundedDialog: PPDialog =
            ppDialogProvider.create(dialogTitle, dialogMessage, actionButtonTitle, cancelButtonText)

        roundedDialog.setOnCloseListener {
            menuAccountPresenter.deleteAccount(roundedDialog)
        }

        // With no host activity, the dialog is not shown and nothing else happens.
        activity?.supportFragmentManager?.let {
            roundedDialog.show(it, "PPRoundedDialog.Fragment")
        }
    }

    /**
     * Same construction as the delete dialog, but closing it calls the presenter's logout.
     */
    private fun showLogoutDialog() {
        val dialogTitle: String = getString(R.string.sp_logout_warning_header)
        val dialogMessage: String? = getString(R.string.sp_logout_warning)
        val cancelButtonText: String? = getString(R.string.sp_go_back_to_app)
        val actionButtonTitle: String = getString(R.string.sp_logout)
        val roundedDialog: PPDialog =
            ppDialogProvider.create(dialogTitle, dialogMessage, actionButtonTitle, cancelButtonText)

        roundedDialog.setOnCloseListener {
            menuAccountPresenter.logout(roundedDialog)
        }

        activity?.supportFragmentManager?.let {
            roundedDialog.show(it, "PPRoundedDialog.Fragment")
        }
    }

    /**
     * Rows are only revealed when the header is expanded; otherwise they stay hidden until the
     * header click expands it and finds children in the layout.
     */
    override fun showSubscriptions() {
        if (isExpanded()) {
            subscriptionsLayout.visibility = View.VISIBLE
        }
    }

    override fun showSubscriptionOption(accountOption: AccountOption?, optionPrice: Price?, onClickListener: View.OnClickListener?) {
    }

    /**
     * Inflated with attachToRoot false, so it gets layout params from subscriptionsLayout and is
     * then added explicitly at the end. Rows accumulate across calls until clearSubscriptions
     * removes them.
     */
    override fun addActiveSubscription(label: String?, expiration: String?) {
        val subscriptionView: View = LayoutInflater.from(requireContext()).inflate(R.layout.active_subscription_view, subscriptionsLayout, false)
        subscriptionView.setBackgroundColor(resources.getColor(R.color.primary_background_color_1))

        val subscriptionLabelTextView: TextView = subscriptionView.findViewById(R.id.active_subscription_view_label)
        subscriptionLabelTextView.setTextColor(resources.getColor(R.color.primary_tint_color_1))
        subscriptionLabelTextView.text = label

        val expirationTextView: TextView = subscriptionView.findViewById(R.id.active_subscription_expiration_view_label)
        // An empty or null expiration hides its label entirely instead of showing blank text.
        if (!StringUtils.isEmpty(expiration)) {
            expirationTextView.setTextColor(resources.getColor(R.color.primary_tint_color_1))
            expirationTextView.text = expiration
            expirationTextView.visibility = View.VISIBLE
        } else {
            expirationTextView.visibility = View.GONE
        }

        subscriptionsLayout.addView(subscriptionView)
    }


    /**
     * Builds up to three rows in a fixed order: restore purchases, redeem coupon, then
     * subscriptions. The subscriptions row needs both the menu flag and subscriptionsEnabled. For
     * example, with only redeemCouponEnabled true, the list has the coupon row alone.
     */
    private fun setupSettings() {
        val settingsMenuItems: MutableList<MenuItem> = mutableListOf()
        if (configuration.restorePurchasesEnabled()) {
            settingsMenuItems.add(
                MenuItem(
                    getString(R.string.sp_restore_purchases),
                    "ralsavia://restore-purchases",
                    icon = R.drawable.ic_restore_purchases
                )
            )
        }

        if (configuration.redeemCouponEnabled()) {
            settingsMenuItems.add(
                MenuItem(
                    getString(R.string.sp_redeem_coupon),
                    "ralsavia://openredeemcoupon",
                    icon = R.drawable.ic_coupon
                )
            )
        }

        if (configuration.subscriptionsMenuEnabled() && configuration.subscriptionsEnabled()) {
                settingsMenuItems.add(
                    MenuItem(
                        getString(R.string.sp_subscriptions),
                        "ralsavia://opensubscriptions",
                        icon = R.drawable.ic_newsstand
                    )
                )

        }

        // With no rows, the section title and the list are both hidden and settingsAdapter is left
        // unset.
        if (settingsMenuItems.isNotEmpty()) {
            settingsAdapter = SettingsAdapter(settingsMenuItems) { onMenuItemClicked(it) }
            settingsRecyclerView.adapter = settingsAdapter
        } else {
            settingsTextView.visibility = View.GONE
            settingsRecyclerView.visibility = View.GONE
        }
    }

    /**
     * The row's url selects the action through MenuItemLauncher. A null launcher or null action
     * does nothing. An action of type MenuActionWithFlag gets its flag set to true before execute
     * runs. A URISyntaxException is printed and swallowed, so the click then has no effect.
     */
    private fun onMenuItemClicked(item: MenuItem) {
        Logger.log("Menu item click: ${item.url}")
        try {
            MenuItemLauncher.create(activity, item.url)?.action?.let {
                if (it is MenuActionWithFlag)  it.flag = true
                it.execute()
            }
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * Detaching and re-attaching this fragment runs onCreateView and onViewCreated again, so
     * setupViews re-reads the current account. The presenter is destroyed first because
     * setupSubscriptions attaches this view to it again. A detach and an attach in one
     * transaction leave the view as it is, so the detach is committed on its own first.
     */
    private fun reloadAccount() {
        subscriptionsPresenter.destroy()
        parentFragmentManager.beginTransaction().detach(this).commitNow()
        parentFragmentManager
            .beginTransaction()
            .detach(this)
            .attach(this)
            .commit()
    }

    /**
     * Expanded means the logout button is visible; the header click in setupViews toggles it. The
     * initial state therefore comes from the layout resource.
     */
    private fun isExpanded() = logoutButton.visibility == View.VISIBLE

    /**
     * Logged out shows the login layout and hides the delete link; logged in shows the account
     * layout. A null account leaves the name, email and avatar views as the layout defines them.
     */
    private fun setupHeader() {
        Logger.log("setupHeader")
        if (AccountUtil.isLoggedOut(accountUtil)) {
            loggedOutLayout.visibility = View.VISIBLE
            loggedInLayout.visibility = View.GONE
            deleteAccountTextView.visibility = View.GONE
            loginButton.setOnClickListener { navigator.openLogin() }
        } else {
            loggedInLayout.visibility = View.VISIBLE
            loggedOutLayout.visibility = View.GONE


            accountUtil.account?.let {
                // Requests the avatar at 300 by 300 from the cache. A null bitmap in the callback
                // falls back to the bundled avatar drawable.
                spBitmapCache.load(it.avatarUrl, 300, 300, object : BitmapCache.OnLoadListener {
                    override fun onLoad(bitmap: Bitmap?) {
                        if (bitmap != null) {
                            avatarImageView.setImageBitmap(bitmap)
                        } else {
                            avatarImageView.setImageResource(R.drawable.avatar)
                        }

                    }
                })

                // Name and surname are joined by one space; String.format prints a null part as
                // the text null.
                usernameTextView.text = String.format("%s %s", it.name, it.surname)

                emailTextView.text = it.email
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Injector.inject(this)
        val view = inflater.inflate(R.layout.fragment_account_menu, container, false)
        ButterKnife.bind(this, view)

        return view
    }

    /**
     * Sets up the click handlers first, then fills the sections. setupHeader runs before
     * setupSubscriptions, so the login state is already on screen before the presenter starts
     * delivering subscription rows.
     */
    private fun setupViews() {
        logoutButton.setOnClickListener {
            showLogoutDialog()
        }

        loggedInLayout.setOnClickListener {
            // Expanding shows the logout button and an up chevron. It shows the delete link only
            // when the configured delete-account label is non-empty, and shows subscriptions only
            // if rows were already added. Collapsing hides all of these again.
            if (!isExpanded()) {
                // setPadding takes pixels, so the collapsed bottom padding of 15 is in pixels, not
                // dp.
                loggedInLayout.setPadding(0, 0, 0, 0)
                logoutButton.visibility = View.VISIBLE
                chevronImageView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24)
                deleteAccountTextView.visibility = if (!configuration.deleteAccountLabel().isNullOrEmpty()) View.VISIBLE else View.GONE
                if (subscriptionsLayout.childCount > 0) {
                    subscriptionsLayout.visibility = View.VISIBLE
                }
            } else  {
                loggedInLayout.setPadding(0, 0, 0, 15)
                logoutButton.visibility = View.GONE
                chevronImageView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24)
                deleteAccountTextView.visibility = View.GONE
                subscriptionsLayout.visibility = View.GONE
            }
        }

        deleteAccountTextView.setOnClickListener { showDeleteAccountDialog() }
        // OR-ing the flag adds an underline while keeping the paint flags already set.
        deleteAccountTextView.paintFlags = deleteAccountTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        setupHeader()
        setupSubscriptions()
        setupSettings()
        setupSupport()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is also destroyed in reloadAccount, before the view is rebuilt and
        // attached again.
        subscriptionsPresenter.destroy()
    }

    override fun onPause() {
        super.onPause()
        localBroadcastManager.unregisterReceiver(accountChangeReceiver)
    }

    override fun onResume() {
        super.onResume()
        // The action string must match the one used by the sender of the account-change broadcast,
        // or reloadAccount is never triggered.
        localBroadcastManager.registerReceiver(accountChangeReceiver, IntentFilter("SSOLoginPresenter.accountChange"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Hides the rows without removing them, so a later expand of the header can show them again.
     */
    override fun hideSubscriptions() {
        subscriptionsLayout.visibility = View.GONE
    }

    /**
     * Removes every row added by addActiveSubscription, so the next load starts from an empty
     * layout.
     */
    override fun clearSubscriptions() {
        subscriptionsLayout.removeAllViews()
    }

    /**
     * These presenter callbacks are empty, so loading, purchase and message events cause no change
     * on this screen.
     */
    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    /**
     * Returns false regardless of any loaded subscriptions.
     */
    override fun isSubscribed(): Boolean {
        return false
    }

    override fun setVisibility(visibility: Int) {
    }

    override fun show() {
    }

    override fun onSubscriptionsLoaded() {
    }

    override fun onSubscriptionsFailed() {
    }

    override fun onPurchaseFinished() {
    }

    override fun showMessage(message: String?) {
    }
}
