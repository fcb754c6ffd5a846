package stubs.backend;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric runner for the app's tests and the Launcher (test code). The Android jar holds a few
 * classes of the old org.apache.http API (SSLSocketFactory, HttpParams...) that clash with the
 * HttpClient 4.5 the app uses for its POSTs; the sandbox would take them from the Android jar, so
 * this runner leaves org.apache.http to the ordinary class path (where httpclient/httpcore must
 * come before android-all). The backend stand-in (and Gson, which its API shows) also stays out of
 * the sandboxes, so all tests of the JVM share one running server. Tab screens get the real
 * TabHost through the shadows below (named in robolectric.properties): Robolectric's own shadow
 * only records the tabs (no indicators, no content activities).
 */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        // A device's resolver keeps no failure of a lookup that the app broke off (an AsyncTask
        // cancelled with interrupt); the JVM's would answer "unknown host" for 10 s after it.
        java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Runs TabActivity's own getTabHost (the content view's TabHost). */
    @Implements(android.app.TabActivity.class)
    public static class RealTabActivity extends org.robolectric.shadows.ShadowActivityGroup {
    }

    /** Runs TabHost's own code. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Runs TabHost.TabSpec's own code. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Starts a tab's activity as a child of the tab activity (the host's ActivityThread cannot
     * launch embedded activities).
     */
    @Implements(LocalActivityManager.class)
    public static class TabContent {
        @RealObject
        private LocalActivityManager manager;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            Activity parent = ReflectionHelpers.getField(manager, "mParent");
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
            return c.create().start().postCreate(null).resume().get().getWindow();
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubs.backend.server.")
                .doNotAcquirePackage("com.google.gson.").build();
    }
}
