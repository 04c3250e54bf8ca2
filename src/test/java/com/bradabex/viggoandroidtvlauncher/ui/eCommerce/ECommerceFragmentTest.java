/*
 * Hosts ECommerceFragment in a bare FragmentActivity with the Bid and Rid preferences stored, then
 * waits on its views for the backend's provider name and products, polling with the await shared
 * from DataUpdateServiceTest. It checks two categories, Breakfast shown as the current one, and
 * two products. It then lays out the product list and clicks the first row, expecting a
 * ProductDialog child fragment.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce;

import static com.bradabex.viggoandroidtvlauncher.service.DataUpdateServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The shop tile's fragment shows the hotel's provider, its categories and products; a product opens its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ECommerceFragmentTest {

    @Rule public BackendStandInRule backend = new BackendStandInRule();

    @Test
    public void shopShowsProviderAndOpensProduct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.INSTANCE.setKeyBid(app, "42");
        Preferences.INSTANCE.setKeyRid(app, "101");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ECommerceFragment shop = new ECommerceFragment();
        // commitNow attaches the fragment and creates its view before returning, so requireView
        // works on the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();

        TextView provider = shop.requireView().findViewById(R.id.tv_provider_name);
        await(() -> "Room Service Kitchen".contentEquals(provider.getText()));
        RecyclerView categories = shop.requireView().findViewById(R.id.rv_e_commerce_categories);
        RecyclerView products = shop.requireView().findViewById(R.id.rv_e_commerce_products);
        // The product list is awaited as well as the provider name, since the counts below are
        // read right after.
        await(() -> products.getAdapter().getItemCount() > 0);
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals("Breakfast", ((TextView) shop.requireView().findViewById(R.id.tv_e_commerce_category)).getText().toString());
        assertEquals(2, products.getAdapter().getItemCount());

        // Robolectric runs no layout pass on its own; measuring and laying out at 800x600 creates
        // the view holders, without which findViewHolderForAdapterPosition returns null.
        products.measure(0, 0);
        products.layout(0, 0, 800, 600);
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lets the click's fragment transaction run before the dialog is looked up by tag.
        ShadowLooper.idleMainLooper();
        assertNotNull(shop.getChildFragmentManager().findFragmentByTag("ProductDialog"));
    }
}
