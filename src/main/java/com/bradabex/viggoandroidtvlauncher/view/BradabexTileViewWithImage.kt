/*
 * Shows a launcher tile as an image with an optional text label, filled in off the main thread.
 * initView looks up the image view and, unless the tile is IMAGE_ONLY, the text view. loadView
 * picks a bitmap in the background, trying the tile's localized image, then the template image,
 * then an installed app's icon. It then hands the bitmap to Glide with a crossfade and sets the
 * label on the UI thread. If imageView is still null when loadView runs, the image is skipped but
 * the label is still set.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.BitmapUtils
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import com.bradabex.viggoandroidtvlauncher.utilities.PackageUtilities
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.uiThread

class BradabexTileViewWithImage : BradabexTileView {
	companion object {
		const val TAG = "BradabexImageTileView"
	}

	/**
	 * Stays null for IMAGE_ONLY tiles, so getSubViews then returns a one-element array holding
	 * null.
	 */
	var bradabexTextView: BradabexTextView? = null
		private set
	override fun getSubViews(): Array<TextView?> {
		return arrayOf(bradabexTextView)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
	constructor(context: Context, tile: Tile, size: Point, location: Point) : super(context, tile, size, location) {}

	var imageView: ImageView? = null
		private set
	override fun initView() {
		Log.d(TAG, "initView")
		imageView = find<ImageView>(R.id.ivTileImage)
		// IMAGE_ONLY tiles never look up the text view, so bradabexTextView stays null and every
		// later `?.` call on it does nothing.
		if (displayType === DisplayType.IMAGE_ONLY) {
			return
		}
		bradabexTextView = find<BradabexTextView>(R.id.tvTileText)
	}

	override fun loadAnimGif(path: String) {
	}

	override fun simulateBuyClick(view: View) {}
	/**
	 * The bitmap work runs in doAsync, and every view change is posted back with uiThread.
	 */
	override fun loadView() {
		Log.d(TAG, "loadView")
		doAsync {
			val t = System.currentTimeMillis()
			val image = imagePath
			val template = template
			val text = BradabexParamUtils.prepareBradabexText(context, actionParam.getLocalizedText(context))
			Log.d(TAG, "action=" + text!!)

			// The "/%basedir%/" token, slashes included, is replaced by the base dir string; for
			// example, base dir "/data/tiles/" turns "/%basedir%/a.png" into "/data/tiles/a.png".
			var bitmap = if (image != null) {
				val imgPath = image.getLocalizedText(context)
					.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString())
				// An empty localized image path falls back to the template image, the same as
				// having no image at all.
				if (!StringUtilities.isNullOrEmpty(imgPath)) {
					BitmapUtils.getBitmap(app, imgPath, size.x, size.y)
				} else {
					val baseDir = Preferences.getKeyBaseDir(context).toString()
					val path = template.image
						.replace("/%basedir%/", baseDir)
					BitmapUtils.getBitmap(app, path, size.x, size.y)
				}
			} else {
				val baseDir = Preferences.getKeyBaseDir(context).toString()
				val def = template.image.replace("/%basedir%/", baseDir)
				BitmapUtils.getBitmap(app, def, size.x, size.y)
			}

			// if image isn't here, load app icon
			if (null == bitmap) {
				// The prepared action text is the lookup key for the app icon. Reassigning bitmap
				// here lets the ICON_WITH_TEXT check below see the icon.
				bitmap = PackageUtilities.getExternalAppIcon(context, text)
				if (bitmap != null) {
					uiThread {
						if (imageView != null) {
							Glide.with(context.applicationContext)
								.asBitmap()
								.load(bitmap)
								.transition(BitmapTransitionOptions.withCrossFade())
								.into((imageView)!!)
						}
					}
				}
			} else {
				// Copies the var into a val so the UI-thread lambda loads a fixed bitmap.
				val from = bitmap
				uiThread {
					if (imageView != null) {
						Glide.with(context.applicationContext)
							.asBitmap()
							.load(from)
							.transition(BitmapTransitionOptions.withCrossFade())
							.into((imageView)!!)
					}
				}
			}
			val displayType = displayType
			val tileText = tileText
			uiThread {
				// The image view is hidden only when both the tile image and the app icon failed
				// to load.
				if (displayType == DisplayType.ICON_WITH_TEXT) {
					if (bitmap == null) {
						imageView?.visibility = GONE
					}
					bradabexTextView?.text = tileText.getLocalizedText(context)
				} else if (displayType == DisplayType.IMAGE_WITH_LABEL) {
					// m[0] is the label text, rendered as HTML, and m[1] is the locale that text
					// was resolved for.
					val m = tileText.getLocalizedTextValueWithLocale(
						MultilangUtils.getSystemLocale(context), context)
					bradabexTextView?.setText(Html.fromHtml(m[0]), TextView.BufferType.NORMAL)
					val icfg: Configuration = resources.configuration
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (FileSystem.isJellyBean() || FileSystem.isKitKat() || FileSystem.isLollyPop()) {
							// In RTL layouts on the matching older Android releases, a label whose
							// locale equals the system locale is right-aligned with 20 pixels of
							// right padding.
							if (icfg.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
								val lang = m[1]
								if (lang == MultilangUtils.getSystemLocale(context)) {
									setGravity(Gravity.RIGHT or Gravity.CENTER_VERTICAL)
									setPadding(0, 0, 20, 0)
								}
							}
						}
					}
				}
				// Runs for every display type, after the label is set; the log shows time since
				// the background work began.
				markAsSalable()
				Log.d(TAG, "loadView time " + (System.currentTimeMillis() - t))
			}
		}
	}

	/**
	 * Returns false, so this tile never consumes the back press.
	 */
	override fun HandleBackPressed(): Boolean {
		return false
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		// Key code 269 is reported to the tile listener, and super still handles it afterwards.
		if (event.keyCode == 269) {
			onTileKeyEventListener.onTileKeyEvent(event.keyCode)
		}
		return super.onKeyDown(keyCode, event)
	}
}
