/*
 * Robolectric tests of what TViiiiApplication.onCreate sets up. Most tests use the application
 * Robolectric hosts by default. One test uses RegisteredBoxApplication, which stores a
 * registration id before the normal start. The checks cover: Koin resolving two view models, the
 * unique work names scheduled, the Wi-Fi MAC and base directory saved to Preferences, the services
 * started, a daily EPG alarm, and restricted services when no config exists. Whether the server
 * sync started is read from the private field leanClientJob.
 */
package com.bradabex.viggoandroidtvlauncher.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.bradabex.viggoandroidtvlauncher.analytics.GoogleHeartbeatService;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.service.ScreenOnService;
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.ContextFunctionsKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The application's start wires DI, schedules the background work, stores device facts and starts its services. */
@RunWith(RobolectricTestRunner.class)
public class TViiiiApplicationTest {

    /** The application on a box that registered before this start. */
    public static class RegisteredBoxApplication extends TViiiiApplication {
        @Override
        public void onCreate() {
            // WorkManager has no instance under Robolectric, so one with a single-thread executor
            // is installed before super.onCreate schedules work.
            WorkManagerImpl.setDelegate(new WorkManagerImpl(this, new Configuration.Builder().build(),
                    new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), true));
            // The registration id is stored before super.onCreate, so the start already treats the
            // box as registered.
            Preferences.INSTANCE.setKeyRegid(this, "ABCD-1234");
            super.onCreate();
        }

        @Override
        public void onTerminate() {
            // Koin is stopped before the application ends, so the next test's application can
            // start its own.
            ContextFunctionsKt.stopKoin();
            super.onTerminate();
        }
    }

    private static Object syncJob(TViiiiApplication app) throws Exception {
        // Reads the private field by reflection. Renaming it makes getDeclaredField throw
        // NoSuchFieldException. A null value means the sync job was never started.
        Field job = TViiiiApplication.class.getDeclaredField("leanClientJob");
        job.setAccessible(true);
        return job.get(app);
    }

    @Test
    public void startWiresDiSchedulesWorkStoresDeviceFactsAndStartsServices() throws Exception {
        TViiiiApplication app = (TViiiiApplication) RuntimeEnvironment.getApplication();
        // Resolving through Koin's global context only works once the application's start has run
        // Koin.
        assertNotNull(KoinJavaComponent.get(MainViewModel.class));
        assertNotNull(KoinJavaComponent.get(com.bradabex.viggoandroidtvlauncher.ui.eCommerce.ECommerceViewModel.class));

        WorkManager workManager = WorkManager.getInstance(app);
        // The unique work names must each have at least one entry; get() blocks until WorkManager
        // answers.
        assertFalse(workManager.getWorkInfosForUniqueWork("Weather Worker").get().isEmpty());
        assertFalse(workManager.getWorkInfosForUniqueWork("EPG Worker").get().isEmpty());

        // No wlan0 here: the placeholder MAC is stored.
        assertEquals("02:00:00:00:00:00", Preferences.INSTANCE.getKeyWifiMac(app));
        // The base directory is the external storage directory followed by "/int_bradabex/".
        assertEquals(Environment.getExternalStorageDirectory() + "/int_bradabex/", Preferences.INSTANCE.getKeyBaseDir(app));

        List<String> services = new ArrayList<>();
        // Each call takes one started service from the shadow's queue, until it returns null.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) services.add(i.getComponent().getClassName());
        assertTrue(services.contains(ScreenOnService.class.getName()));
        assertTrue(services.contains(GoogleHeartbeatService.class.getName()));

        // Unregistered: no server sync.
        assertNull(syncJob(app));
    }

    @Test
    @Config(application = RegisteredBoxApplication.class)
    public void registeredBoxStartsTheServerSync() throws Exception {
        // With a registration id stored, the start sets the sync job, so the field is non-null.
        assertNotNull(syncJob((TViiiiApplication) RuntimeEnvironment.getApplication()));
    }

    @Test
    public void epgCleanerAlarmRepeatsDaily() {
        TViiiiApplication app = (TViiiiApplication) RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is matched by identity with the application's alarmIntentEpg. If no alarm
        // matches, get() throws NoSuchElementException.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> a.operation == app.alarmIntentEpg).findFirst().get();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void restrictedServicesWithoutConfigHoldTheStaticTags() {
        TViiiiApplication app = (TViiiiApplication) RuntimeEnvironment.getApplication();
        // With the config cleared, exactly 2 restricted services remain: the fixed tags.
        DataManager.INSTANCE.getConfig().setValue(null);
        assertEquals(2, app.getRestrictedServices().size());
    }
}
