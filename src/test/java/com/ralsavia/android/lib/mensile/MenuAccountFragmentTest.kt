/*
 * Robolectric tests that launch MainActivity and check MenuAccountFragment against the stored
 * account, the configuration in the Injector graph and the billing service's subscriptions.
 * Dialogs, broadcasts and avatar loads are posted to the main looper, so their effects appear only
 * after idle() runs.
 */
package com.ralsavia.android.lib.mensile

import account.Account
import account.AccountUtil
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper.getMainLooper
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import appconfig.AppConfiguration
import com.ralsavia.billing.services.BillingSPService.Subscription
import com.ralsavia.paperlitsp.presentation.view.fragment.menuaccount.MenuAccountFragment
import com.ralsavia.reader.model.IssueModel
import injection.Injector
import java.io.File
import java.text.DateFormat
import java.util.Date
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import sso.SignInActivity
import x9.IssueRepository
import za.IssueBaseHandler

/** Closes what it launched, so no receiver outlives its test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app = RuntimeEnvironment.getApplication()
    val controllers = mutableListOf<ActivityController<MainActivity>>()

    fun launch(): MenuAccountFragment {
        // setup() takes the activity through create, start and resume, so MainActivity.onCreate
        // has added the fragment.
        controllers += Robolectric.buildActivity(MainActivity::class.java).setup()
        return controllers.last().get().supportFragmentManager.fragments[0] as MenuAccountFragment
    }

    fun configure(json: String) {
        // Call before launch; a fragment already launched keeps the configuration it was injected
        // with.
        Injector.graph(app).configuration = AppConfiguration(JSONObject(json))
    }

    fun idle() = shadowOf(getMainLooper()).idle()

    fun visibilities(vararg views: View) = views.map { it.visibility }

    fun resourceOf(drawable: Drawable?) = shadowOf(drawable).createdFromResId

    /**
     * Only attached children exist, and the cast needs settings_row's root to be a TextView.
     */
    fun row(list: RecyclerView, index: Int) = list.getChildAt(index) as TextView

    fun titles(list: RecyclerView) = List(list.childCount) { row(list, it).text.toString() }

    @After
    fun closeActivities() = controllers.forEach { it.close() }
}

class StartTest : AppTest() {
    class Handler(activity: FragmentActivity) : IssueBaseHandler(activity, IssueModel(), null, IssueRepository()) {
        fun phone() = isPhone()
    }

    @Test
    fun launchShowsTheAccountMenu() {
        val fragment = launch()
        assertEquals(VISIBLE, fragment.loggedOutLayout.visibility)
        assertEquals(listOf(GONE, GONE), visibilities(fragment.loggedInLayout, fragment.deleteAccountTextView))
        assertEquals(listOf("Restore purchases", "Redeem coupon", "Subscriptions"), titles(fragment.settingsRecyclerView))
        val support = fragment.supportRecyclerView
        assertEquals(listOf("Newsstand", "FAQ"), titles(support))
        assertEquals(R.drawable.ic_newsstand, resourceOf(row(support, 0).compoundDrawables[0]))
        // Default qualifiers count as a phone; isNotPhoneOnATablet checks that sw600dp gives
        // false.
        assertEquals(true, Handler(fragment.requireActivity()).phone())
        fragment.loginButton.performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun isNotPhoneOnATablet() {
        assertEquals(false, Handler(launch().requireActivity()).phone())
    }
}

class MenuAccountFragmentTest : AppTest() {
    private fun logIn(avatarUrl: String? = null) {
        // A separate AccountUtil writes the same preferences file as the graph's one, so a
        // fragment launched afterwards sees this account.
        AccountUtil(app).account = Account("Ada", "Lovelace", "ada@example.com", avatarUrl)
    }

    /**
     * Clicking the logged-in header opens it; headerToggleExpandsAndCollapses shows that a second
     * click closes it.
     */
    private fun launchExpanded() = launch().apply { loggedInLayout.performClick() }

