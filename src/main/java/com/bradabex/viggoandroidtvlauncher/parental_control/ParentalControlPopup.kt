/*
 * Builds and shows the parental control popup. It inflates the login layout as the content view,
 * sets the screen from protectedScreenId, calls loadView, wraps the view in a BradabexPopUpView
 * and shows it. Every path sets the id and screen before loadView, sets
 * BradabexActivity.switchToPrentalDialog before showing the holder, and stores the holder on the
 * view afterwards. The id -3 takes an early path in both show and showScroll. showScroll also
 * picks the popup size and decides whether the popup is in login mode.
 */
package com.bradabex.viggoandroidtvlauncher.parental_control

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.activity.BradabexActivity
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexPopUpView

object ParentalControlPopup {
    /**
     * Shows the popup with no anchor view.
     */
    fun show(context: Context, protectedScreenId: Int): BradabexParentalControlPopupView {
        return show(context, null, protectedScreenId)
    }

    fun show(
        context: Context,
        anchor: View?,
        protectedScreenId: Int
    ): BradabexParentalControlPopupView {
        val layoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val newPopupView =
            layoutInflater.inflate(R.layout.view_parental_control_login, null) as
                    BradabexParentalControlPopupView
        // Stored before loadView runs in both branches below.
        newPopupView.protectedScreenId = protectedScreenId
        // -2: technician password screen
        if (protectedScreenId == -2) {
            // Any other id leaves the view's default screen in place.
            newPopupView.currentScreen = (
                BradabexParentalControlPopupView.CurrentScreen.ENTER_TECH_PASS
            )
        }
        // -3: remote reminder screen
        if (protectedScreenId == -3) {
            // The -3 reminder returns early, so setOkButton is never called for it.
            newPopupView.currentScreen = (
                BradabexParentalControlPopupView.CurrentScreen.REMOTE_REMINDER
            )
            newPopupView.loadView()
            // Sized to its content: the WindowManager and ViewGroup WRAP_CONTENT constants used in
            // the two branches have the same value.
            val popupHolderView = BradabexPopUpView(
                context, newPopupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                anchor,
                true,
                "parental_control_popup",
                protectedScreenId
            )
            // Set before show() on every path in this object.
            BradabexActivity.switchToPrentalDialog = true
            popupHolderView.show()
            newPopupView.popupHolderView = popupHolderView
            newPopupView.setBackgroundColor(Color.TRANSPARENT)
            return newPopupView
        }
        newPopupView.loadView()
        // Unlike showScroll, show sets the OK button for every id except -3, including -2, zero
        // and negative ids.
        newPopupView.setOkButton()
        // Passes true where showScroll passes its computed isLogin.
        val popupHolderView = BradabexPopUpView(
            context,
            newPopupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            anchor,
            true,
            "parental_control_popup",
            protectedScreenId
        )
        BradabexActivity.switchToPrentalDialog = true
        popupHolderView.show()
        newPopupView.popupHolderView = popupHolderView
        newPopupView.setBackgroundColor(Color.TRANSPARENT)
        return newPopupView
    }

    /**
     * Requires an anchor and works out login mode from the id: -2 or any positive id means login,
     * so id 5 gives true and 0 or -1 give false.
     */
    fun showScroll(
        context: Context,
        anchor: View,
        protectedScreenId: Int
    ): BradabexParentalControlPopupView {
        val layoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val newPopupView =
            layoutInflater.inflate(R.layout.view_parental_control_login, null) as
                    BradabexParentalControlPopupView
        newPopupView.protectedScreenId = protectedScreenId
        // Passed to the holder and also controls whether setOkButton runs.
        var isLogin = false
        if (protectedScreenId == -2) {
            newPopupView.currentScreen = (
                BradabexParentalControlPopupView.CurrentScreen.ENTER_TECH_PASS
            )
            isLogin = true
        }
        // For -3, isLogin is still false here, so the reminder holder is never in login mode.
        if (protectedScreenId == -3) {
            newPopupView.currentScreen = (
                BradabexParentalControlPopupView.CurrentScreen.REMOTE_REMINDER
            )
            newPopupView.loadView()
            // Uses fixed, unscaled sizes: 600 by 180 normally, and 700 by 280 when FileSystem
            // reports a hub or DV8219 device.
            val popupHolderView: BradabexPopUpView =
                if (!FileSystem.isHub() && !FileSystem.isDV8219()) {
                    BradabexPopUpView(
                        context,
                        newPopupView,
                        600,
                        180,
                        anchor,
                        isLogin,
                        "parental_control_popup",
                        protectedScreenId
                    )
                } else {
                    BradabexPopUpView(
                        context,
                        newPopupView,
                        700,
                        280,
                        anchor,
                        isLogin,
                        "parental_control_popup",
                        protectedScreenId
                    )
                }
            BradabexActivity.switchToPrentalDialog = true
            popupHolderView.show()
            newPopupView.popupHolderView = popupHolderView
            return newPopupView
        }
        newPopupView.loadView()
        // Positive ids also turn on login mode; the -2 case has already set it above.
        if (protectedScreenId > 0) {
            isLogin = true
        }
        if (isLogin == true) {
            newPopupView.setOkButton()
        }
        // The configured width and height are multiplied by the application scale and truncated,
        // e.g. a width of 500 at scale 1.5 gives 750.
        val popupHolderView = BradabexPopUpView(
            context,
            newPopupView,
            (Settings.PARENTAL_CONTROL_POPUP_WIDTH * TViiiiApplication.Companion.scale)
                .toInt(),
            (Settings.PARENTAL_CONTROL_POPUP_HEIGHT * TViiiiApplication.Companion.scale)
                .toInt(),
            anchor,
            isLogin,
            "parental_control_popup",
            protectedScreenId
        )
        BradabexActivity.switchToPrentalDialog = true
        popupHolderView.show()
        // As on the other paths, the holder is stored after show, but no background colour is set
        // in showScroll.
        newPopupView.popupHolderView = popupHolderView
        return newPopupView
    }
}
