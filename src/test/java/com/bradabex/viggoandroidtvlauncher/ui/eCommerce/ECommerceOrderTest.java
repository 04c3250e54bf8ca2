/*
 * Tests the shop view models against a JDK HttpServer on loopback that ShopStandIn fills with
 * routes from stubs/data/shop. The client reaches it through the NetUtils backend override
 * property and a GSON client. loadProvider waits until ECommerceViewModelImpl has loaded a
 * provider. The order test carries one product through SharedViewModelImpl into
 * BasketViewModelImpl and places the order, checking both view-model state and the request
 * ShopStandIn recorded. Prices are in cents, as 1700 later becomes 17.0 in the request.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Observer;

import com.bradabex.standin.ShopStandIn;
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.Charge;
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem;
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.OrderFooter;
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.Provider;
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderProduct;
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient;
import com.bradabex.viggoandroidtvlauncher.network.BradabexRepositoryImpl;
import com.bradabex.viggoandroidtvlauncher.usecase.CreateOrderUseCase;
import com.bradabex.viggoandroidtvlauncher.usecase.GetProvidersUseCase;
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Provider, categories and products from the shop stand-in, basket with charges, order placed. */
@RunWith(RobolectricTestRunner.class)
public class ECommerceOrderTest {

    private HttpServer server;
    private BradabexRepositoryImpl repository;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free loopback port; the property below gives the client its URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ShopStandIn.register(server, new File("stubs/data/shop"));
        server.start();
        System.setProperty(NetUtils.BACKEND_OVERRIDE_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        repository = new BradabexRepositoryImpl(
                BradabexApiClient.INSTANCE.getClient(NetUtils.RequestTipe.SIMPLE, NetUtils.ConverterTipe.GSON));
        // orders is static on ShopStandIn, so it is emptied before each test to keep earlier
        // tests' orders out of the counts.
        ShopStandIn.orders.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty(NetUtils.BACKEND_OVERRIDE_PROPERTY);
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 100 ms looper time and a 10 ms real sleep, about 5 seconds of real
        // time before timing out.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private Provider loadProvider() throws InterruptedException {
        ECommerceViewModelImpl shop = new ECommerceViewModelImpl(new GetProvidersUseCase(repository));
        shop.getProviders("42");
        // The wait ends once a category is selected; the provider is read only afterwards.
        await(() -> shop.getSelectedCategoryLiveData().getValue() != null);
        assertEquals("Breakfast", shop.getSelectedCategoryLiveData().getValue().getName());
        return shop.getProviderLiveData().getValue();
    }

