package com.bradabex.standin;

import org.junit.rules.ExternalResource;

/**
 * Runs the backend stand-in for a test, the way AppLauncher does for the program: a free port,
 * bradabex.backend pointing at it, stopped afterwards.
 */
public class BackendStandInRule extends ExternalResource {
    public BackendStandIn backend;

    @Override
    protected void before() throws Throwable {
        backend = BackendStandIn.startForLauncher();
    }

    @Override
    protected void after() {
        backend.stop();
    }
}
