package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.apkplug.Bundle.StartActivity;
import org.apkplug.app.apkplugActivity;

/**
 * The StartActivity service that the framework registers: it holds the plugin class that the next
 * apkplugActivity runs.
 */
public class ActivityRegistrar implements StartActivity {

	/**
	 * One class at a time: a second AddActivity before the proxy is created replaces the first.
	 */
	private String className;

	/** Registers an activity group's callbacks with the host Application, before it has a context. */
	public static void register(String name, Application app, Activity activity, ActivityCallbacks callbacks) {
		app.registerActivityLifecycleCallbacks(callbacks);
	}

	@Override
	public void AddActivity(Framework services, String className) {
		this.className = className;
	}

	@Override
	public void StartActivity(Framework services, Intent intent) {
		// The intent must name a component; without one this throws.
		AddActivity(services, intent.getComponent().getClassName());
		Context app = AppContextHolder.forContext(null).getBaseContext();
		// The caller's intent object is retargeted in place. Its extras and flags go to the proxy
		// with it.
		intent.setClassName(app, apkplugActivity.class.getName());
		app.startActivity(intent);
	}

	@Override
	public void DestroyActivity(Framework services, Class<?> activityClass) {
		// Only the held class is cleared; destroying another class keeps the pending one.
		if (activityClass.getName().equals(className))
			className = null;
	}

	/** The class held for the next apkplugActivity, loaded through the bundle that holds it; else null. */
	public Class<?> nextActivity(Framework services) {
		// Bundles are tried in install order, and the first loader that finds the name wins.
		// Loaders ask their parents first, so a host class is found through the first bundle.
		if (className != null)
			for (ApkBundle bundle : services.bundles.values())
				try {
					return bundle.runtime().classLoader.loadClass(className);
				} catch (ClassNotFoundException e) {
					// not in this bundle
				}
		return null;
	}
}
