/*
 * Starts StandInServer when the runner is built, before any test method gets its sandbox. It then
 * has each sandbox's class loader leave the standin classes to the parent loader, so every sandbox
 * reaches the same static server and ledger.
 */
package harness;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandInServer;

/**
 * Robolectric runner for the app's tests and the console: starts the stand-in server once per JVM,
 * before Robolectric creates the Application, and keeps the stand-in server's package (standin.*:
 * the server and the stores' StoreLedger) outside the Robolectric sandbox, so the server, the store
 * stand-ins and every sandbox share one server and one ledger. Values passed between them are plain
 * Java types (String, Map, List, StoreLedger.Purchase), never org.json objects.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StandInServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.")
                .build();
    }
}
