/*
 * Builds the weather worker by hand, with parameters whose executors run every task on the calling
 * thread, and calls doWork directly. It checks that a weather XML without CDATA sections is
 * written under the preferences' base directory. It also checks that DataManager then holds a
 * weather value.
 */
package com.bradabex.viggoandroidtvlauncher.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;

/** The weather worker fetches the weather from the backend and keeps it as googleweather.xml. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateWorkerTest {

    @Rule public BackendStandInRule backend = new BackendStandInRule();

    private static WeatherUpdateWorker worker(Context context) {
        // This direct executor runs each task at once on the calling thread, so work handed to
        // these executors finishes before doWork returns.
        Executor direct = Runnable::run;
        // Data.EMPTY and an empty tag list give the worker no input, and the run attempt count
        // starts at 0.
        return new WeatherUpdateWorker(context, new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, direct,
                new WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), null, null));
    }

    @Test
    public void weatherUpdate_writesGoogleWeatherXml() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File weather = new File(Preferences.INSTANCE.getKeyBaseDir(context) + "xmls/googleweather.xml");
        // Removing any earlier copy makes the exists check below prove that this run wrote the
        // file.
        weather.delete();

        assertEquals(ListenableWorker.Result.success(), worker(context).doWork());

        assertTrue(weather.exists());
        String saved = new String(Files.readAllBytes(weather.toPath()), "UTF-8");
        assertFalse(saved.contains("<![CDATA["));
        // Runs the main looper's queued tasks first, so anything posted there has run before the
        // weather value is read.
        ShadowLooper.idleMainLooper();
        assertNotNull(DataManager.INSTANCE.getWeather().getValue());
    }
}
