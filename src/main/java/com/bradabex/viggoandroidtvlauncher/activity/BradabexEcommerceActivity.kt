/*
 * Shows a purchase screen for one product passed in the launching intent, collects the buyer's
 * email or phone and consent to the terms, and submits the order. onCreate reads the product and
 * looks up its supplier and the ecommerce settings in DataManager's config. initView binds the
 * views, sizes the panels from tile dimensions and wires the terms and purchase listeners, while
 * loadView fills the texts and image. A valid purchase click starts EcommerceCharger, which calls
 * a charge URL, emails the supplier with placeholder-filled text, shows a toast with the mail
 * result and closes the screen.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.legacy.SystemSettings
import com.bradabex.viggoandroidtvlauncher.mail.MailSender
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.network.HttpMethod
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.`object`.Ecommerce
import com.bradabex.viggoandroidtvlauncher.`object`.Product
import com.bradabex.viggoandroidtvlauncher.`object`.Supplier
import com.bradabex.viggoandroidtvlauncher.ui.DrawableGradient
import com.bradabex.viggoandroidtvlauncher.utilities.BitmapUtils
import com.bradabex.viggoandroidtvlauncher.utilities.PriceUtilities
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexTextView

import java.text.DecimalFormat

class BradabexEcommerceActivity : BradabexActivity() {

    /**
     * These stay null unless onCreate finds non-empty extras, yet later methods dereference them
     * with !!, so the screen depends on being launched with a product extra.
     */
    private var product: Product? = null
    private var supplier: Supplier? = null
    private var ecommerce: Ecommerce? = null


    private var etUserEmail: EditText? = null
    private var etUserPhone: EditText? = null
    private var cbTos: CheckBox? = null
    private var btnPurchase: Button? = null
    private var tvValidationMessage: TextView? = null
    private var tvEcommerceDescription: TextView? = null
    private var tvTos: TextView? = null

    private var tvEcommerceTemplatesTitle: BradabexTextView? = null
    private var tvProductDescription: BradabexTextView? = null
    private var ivProductImage: ImageView? = null

    /**
     * Created once in onCreate and started by the purchase button.
     */
    private var charger: EcommerceCharger? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // The layout is set and the fields are filled before super.onCreate, so product, supplier
        // and ecommerce already hold values when the base class runs its own setup.
        setContentView(R.layout.layout_ecommerce)


        charger = EcommerceCharger()

        val intent = intent
        val extras = intent.extras
        if (extras != null && !extras.isEmpty) {
            // A missing key makes getSerializable return null, which this non-null cast rejects
            // with an exception.
            product = extras.getSerializable(INTENT_EXTRA_KEY_PRODUCT) as Product
            // The supplier is looked up in the config's suppliers map by the product's supplier
            // id; an id not in the map leaves supplier null.
            supplier = DataManager.config.value!!.suppliers[product!!.getSupplierId()]
            ecommerce = DataManager.config.value!!.ecommerce
        }

        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onKeyDown(keyCode: Int) {
    }

    override fun initView() {

        etUserEmail = findViewById<EditText>(R.id.etUserEmail)
        etUserPhone = findViewById<EditText>(R.id.etUserPhone)
        cbTos = findViewById<CheckBox>(R.id.cbTos)
        btnPurchase = findViewById<Button>(R.id.btnPurchase)
        tvValidationMessage = findViewById<TextView>(R.id.tvValidationMessage)
        tvEcommerceDescription = findViewById<TextView>(R.id.tvEcommerceDescription)
        tvTos = findViewById<TextView>(R.id.tvTos)

        val tilePadding: Int = DataManager.config.value!!.tilePadding
        val llLeftWrapper = findViewById<View>(R.id.llLeftWrapper) as LinearLayout
        // The left panel is one tile wide and one tile tall.
        llLeftWrapper.setLayoutParams(RelativeLayout.LayoutParams(DataManager.config.value!!.tileWidth, DataManager.config.value!!.tileHeight))
        llLeftWrapper.setBackgroundColor(Color.parseColor("#0096c2"))


        val llEcommerceWrapper = findViewById<View>(R.id.llEcommerceWrapper) as RelativeLayout

        // The ecommerce panel is three tiles wide and four tall, to the right of the left panel;
        // with tileWidth 200 and tileHeight 100 it is 600 by 400.
        val toEcommerceRl = RelativeLayout.LayoutParams(DataManager.config.value!!.tileWidth * 3, DataManager.config.value!!.tileHeight * 4)
        toEcommerceRl.addRule(RelativeLayout.RIGHT_OF, llLeftWrapper.getId())
        // tilePadding is applied as left and right margins only, separating this panel from its
        // neighbours.
        toEcommerceRl.setMargins(tilePadding, 0, tilePadding, 0)
        llEcommerceWrapper.setLayoutParams(toEcommerceRl)

        ViewUtils.setBackgroundDrawable(llEcommerceWrapper, DrawableGradient(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(Color.parseColor("#A8A8A8"), Color.parseColor("#808080")), 0xFF, 0))

        val llEcommerceTemplatesWrapper = findViewById<View>(R.id.llEcommerceTemplatesWrapper) as LinearLayout

        // The templates panel is two tiles wide and four tall, to the right of the ecommerce
        // panel; with the same tiles it is 400 by 400.
        val toEcommerceLl = RelativeLayout.LayoutParams(DataManager.config.value!!.tileWidth * 2, DataManager.config.value!!.tileHeight * 4)
        toEcommerceLl.addRule(RelativeLayout.RIGHT_OF, llEcommerceWrapper.getId())
        llEcommerceTemplatesWrapper.setLayoutParams(toEcommerceLl)

        ViewUtils.setBackgroundDrawable(llEcommerceTemplatesWrapper, DrawableGradient(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(Color.parseColor("#A8A8A8"), Color.parseColor("#808080")), 0xFF, 0))



        tvEcommerceTemplatesTitle = findViewById<BradabexTextView>(R.id.tvEcommerceTemplatesTitle)

        ivProductImage = findViewById<ImageView>(R.id.ivProductImage)

        tvProductDescription = findViewById<BradabexTextView>(R.id.tvProductDescription)

        // The terms URL is read from the config at click time and opened with ACTION_VIEW; any
        // exception, such as having no app to handle the URI, is logged instead of crashing the
        // screen.
        if (tvTos != null) {
            tvTos!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    try {
                        val uri = Uri.parse(DataManager.config.value!!.ecommerce.getTosLink()
                                .getLocalizedText(this@BradabexEcommerceActivity))
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } catch (e: Exception) {
                        Log.d(TAG, e.toString())
                    }
                }
            })
        }

        if (btnPurchase != null) {
            btnPurchase!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The previous message is cleared first, so only the newest validation result
                    // is shown.
                    tvValidationMessage!!.text = ""
                    if (validateUserInput())
                        // Runs on the thread pool executor rather than the default serial one, so
                        // it does not wait behind other AsyncTasks.
                        charger!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            })
        }
    }

    override fun loadView() {

        // The placeholders are filled at load time, so %phone_number% and %email% take whatever
        // the input fields hold at this moment.
        tvEcommerceDescription!!.text = buildEcommerceString(DataManager.config.value!!.ecommerce.getText().getLocalizedText(this@BradabexEcommerceActivity))

        // fromHtml with a mode flag exists only from API 24 (N); older versions use the
        // one-argument form. Both build the same consent sentence around the localized terms URL.
        tvTos!!.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) android.text.Html.fromHtml("I agree to the <a href=\"" + ecommerce!!.getTosLink().getLocalizedText(this@BradabexEcommerceActivity) + "\">terms and conditions.</a>", android.text.Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml("I agree to the <a href=\"" + ecommerce!!.getTosLink().getLocalizedText(this@BradabexEcommerceActivity) + "\">terms and conditions.</a>")

        tvEcommerceTemplatesTitle!!.text = product!!.getTitle().getLocalizedText(this@BradabexEcommerceActivity)

        // The image is set only when a bitmap comes back, so a failed load leaves the layout's own
        // image in place.
        val productBitmap = BitmapUtils.getBitmap(app, product!!.getPicture())
        if (productBitmap != null) {
            ivProductImage!!.setImageBitmap(productBitmap)
        }

        tvProductDescription!!.text = product!!.getDescription().getLocalizedText(this@BradabexEcommerceActivity)
    }

    // Replaces the %...% placeholders with product, supplier and user input values
    private fun buildEcommerceString(text: String?): String {

        // Null or empty text returns an empty string without running any of the replacements.
        if (StringUtilities.isNullOrEmpty(text)) return ""

        val decimalFormat: DecimalFormat = PriceUtilities.getPriceFormat()

        var str: String = text!!
        // Each replace is case-sensitive and replaces every occurrence of the placeholder.
        str = str.replace("%product_name%", product!!.getTitle().getLocalizedText(this@BradabexEcommerceActivity), false)
        // The currency and formatted value are joined by a space; with currency EUR, value 12.5
        // and a two-decimal format this gives EUR 12.50.
        str = str.replace("%product_price%", product!!.getPrice().getCurrency() + " " + decimalFormat.format(product!!.getPrice().getValue()), false)
        str = str.replace("%supplier_name%", supplier!!.getName(), false)
        str = str.replace("%phone_number%", etUserPhone!!.text.toString(), false)
        str = str.replace("%email%", etUserEmail!!.text.toString(), false)

        return str
    }

    private fun validateUserInput(): Boolean {
        val email: String = etUserEmail!!.text.toString()
        val phone: String = etUserPhone!!.text.toString()

        // Kotlin's `and` evaluates both sides. Input is rejected only when both fields are empty,
        // so either one is enough. This check runs before the terms check, so an empty form shows
        // the contact message first.
        if (StringUtilities.isNullOrEmpty(email) and StringUtilities.isNullOrEmpty(phone)) {
            tvValidationMessage!!.text = "Please fill your email or phone number to proceed."
            return false
        }

        // Consent is checked only after a contact value is present; each failure writes its own
        // message and stops.
        if (!cbTos!!.isChecked) {
            tvValidationMessage!!.text = "Please confirm the terms and conditions before proceeding."
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * onPreExecute and onPostExecute run on the main thread and touch the button and message
     * views, while doInBackground does the network and mail work between them.
     */
    private inner class EcommerceCharger : AsyncTask<String, Void, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d(TAG, "EcommerceCharger onPreExecute()")
            // The button is disabled while the task runs and enabled again in onPostExecute.
            btnPurchase!!.isEnabled = false
            tvValidationMessage!!.setText("Your order is being submitted, please wait...")
        }

        /**
         * Returns false when no network is available; otherwise the result is exactly what
         * MailSender.sendMail returns.
         */
        override fun doInBackground(vararg params: String): Boolean? {
            Log.d(TAG, "EcommerceCharger doInBackground()")

            //get email configuration
            val smtpConf = DataManager.messageConfiguration.value!!.getSmtpSettings()

            //if there is internet connection
            if (WebClient.isNetworkConnectionAvailable(this@BradabexEcommerceActivity)) {

                // The charge call's response code is not examined and any exception is only
                // logged, so the mail step runs whichever way the charge call ends.
                try {
                    //charge the ecommerce
                    val chargePath = SystemSettings.buildRestApiUrl(this@BradabexEcommerceActivity, HttpMethod.GET, "charge")
                    // The product's SKU is appended as a further query parameter to the URL built
                    // for the GET charge call.
                    val requestUrl = chargePath + "&sku=" + product!!.getSku()
                    WebClient.getResponseCodeFromURL(this@BradabexEcommerceActivity, requestUrl)
                } catch (e: Exception) {
                    Log.e(TAG, "ECOMMERCE CHARGE = > : " + e.toString())
                }

                //send emails
                val emailTitleText: String = BradabexParamUtils.prepareBradabexText(this@BradabexEcommerceActivity, buildEcommerceString(ecommerce!!.getEmailSubject().getLocalizedText(this@BradabexEcommerceActivity)))
                val emailBodyText: String = BradabexParamUtils.prepareBradabexText(this@BradabexEcommerceActivity, buildEcommerceString(ecommerce!!.getEmailContent().getLocalizedText(this@BradabexEcommerceActivity)))
                // The recipient is the supplier's email, looked up again from the config, and the
                // SMTP username is passed as the second address array.
                return MailSender.sendMail(this@BradabexEcommerceActivity, smtpConf.getUsername(), smtpConf.getPassword(), smtpConf.getMailHost(), smtpConf.getPort(), smtpConf.isSmtpAuthOn(),
                        arrayOf<String>(DataManager.config.value!!.suppliers[product!!.getSupplierId()]!!.getEmail()),
                        arrayOf<String>(smtpConf.getUsername()), emailTitleText, emailBodyText)
            }

            return false
        }

        override fun onPostExecute(result: Boolean) {

            Log.d(TAG, "EcommerceCharger onPostExecute()")

            // The toast reflects only the mail result, since the charge response plays no part in
            // it.
            if (result) {
                Toast.makeText(this@BradabexEcommerceActivity, "Your order was successfully submitted!", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this@BradabexEcommerceActivity, "Order was not successfully submitted. Please try again later.", Toast.LENGTH_LONG).show()
            }
            // The button is enabled again before finish closes the screen.
            btnPurchase!!.isEnabled = true
            finish()

        }

    }

    companion object {

        private val TAG = BradabexEcommerceActivity::class.java.simpleName
        /**
         * The key under which callers put the Serializable Product that onCreate reads.
         */
        val INTENT_EXTRA_KEY_PRODUCT = "product"
    }
}