    /** Gives the shown dialog's title, message and button text, then presses the button. */
    private fun answerDialog(button: Int): List<String> {
        // The dialog appears only after queued main-looper work runs, so the looper is idled
        // before looking for it.
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val texts = listOf(shadowOf(dialog).title, shadowOf(dialog).message, dialog.getButton(button).text).map(Any::toString)
        dialog.getButton(button).performClick()
        idle()
        assertEquals(false, dialog.isShowing)
        return texts
    }

    @Test
    fun loggedInHeaderShowsTheAccountAndItsAvatar() {
        // A file URI lets BitmapCache open the image through URL.openStream with no network; the
        // relative path assumes the module directory is the working directory.
        logIn(File("src/main/res/drawable/avatar.png").toURI().toString())
        var fragment = launch()
        assertEquals(GONE, fragment.loggedOutLayout.visibility)
        assertEquals("Ada Lovelace ada@example.com", "${fragment.usernameTextView.text} ${fragment.emailTextView.text}")
        repeat(2) {
            // Polls up to 300 times with 10 ms sleeps, about 3 s, since the load runs on another
            // thread and arrives only when idle() runs.
            repeat(300) { if (fragment.avatarImageView.drawable == null) Thread.sleep(10).also { idle() } }
            // First pass: the downloaded bitmap, expected 300 px wide. Second pass, with no avatar
            // URL: the avatar resource.
            if (it == 0) assertEquals(300, (fragment.avatarImageView.drawable as BitmapDrawable).bitmap.width)
            else assertEquals(R.drawable.avatar, resourceOf(fragment.avatarImageView.drawable))
            logIn()
            fragment = launch()
        }
    }

    @Test
    fun headerToggleExpandsAndCollapses() {
        logIn()
        val fragment = launchExpanded()
        assertEquals(listOf(VISIBLE, VISIBLE), visibilities(fragment.logoutButton, fragment.deleteAccountTextView))
        assertEquals(R.drawable.ic_baseline_keyboard_arrow_up_24, resourceOf(fragment.chevronImageView.drawable))
        assertEquals(0, fragment.subscriptionsLayout.childCount)
        assertEquals(GONE, fragment.subscriptionsLayout.visibility)
        fragment.loggedInLayout.performClick()
        assertEquals(listOf(GONE, GONE), visibilities(fragment.logoutButton, fragment.deleteAccountTextView))
        // A collapsed header is expected to keep 15 px of bottom padding.
        assertEquals(15, fragment.loggedInLayout.paddingBottom)
        // An empty configuration has no deleteAccountLabel, and then the delete entry stays hidden
        // even when expanded.
        configure("{}")
        assertEquals(GONE, launchExpanded().deleteAccountTextView.visibility)
    }

    @Test
    fun logoutAndDeleteAskThenClearTheAccount() {
        configure("{deleteAccountLabel:'Gone for good'}")
        logIn()
        launchExpanded().logoutButton.performClick()
        // Index 2 is the button text; cancelling must leave the account stored.
        assertEquals("Go back to the app", answerDialog(BUTTON_NEGATIVE)[2])
        assertEquals("Ada", AccountUtil(app).account!!.name)
        // false takes the logout path and true the delete path; both must end logged out.
        for (delete in listOf(false, true)) {
            logIn()
            val fragment = launchExpanded()
            (if (delete) fragment.deleteAccountTextView else fragment.logoutButton).performClick()
            val logout = listOf("Log out?", app.getString(R.string.sp_logout_warning), "Log out")
            // The delete dialog's message is the configured label, here Gone for good.
            assertEquals(if (delete) listOf("Delete account", "Gone for good", "Delete account") else logout, answerDialog(BUTTON_POSITIVE))
            assertNull(AccountUtil(app).account)
            assertEquals(VISIBLE, fragment.loggedOutLayout.visibility)
        }
        // Exactly one deletion is recorded, because logout never calls deleteAccount.
        assertEquals("ada@example.com", Injector.graph(app).signInService.deletedAccounts.single().email)
    }

