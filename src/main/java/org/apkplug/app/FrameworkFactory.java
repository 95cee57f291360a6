/*
 * Creates activities for the host. When an intent names the apkplugActivity proxy, it asks the
 * framework's StartActivity service which plugin class is held and creates that class in the
 * proxy's place. Any other request, or a proxy request with no class held, goes to the platform's
 * default factory. The service has to have recorded a class before the proxy starts.
 */
package org.apkplug.app;

import android.app.Activity;
import android.app.AppComponentFactory;
import android.app.Application;
import android.content.Intent;

import org.apkplug.Bundle.StartActivity;
import org.osgi.framework.ServiceReference;

import unnamed.ActivityRegistrar;
import unnamed.AppContextHolder;
import unnamed.Framework;
import unnamed.FrameworkHolder;

/**
 * The host manifest's appComponentFactory: creating apkplugActivity creates the plugin class that
 * the StartActivity service holds, loaded through its bundle.
 */
public class FrameworkFactory extends AppComponentFactory {

	/** The host Application that AppContextHolder holds. */
	public static Application getHostApplication(int which) {
		// Needs AppContextHolder to have been given a context first; until then the holder is
		// null.
		return (Application) AppContextHolder.forContext(null).getBaseContext();
	}

	@Override
	public Activity instantiateActivity(ClassLoader cl, String className, Intent intent)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// The intent's component is checked, not the className argument, so only proxy launches
		// are redirected.
		if (intent != null && intent.getComponent() != null
				&& apkplugActivity.class.getName().equals(intent.getComponent().getClassName())) {
			Framework framework = FrameworkHolder.getInstance().getFramework();
			ServiceReference ref = framework.getServiceReference(StartActivity.class.getName());
			// nextActivity loads the held name through each installed bundle's loader in turn and
			// returns null if none finds it.
			Class<?> target = ((ActivityRegistrar) framework.getService(ref)).nextActivity(framework);
			framework.ungetService(ref);
			if (target != null)
				return (Activity) target.newInstance();
		}
		// The default factory is used when no plugin class is held or none can be loaded.
		return super.instantiateActivity(cl, className, intent);
	}
}