    @Test
    public void orderFromProviderThroughBasket() throws Exception {
        Provider provider = loadProvider();
        assertEquals("Room Service Kitchen", provider.getName());
        assertEquals(2, provider.getCategories().size());
        // First product of the first category; 850 cents is 8.50.
        ProviderProduct omelette = provider.getCategories().get(0).getProductList().get(0);
        assertEquals(850, omelette.getPrice());
        assertEquals(2, omelette.getOptions().size());

        // Product dialog: two omelettes with a comment, added to the shared basket.
        SharedViewModelImpl shared = new SharedViewModelImpl(new CreateOrderUseCase(repository));
        AtomicInteger opened = new AtomicInteger();
        shared.getOpenBasketLiveData().observeForever(u -> opened.incrementAndGet());
        // copy keeps every field but the last two, which set the comment "no salt" and quantity 2;
        // 2 x 850 gives the 1700 total checked next.
        shared.addProductToOrder(omelette.copy(omelette.getId(), omelette.getLinePk(), omelette.getName(),
                omelette.getDescription(), omelette.getImageUrl(), omelette.getCategory(), omelette.getOptions(),
                omelette.getPrice(), omelette.getCurrency(), omelette.getServiceProvider(), "no salt", 2));
        assertEquals(Integer.valueOf(1700), shared.getTotalLiveData().getValue());
        shared.openBasket();
        // The basket opens exactly once because the order is not empty.
        assertEquals(1, opened.get());

        // Basket: 17.00 is under the 20.00 delivery threshold but not under the 10.00 one.
        BasketViewModelImpl basket = new BasketViewModelImpl(new CreateOrderUseCase(repository));
        basket.setCharges(provider.getChargeList());
        basket.setCurrency(provider.getCurrency());
        // addFooter adds the charges that apply and an OrderFooter after the products: one product
        // row, one Delivery charge and the footer make three rows.
        List<ListItem> rows = basket.addFooter(shared.getOrderLiveData().getValue());
        assertEquals(3, rows.size());
        assertEquals("Delivery", ((Charge) rows.get(1)).getTitle());
        // Footer total 2050 is the 1700 subtotal plus a 350 delivery charge.
        assertEquals(2050, ((OrderFooter) rows.get(2)).getTotal_price());
        // The basket gets the order lines before createOrder is called.
        basket.setProducts(shared.getOrderLiveData().getValue());

        basket.setPaymentOption(0);
        basket.createOrder("42", "101");
        // The loading flag going back to FALSE marks the request's end; the confirmation message
        // is awaited separately after it.
        await(() -> Boolean.FALSE.equals(basket.isConfirmOrderLoadingLiveData().getValue()));
        await(() -> basket.getDefaultMessageLiveData().getValue() != null);
        assertEquals("Your order has been confirmed", basket.getDefaultMessageLiveData().getValue());

        assertEquals(1, ShopStandIn.orders.size());
        JsonObject request = ShopStandIn.orders.values().iterator().next().getAsJsonObject("request");
        // The request carries amounts in units, not cents: 1700 becomes 17.0 and 2050 becomes
        // 20.5.
        assertEquals(17.0, request.get("total").getAsDouble(), 0.001);
        assertEquals(20.5, request.get("total_with_charges").getAsDouble(), 0.001);
        assertEquals(0, request.get("payment_option").getAsInt());
        JsonObject line = request.getAsJsonArray("lines").get(0).getAsJsonObject();
        assertEquals("Omelette", line.get("product_title").getAsString());
        assertEquals(2, line.get("quantity").getAsInt());
        assertEquals("no salt", line.get("comment").getAsString());
    }

    @Test
    public void emptyBasketIsNeitherOpenedNorOrdered() throws Exception {
        SharedViewModelImpl shared = new SharedViewModelImpl(new CreateOrderUseCase(repository));
        AtomicInteger opened = new AtomicInteger();
        Observer<Object> counter = u -> opened.incrementAndGet();
        shared.getOpenBasketLiveData().observeForever(counter);
        // openBasket on an empty order, and again after clearOrder, must never notify the
        // observer.
        shared.openBasket();
        shared.clearOrder();
        shared.openBasket();
        assertEquals(0, opened.get());

        BasketViewModelImpl basket = new BasketViewModelImpl(new CreateOrderUseCase(repository));
        basket.createOrder("42", "101");
        // One second of looper time gives any posted work a chance to run; the loading flag stays
        // null, never set, and no order reaches the server.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(basket.isConfirmOrderLoadingLiveData().getValue());
        assertTrue(ShopStandIn.orders.isEmpty());
    }

    @Test
    public void chargesApplyOnlyStrictlyBelowTheirThreshold() throws Exception {
        BasketViewModelImpl basket = new BasketViewModelImpl(new CreateOrderUseCase(repository));
        basket.setCharges(loadProvider().getChargeList());
        // With thresholds of 1000 and 2000 cents and strict comparison: 999 gets both charges,
        // 1000 and 1999 only one, and 2000 none.
        assertEquals(2, basket.checkCharges(999).size());
        assertEquals(1, basket.checkCharges(1000).size());
        assertEquals(1, basket.checkCharges(1999).size());
        assertFalse(basket.checkCharges(2000).iterator().hasNext());
    }
}
