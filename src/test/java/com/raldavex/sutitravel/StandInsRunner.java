package com.raldavex.sutitravel;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the server stand-ins of stubs/ running beside the app: one set per JVM, whose
 * classes every sandbox shares, so a test reads the same state (OTP outbox, payment decision) as
 * the server.
 */
public class StandInsRunner extends RobolectricTestRunner {

    public StandInsRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        stubs.StandIns.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.")
                .build();
    }
}
