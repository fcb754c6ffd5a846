package stubs.backend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the app's tests and the Launcher (test code). The Android jar holds a few
 * classes of the old org.apache.http API (SSLSocketFactory, HttpParams...) that clash with the
 * HttpClient 4.5 the app uses for its POSTs; the sandbox would take them from the Android jar, so
 * this runner leaves org.apache.http to the ordinary class path (where httpclient/httpcore must
 * come before android-all). The backend stand-in (and Gson, which its API shows) also stays out of
 * the sandboxes, so all tests of the JVM share one running server.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubs.backend.server.")
                .doNotAcquirePackage("com.google.gson.").build();
    }
}
