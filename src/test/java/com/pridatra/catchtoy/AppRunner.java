package com.pridatra.catchtoy;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

import server.StandInServer;

/**
 * Runs the app in Robolectric against the game server's stand-in: the server starts once, before any
 * app class loads, so AppConfig's setting points at it; its package is shared with the sandbox.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StandInServer.start();
        } catch (IOException e) {
            // A server that cannot start fails the whole class here rather than each test one by
            // one.
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without doNotAcquirePackage the sandbox would load its own copy of the server classes,
        // and their statics (the running server, its users) would differ from the ones the runner
        // started.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server").build();
    }
}
