/*
 * Drives BradabexEcommerceActivity under Robolectric with a product whose supplier has an e-mail
 * address and with SMTP settings aimed at SmtpStandIn on a local port. setUp publishes a Config
 * and a MessageConfiguration through DataManager's live values, then builds the screen with the
 * product in its intent. One test fills the form and checks the mail that arrives, the success
 * toast and that the screen finishes; the other checks the two validation messages in turn and
 * that no mail goes out. BackendStandInRule runs around each test.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static com.bradabex.viggoandroidtvlauncher.service.DataUpdateServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.standin.SmtpStandIn;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.object.Ecommerce;
import com.bradabex.viggoandroidtvlauncher.object.GraphicsParams;
import com.bradabex.viggoandroidtvlauncher.object.Template;
import com.bradabex.viggoandroidtvlauncher.object.MessageConfiguration;
import com.bradabex.viggoandroidtvlauncher.object.MultilangString;
import com.bradabex.viggoandroidtvlauncher.object.Price;
import com.bradabex.viggoandroidtvlauncher.object.Product;
import com.bradabex.viggoandroidtvlauncher.object.SmtpSettings;
import com.bradabex.viggoandroidtvlauncher.object.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Legacy screen: an e-commerce product is ordered by mail to its supplier; without e-mail or phone it is refused. */
@RunWith(RobolectricTestRunner.class)
public class BradabexEcommerceActivityTest {

    /**
     * The rule's before runs ahead of setUp and its after follows tearDown, so the backend is up
     * for the whole test.
     */
    @Rule public BackendStandInRule backend = new BackendStandInRule();

    private SmtpStandIn smtp;
    private BradabexEcommerceActivity activity;

    @Before
    public void setUp() throws Exception {
        // Created first because its port() is written into the SMTP settings below.
        smtp = new SmtpStandIn();
        Supplier supplier = new Supplier();
        supplier.setName("Harbour Tours");
        supplier.setEmail("orders@tours.example");
        Ecommerce ecommerce = new Ecommerce();
        ecommerce.setText(new MultilangString("Order %product_name% for %product_price%"));
        ecommerce.setTosLink(new MultilangString("https://hotel.example/tos"));
        ecommerce.setEmailSubject(new MultilangString("Order: %product_name%"));
        ecommerce.setEmailContent(new MultilangString("%supplier_name%, guest %email% orders %product_name%"));
        Config config = new Config();
        // The supplier sits under key 3, the same id the product carries in setSupplierId(3); that
        // match is how the order reaches this supplier's address.
        config.setSuppliers(Collections.singletonMap(3, supplier));
        config.setEcommerce(ecommerce);
        Template template = new Template();
        template.setHeader(new GraphicsParams());
        template.setBody(new GraphicsParams());
        template.setFooter(new GraphicsParams());
        config.setTemplate(template);
        config.setDefaultGreetings(new MultilangString("Welcome"));
        DataManager.INSTANCE.getConfig().setValue(config);
        SmtpSettings settings = new SmtpSettings();
        settings.setMailHost("127.0.0.1");
        settings.setPort(String.valueOf(smtp.port()));
        settings.setUsername("launcher@hotel.example");
        settings.setPassword("x");
        settings.setSmtpAuthOn(false);
        MessageConfiguration messages = new MessageConfiguration();
        messages.setSmtpSettings(settings);
        DataManager.INSTANCE.getMessageConfiguration().setValue(messages);

        Price price = new Price();
        // Value 30f with currency "$" shows up as "$ 30" in the description checked below:
        // currency first, a space, and no decimal part.
        price.setValue(30f);
        price.setCurrency("$");
        Product product = new Product();
        product.setSku("BOAT-1");
        product.setSupplierId(3);
        product.setTitle(new MultilangString("Boat trip"));
        product.setDescription(new MultilangString("Two hours at sea"));
        product.setPrice(price);
        Application app = RuntimeEnvironment.getApplication();
        // The product travels as an intent extra under the key from the activity's Kotlin
        // companion object.
        activity = Robolectric.buildActivity(BradabexEcommerceActivity.class,
                new Intent(app, BradabexEcommerceActivity.class).putExtra(BradabexEcommerceActivity.Companion.getINTENT_EXTRA_KEY_PRODUCT(), product))
                .setup().get();
        // The form's buttons answer once the remote has been used.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
    }

    @After
    public void tearDown() throws Exception {
        smtp.stop();
    }

    @Test
    public void orderIsMailedToTheSupplier() throws Exception {
        // %product_name% and %product_price% are filled from the product; startsWith leaves room
        // for anything the screen adds after the filled text.
        assertTrue(((TextView) activity.findViewById(R.id.tvEcommerceDescription)).getText().toString().startsWith("Order Boat trip for $ 30"));
        ((EditText) activity.findViewById(R.id.etUserEmail)).setText("dana@guest.example");
        ((CheckBox) activity.findViewById(R.id.cbTos)).setChecked(true);
        // The mail goes out asynchronously, so what follows waits on it instead of checking at
        // once.
        activity.findViewById(R.id.btnPurchase).performClick();

        // await polls the condition until it holds, so a slow send only delays the test.
        await(() -> !smtp.mails.isEmpty());
        SmtpStandIn.Received mail = smtp.mails.get(0);
        assertTrue(mail.recipients.toString(), mail.recipients.contains("orders@tours.example"));
        String text = mail.data.toString();
        // The message data holds headers, a blank line, then a base64 body: indexOf("\n\n") + 2
        // skips both newlines, the MIME decoder reads the rest, and the bytes are read as UTF-8.
        String body = new String(java.util.Base64.getMimeDecoder().decode(text.substring(text.indexOf("\n\n") + 2)), "UTF-8");
        // The expected body shows %supplier_name%, %email% and %product_name% filled from the
        // supplier, the typed e-mail and the product.
        assertEquals("Harbour Tours, guest dana@guest.example orders Boat trip", body);
        // The toast can come after the mail is received, so it gets its own wait.
        await(() -> "Your order was successfully submitted!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orderWithoutContactOrTermsIsRefused() {
        // With every field empty the contact check fails first, so its message is the one shown
        // even though the terms box is also unchecked.
        activity.findViewById(R.id.btnPurchase).performClick();
        assertEquals("Please fill your email or phone number to proceed.",
                ((TextView) activity.findViewById(R.id.tvValidationMessage)).getText().toString());
        ((EditText) activity.findViewById(R.id.etUserPhone)).setText("555");
        // A phone number alone satisfies the contact check, so the next failure shown is the
        // unchecked terms box.
        activity.findViewById(R.id.btnPurchase).performClick();
        assertEquals("Please confirm the terms and conditions before proceeding.",
                ((TextView) activity.findViewById(R.id.tvValidationMessage)).getText().toString());
        // Neither refused click produced a mail at the server.
        assertTrue(smtp.mails.isEmpty());
    }
}
