/*
 * Checks the query string ReportIntentService sends for one report. A JDK HttpServer on a free
 * loopback port puts each module-report query into a queue and answers 200 with no body. The
 * bradabex.backend system property points the service at it; after each test the property is
 * cleared and the server stopped. The test runs onHandleIntent through a small subclass and waits
 * on the queue for the request.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** ReportIntentService sends a module report GET to the backend; a missing status is reported as ERROR. */
@RunWith(RobolectricTestRunner.class)
public class ReportIntentServiceTest {

    private HttpServer server;
    /**
     * Capacity four: add throws IllegalStateException if more than four queries arrive before they
     * are polled.
     */
    private final BlockingQueue<String> queries = new ArrayBlockingQueue<>(4);

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the OS pick a free port, read back below to build the property's URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/2.0/stb/module-report/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            // Length -1 sends no response body, so the exchange can be closed straight away.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("bradabex.backend", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopBackend() {
        System.clearProperty("bradabex.backend");
        server.stop(0);
    }

    /** Runs onHandleIntent the way the IntentService would for one start. */
    private static class Reporter extends ReportIntentService {
        /**
         * onHandleIntent is protected, so this same-package subclass exposes it; the call runs on
         * the test thread rather than on an IntentService worker.
         */
        void handle(Intent intent) {
            onHandleIntent(intent);
        }
    }

    @Test
    public void reportWithoutStatus_isSentAsErrorWithReporterAndData() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportIntentService.class)
                .putExtra(ReportIntentService.EXTRA_KEY_REPORTER, 2)
                .putExtra(ReportIntentService.EXTRA_KEY_DATA, "screens.json unreadable");
        ServiceController<Reporter> controller = Robolectric.buildService(Reporter.class, intent).create();
        controller.get().handle(intent);

        // Waits up to ten seconds; poll returns null on timeout, which the next assertion reports.
        String query = queries.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report reached the backend", query);
        assertTrue(query, query.contains("reporter=2"));
        assertTrue(query, query.contains("ReportStatus=ERROR"));
        // Only the first word of the data is matched, so the check holds however the space in the
        // data is encoded.
        assertTrue(query, query.contains("ReportRawData=screens.json"));
    }
}