    @Test
    fun accountChangeReloadsOnlyWhileResumed() {
        val fragment = launch()
        val broadcasts = LocalBroadcastManager.getInstance(app)
        logIn()
        broadcasts.sendBroadcast(Intent("SSOLoginPresenter.accountChange"))
        idle()
        assertEquals("Ada Lovelace", fragment.usernameTextView.text.toString())
        assertEquals(0, fragment.parentFragmentManager.backStackEntryCount)
        // Once paused, the fragment must ignore the broadcast, so the logged-in layout stays
        // visible even though the account is gone.
        controllers[0].pause()
        AccountUtil(app).account = null
        broadcasts.sendBroadcast(Intent("SSOLoginPresenter.accountChange"))
        idle()
        assertEquals(VISIBLE, fragment.loggedInLayout.visibility)
    }

    @Test
    fun listsFollowTheConfiguration() {
        // The menuaccount entry has no enabled key, so MenuConfiguration drops it and its FAQ
        // child, hiding the support section.
        configure("{redeemCouponEnabled:true,subscriptionsMenuEnabled:true,menu:[{key:'menuaccount',children:[{title:'FAQ'}]}]}")
        val fragment = launch()
        assertEquals(listOf("Redeem coupon"), titles(fragment.settingsRecyclerView))
        assertEquals(listOf(GONE, GONE), visibilities(fragment.supportTextView, fragment.supportRecyclerView))
        // The only settings flag set is subscriptionsEnabled and the enabled entry has no
        // children, so both sections are expected hidden.
        configure("{subscriptionsEnabled:true,menu:[{key:'menuaccount',enabled:true}]}")
        val empty = launch()
        val hidden = visibilities(empty.settingsTextView, empty.settingsRecyclerView, empty.supportTextView, empty.supportRecyclerView)
        assertEquals(listOf(GONE, GONE, GONE, GONE), hidden)
    }

    @Test
    fun rowClickOpensItsUrlWithTheFlag() {
        // 'bad url' contains a space, which java.net.URI rejects, and 'None' has no link; clicking
        // either must start nothing.
        configure("{restorePurchasesEnabled:true,menu:[{key:'menuaccount',enabled:true,children:[{title:'Bad',link:'bad url'},{title:'None'}]}]}")
        val fragment = launch()
        row(fragment.settingsRecyclerView, 0).performClick()
        val intent = shadowOf(app).nextStartedActivity
        // Restore purchases opens its fixed URI with the flag extra set to true.
        assertEquals(listOf(Intent.ACTION_VIEW, "ralsavia://restore-purchases"), listOf(intent.action, intent.dataString))
        assertEquals(true, intent.getBooleanExtra("flag", false))
        row(fragment.supportRecyclerView, 0).performClick()
        row(fragment.supportRecyclerView, 1).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun paidSubscriptionsShowOnceExpanded() {
        // A fixed instant, formatted with DateFormat.getDateInstance, the same formatter
        // SubscriptionsPresenter uses.
        val expiry = Date(1_800_000_000_000)
        val graph = Injector.graph(app)
        // Added to the graph's billing service before launch so the fragment loads them; Lifetime
        // has no expiry.
        graph.billingService.activeSubscriptions += listOf(Subscription("Monthly", expiry), Subscription("Lifetime", null))
        logIn()
        assertEquals(GONE, launch().subscriptionsLayout.visibility)
        val rows = launchExpanded().subscriptionsLayout
        assertEquals(listOf(VISIBLE, 2), listOf(rows.visibility, rows.childCount))
        val expirations = List(2) { rows.getChildAt(it).findViewById<TextView>(R.id.active_subscription_expiration_view_label)!! }
        assertEquals(DateFormat.getDateInstance().format(expiry), expirations[0].text)
        assertEquals(GONE, expirations[1].visibility)
        configure("{}")
        assertEquals(0, launchExpanded().subscriptionsLayout.childCount)
        controllers.forEach { it.close() }
        // With every activity closed, a direct call must still return without error.
        graph.subscriptionsPresenter.loadSubscriptions(graph.billingService)
    }
}
