/*
 * Reconfigures the activity each time the observed user changes: the advert banner, the Firebase
 * messaging topics, a one-time temporary-premium notice, the drawer header and the navigation
 * menu. The value arrives as a generic T and is cast to User?, and null means nobody is signed in.
 * The observer reads the activity's userViewModel, adHelper, adapter and views directly, so all of
 * these must already be set up when a change arrives. Finally it loads the avatar into the header
 * with Glide.
 */
package com.eltaza.schoenerfernsehen3

import android.content.Intent
import android.text.TextUtils
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.mobfox.sdk.bannerads.Banner
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.entity.User
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import com.eltaza.schoenerfernsehen3.utils.Utils
import com.eltaza.schoenerfernsehen3.utils.isAvailable
import java.util.Locale

class Html5ActivityUserObserver<T> constructor(
        private val activity: Html5Activity,
        private val emailView: TextView,
        private val centsView: TextView,
        private val profileHeader: ViewGroup,
        private val photoView: ImageView
) : Observer<T> {
    override fun onChanged(userO: T) {
        // A T that is neither a User nor null throws ClassCastException here.
        val user = userO as User?
        val isTemporaryPremiumValue = this.activity.userViewModel.temporaryPremium.value ?: false

        // Mode 1 always shows adverts, mode 2 only for users without (temporary) premium
        if (
                App.FIREBASE_ADVERTS == 1 ||
                (App.FIREBASE_ADVERTS == 2 && (user == null || !user.isPremium) && !isTemporaryPremiumValue)
        ) {
            try {
                // A ViewStub leaves the layout once it is inflated, so on later user changes this
                // lookup finds no stub and fails; the catch then absorbs the failure and the
                // banner already in place stays.
                activity.adBanner = activity.findViewById<ViewStub>(R.id.adBannerStub).inflate() as Banner
                LogUtils.log("ADS", "V::Activate Advert mode")
                activity.adHelper.attachBanner(activity.adBanner!!).launchTimer()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            LogUtils.log("ADS", "V::Advert mode deactivated")
            activity.adHelper.detachBanner()
        }

        // The two topics are swapped as a pair, so after this step the device is subscribed to
        // only one of premium and free.
        if (user != null && user.isPremium) {
            FirebaseMessaging.getInstance().subscribeToTopic("premium")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("free")
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("premium")
            FirebaseMessaging.getInstance().subscribeToTopic("free")
            // The gift notice is shown only once: the preference and the repository flag are both
            // cleared before the dialog opens, so a later user change does not show it again.
            val isWillChurnFreePremiumInformUserGift = this.activity.userViewModel.informUserGift.value ?: false
            if (isWillChurnFreePremiumInformUserGift) {
                PrefUtils.save(activity, "predictionWillChurn_freePremium_informUserGift", false)
                UserRepository.getInstance(activity).shouldInformUserGift(false)

                val builder = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog)
                builder.setTitle(R.string.hi)
                builder.setMessage(activity.getString(R.string.temp_premium_message))
                builder.setIcon(R.drawable.ic_launcher)
                builder.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                builder.create().show()
            }
        }

        val photoUrl: String
        if (user == null) {
            // When signed out, the avatar is a 48 px identicon made from the hash of a fixed
            // placeholder, so every signed-out user sees the same image.
            photoUrl = String.format(Locale.US, "https://www.gravatar.com/avatar/%s?s=%s&d=identicon", Utils.md5Hash("noemail"), 48)
            this.emailView.setText(R.string.login)
            this.centsView.text = ""
            // Tapping the header while signed out clears any leftover session on a separate
            // thread, then opens the login screen and closes this activity.
            this.profileHeader.setOnClickListener { _ ->
                Thread { UserRepository.getInstance(activity).logout() }.start()
                val intent = Intent(activity, LoginActivity::class.java)
                activity.startActivity(intent)
                activity.finish()
            }
            activity.findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.nav_account).setTitle(R.string.login)
        } else {
            if (user.avatar.isEmpty()) {
                // Gravatar expects the hash of the lower-cased email. This branch assumes email is
                // non-null whenever avatar is empty.
                photoUrl = String.format(Locale.US, "https://www.gravatar.com/avatar/%s?s=%s&d=identicon", Utils.md5Hash(user.email!!.toLowerCase()), 48)
            } else {
                photoUrl = user.avatar
            }
            if (TextUtils.isEmpty(user.displayName)) {
                this.emailView.text = user.email
            } else {
                this.emailView.text = user.displayName
            }
            // Example: a premium user with 150 cents reads "150 Cent (✓)", and a free user with 20
            // cents reads "20 Cent (✕)".
            this.centsView.text = String.format(Locale.GERMANY, "%d Cent (%s)", user.cents, if (user.isPremium) "✓" else "✕")
            // A non-premium user with at least 99 cents gets a snackbar that stays for 10000 ms,
            // and its action calls payForAdFree.
            if (!user.isPremium && user.cents >= 99) {
                Snackbar
                        .make(activity.findViewById(R.id.drawerLayout), R.string.unlock_channels, 10000)
                        .setAction(R.string.plus) { Utils.payForAdFree(activity) }
                        .show()
            }
            // The plus-mode menu item is shown only to users who are not premium.
            activity.findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.nav_plus_mode).isVisible = !user.isPremium
            activity.findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.nav_account).setTitle(R.string.logout)
        }
        // The list adapter is redrawn after every user change, whether signed in or signed out.
        activity.adapter.notifyDataSetChanged()

        // Glide is asked to load only when the activity's isAvailable check passes.
        if (activity.isAvailable())
            Glide.with(activity).load(photoUrl).apply(RequestOptions.circleCropTransform()).into(this.photoView)
    }
}
