/*
 * Checks that the manager reads services.json from assets on a background thread and publishes the
 * parsed result to its LiveData only once the main looper runs. The test writes a zip holding
 * assets/services.json and loads it into a fresh AssetManager by reflection. It wraps the
 * application in a context whose getAssets records the calling thread. It then polls, idling the
 * paused main looper every 20 ms until the LiveData holds a value or ten seconds pass. Finally it
 * checks the parsed fields and that the reading thread was not the main looper's thread.
 */
package com.bradabex.viggoandroidtvlauncher.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;

import com.bradabex.viggoandroidtvlauncher.model.nagra_epg.NagraEpg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** EpgNagraManager reads services.json in doAsync (off the main thread) and hands it over in uiThread. */
@RunWith(RobolectricTestRunner.class)
public class EpgNagraManagerTest {

    /** Serves assets from a zip holding assets/services.json and records the thread that asks for them. */
    static class AssetContext extends ContextWrapper {
        final AssetManager assets;
        /**
         * Volatile because the background reader writes it while the test thread reads it in the
         * polling loop.
         */
        volatile Thread assetsThread;

        AssetContext(Context base, AssetManager assets) {
            super(base);
            this.assets = assets;
        }

        @Override
        public AssetManager getAssets() {
            // Records whichever thread asks for assets, so the test can later compare it with the
            // main looper's thread.
            assetsThread = Thread.currentThread();
            return assets;
        }
    }

    @Test
    public void parsesServicesJsonOffTheMainThreadAndPublishesOnIt() throws Exception {
        File zip = File.createTempFile("nagra-assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits under "assets/" because addAssetPath treats the zip like an APK,
            // whose assets live in that folder.
            out.putNextEntry(new ZipEntry("assets/services.json"));
            out.write("{\"services\":[],\"total_records\":42,\"version\":\"3.1\"}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        // addAssetPath is not public API, so it is looked up and invoked by reflection.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getAbsolutePath());
        AssetContext context = new AssetContext(RuntimeEnvironment.getApplication(), assets);

        EpgNagraManager manager = new EpgNagraManager(context);

        // The main looper is paused: nothing reaches the LiveData until it runs its queue.
        long deadline = System.currentTimeMillis() + 10_000;
        NagraEpg epg = null;
        while (epg == null && System.currentTimeMillis() < deadline) {
            // Until some thread has asked for assets nothing can have been parsed, so the LiveData
            // must still be empty. Once reading has started the check is skipped, because the
            // value may arrive at any moment.
            if (context.assetsThread == null) assertNull(manager.getNagraChannalList().getValue());
            Thread.sleep(20);
            // Runs the tasks queued on the paused main looper; the value only reaches the LiveData
            // here.
            shadowOf(Looper.getMainLooper()).idle();
            epg = manager.getNagraChannalList().getValue();
        }

        assertNotNull("uiThread never delivered the parsed file", epg);
        assertEquals(42, epg.getTotal_records());
        assertEquals("3.1", epg.getVersion());
        assertEquals(0, epg.getServices().size());
        assertNotNull(context.assetsThread);
        // Reference comparison: it fails if getAssets was called from the main looper's own
        // thread.
        assertNotSame("the asset was read on the main thread", Looper.getMainLooper().getThread(), context.assetsThread);
    }
}
