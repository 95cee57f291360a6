package org.bramevo.apkplug;

import android.app.Activity;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.ApkBundle;
import unnamed.AppContextHolder;
import unnamed.BundleClassLoader;
import unnamed.BundleInfo;
import unnamed.FrameworkHolder;
import unnamed.PluginClassLoader;

/**
 * The example host, run under Robolectric as the Android host by `mvn -q test -Dtest=ExampleHost`:
 * it hands the framework the Application, installs the example plugin APK that the build makes, and
 * creates the plugin's BundleActivity subclass, loaded through its bundle's class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	/**
	 * Relative to the working directory; the build must have made the APK before the tests run.
	 */
	static final String PLUGIN_APK = "target/plugin.apk";

	/** Hands the framework the Application and installs the example plugin. */
	static ApkBundle install() throws Exception {
		// This must precede install, which reads the PackageManager through the held context.
		AppContextHolder.forContext(RuntimeEnvironment.getApplication());
		return FrameworkHolder.getInstance().getFramework().install(new File(PLUGIN_APK));
	}

	/** A plugin activity class, loaded through its bundle. */
	static Class<? extends Activity> load(ApkBundle bundle, String className) throws ClassNotFoundException {
		// Loaded by the bundle's loader, so ActivityCallbacks can find the bundle from the class.
		return bundle.runtime().classLoader.loadClass(className).asSubclass(Activity.class);
	}

	/** A plugin activity class whose loader names a bundle that the framework does not hold. */
	static Class<? extends Activity> loadWithoutBundle(String className) throws Exception {
		// The same APK under a bundle name the framework does not hold, so no bundle is found for
		// it.
		ClassLoader loader = new PluginClassLoader(new File(PLUGIN_APK).toURI().toURL(),
				new BundleClassLoader(new BundleInfo("org.bramevo.missing"), ExampleHost.class.getClassLoader()));
		return loader.loadClass(className).asSubclass(Activity.class);
	}

	@Test
	public void run() throws Exception {
		ApkBundle bundle = install();
		// setup creates the activity, and creating it starts the bundle.
		Activity activity = Robolectric.buildActivity(load(bundle, "org.bramevo.example.HelloActivity")).setup().get();
		System.out.println("bundle " + bundle.getPackageInfo().packageName + ": "
				+ (bundle.getState() == Bundle.ACTIVE ? "ACTIVE" : "state " + bundle.getState()));
		System.out.println("activity " + activity.getClass().getName() + ", loaded by " + activity.getClass().getClassLoader());
		System.out.println("it shows: " + activity.getTitle());
		System.out.println("its theme: " + activity.getResources().getResourceName(
				((ContextThemeWrapper) activity.getBaseContext()).getThemeResId()));
	}
}
