package com.bradabex.viggoandroidtvlauncher.utilities

import android.app.Instrumentation
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings.Secure
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.activity.BradabexRegistrationToBackendActivity
import com.bradabex.viggoandroidtvlauncher.activity.BradabexSystemSettingsActivity
import com.bradabex.viggoandroidtvlauncher.activity.LoadingActivity
import com.bradabex.viggoandroidtvlauncher.lean_client.Utilities.SetupWizardUtilis
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.smart_manager.service.SmartManagerService
import io.reactivex.Observable
import me.pushy.sdk.Pushy
import kotlin.concurrent.thread

/**
 * The launcher's own entry points: starting its screens, apps and services, and the few checks the
 * screens share.
 */
object Bradabex {
    private const val TAG = "Bradabex"
    const val BRADABEX_TAG_BASEDIR = "%basedir%"
    const val BRADABEX_TAG_EXTERNAL_BASEDIR = "%extbasedir%"
    /** Actions of the launcher this one replaces; they are delivered to this app's own receivers. */
    private const val STATIC_TILE_ID_TOGGLE_TEMP = -1000
    private const val OLD_LAUNCHER_ACTION_PREFIX = "com.tviiii.launcher."

    /** Brings the launcher (the HOME activity of this package) to the front. */
    fun startHome(context: Context?) {
        context ?: return
        context.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun startRegisterActivity(context: Context) {
        context.startActivity(Intent(context, BradabexRegistrationToBackendActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** After registration: the Smart Manager downloads the configuration while LoadingActivity shows its progress. */
    fun startLoadingActivity(context: Context) {
        context.startService(Intent(context, SmartManagerService::class.java))
        context.startActivity(Intent(context, LoadingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun startSystemSettingsActivity(context: Context, isSupervisorMode: Boolean) {
        context.startActivity(Intent(context, BradabexSystemSettingsActivity::class.java)
                .putExtra("isSupervisorMode", isSupervisorMode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun launchApp(context: Context, packageName: String) {
        val pm = context.packageManager
        val intent = pm.getLaunchIntentForPackage(packageName) ?: pm.getLeanbackLaunchIntentForPackage(packageName)
        if (intent == null) {
            Log.e(TAG, "launchApp: $packageName is not installed")
            return
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun isPackageExisted(packageName: String?, context: Context): Boolean =
        packageName != null && FileSystem.isPackageInstalled(packageName, context)

    fun isAccessibilityServiceEnabled(context: Context, service: Class<*>): Boolean {
        val enabled = Secure.getString(context.contentResolver, Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
        val component = ComponentName(context, service)
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == component }
    }

    /** Blocking: the Pushy device token, or null when Pushy could not register. */
    fun registerForPushy(context: Context): String? {
        return try {
            Pushy.register(context)
        } catch (e: Exception) {
            Log.e(TAG, "registerForPushy: $e")
            null
        }
    }

    /** Emits 1 when the backend answers its ping, else 0. */
    fun isBradabex200andPing(context: Context): Observable<Int> {
        return Observable.fromCallable { if (SetupWizardUtilis.verifyBradabexConnection(context)) 1 else 0 }
    }

    /**
     * An action of the launcher this one replaces is this app's own: it goes to this app's receivers
     * only, and true tells the caller it is handled.
     */
    fun handleOldLouncherIntent(action: String?, intent: Intent?, context: Context): Boolean {
        if (action == null || !action.startsWith(OLD_LAUNCHER_ACTION_PREFIX)) return false
        context.sendBroadcast((intent ?: Intent(action)).setPackage(context.packageName))
        return true
    }

    fun applyBradabexBaseDirTag(context: Context, input: String?): String? {
        val baseDir = Preferences.getKeyBaseDir(context) ?: return input
        return input?.replace(BRADABEX_TAG_BASEDIR, baseDir)
    }

    /**
     * The tiles the launcher itself adds to the home screen: the temperature-unit switch when the
     * weather is shown, sized like the main tile.
     */
    fun addHomeStaticTiles(context: Context, staticTiles: MutableList<Tile>, mainTile: Tile?, isDisplayWeather: Boolean) {
        if (!isDisplayWeather) return
        staticTiles.add(Tile().apply {
            id = STATIC_TILE_ID_TOGGLE_TEMP
            title = MultilangString("\u00B0C / \u00B0F")
            size = mainTile?.size
            action = Action().apply { actionType = Action.ActionType.TOGGLE_TEMP }
        })
    }

    /** The parental-control PIN: the one the guest set, else the hotel's default from the configuration. */
    fun accessCode(context: Context): String? {
        return Preferences.getDefaultAccessCode(context) ?: DataManager.config.value?.parentalControlDefaultAccessCode
    }

    fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Key injection must not run on the main thread. */
    fun simulateKeyPress(keyCode: Int) {
        thread {
            try {
                Instrumentation().sendKeyDownUpSync(keyCode)
            } catch (e: Exception) {
                Log.e(TAG, "simulateKeyPress: $e")
            }
        }
    }

    fun simulateHomeKeyPress(context: Context) {
        startHome(context)
    }
}
