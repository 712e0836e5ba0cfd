/*
 * Part of the Unity stand-in's host: runs a class in Robolectric against one app's own manifest and
 * resource package, with the stand-in server up. The app is -Dapp (game or tracer), else the
 * tracer sample for classes of its package and the game for the others.
 */
package standin;

import java.util.Properties;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class UnityRunner extends RobolectricTestRunner {

    public UnityRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StandInServer.start(System.getProperty("hackApps", "com.hack.memory").split(","));
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        String app = System.getProperty("app",
                getTestClass().getName().startsWith("com.igaworks.AdPOPcornTracer.") ? "tracer" : "game");
        Properties properties = new Properties();
        properties.setProperty("android_merged_manifest", "src/main/" + app + "/AndroidManifest.xml");
        properties.setProperty("android_resource_apk", "target/apps/" + app + ".ap_");
        return properties;
    }

    /** The server's classes stay outside the sandbox, so that tests see the server that runs. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin").build();
    }
}
