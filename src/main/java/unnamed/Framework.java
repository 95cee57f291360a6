package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apkplug.Bundle.StartActivity;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plugin framework: installs plugin APKs as bundles, and is the service registry that
 * BundleRuntime.services names. It registers the StartActivity service itself.
 */
public class Framework {

	/**
	 * Insertion order is install order, which nextActivity searches in.
	 */
	final Map<String, ApkBundle> bundles = new LinkedHashMap<>();
	private final Map<String, Object> services = new HashMap<>();
	/**
	 * Ids start at 1. nextId++ runs before toURL, so an install that fails there still uses up an
	 * id.
	 */
	private long nextId = 1;

	Framework() {
		// The StartActivity service exists from construction, so its reference is never null.
		services.put(StartActivity.class.getName(), new ActivityRegistrar());
	}

	/** Installs a plugin APK; its package name is the bundle's symbolic name. */
	public ApkBundle install(File apk) throws BundleException {
		// An unparseable file gives a null PackageInfo; for example, pom.xml in the tests.
		PackageInfo info = AppContextHolder.forContext(null).getPackageManager()
				.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
		if (info == null)
			throw new BundleException("not a plugin APK: " + apk);
		try {
			ApkBundle bundle = new ApkBundle(nextId++, apk.toURI().toURL(), info);
			// Installing the same package name again replaces the earlier entry.
			bundles.put(BundleRuntime.bundleKey(info.packageName), bundle);
			return bundle;
		} catch (MalformedURLException e) {
			throw new BundleException("not a plugin APK: " + apk, e);
		}
	}

	public ApkBundle getBundle(String key) {
		return bundles.get(key);
	}

	/** Null when no service is registered under the name. */
	public ServiceReference getServiceReference(String name) {
		// A new Reference on each call; references are told apart by name only.
		return services.containsKey(name) ? new Reference(name) : null;
	}

	public Object getService(ServiceReference ref) {
		// ref must be a Reference from this framework; any other type throws ClassCastException.
		return services.get(((Reference) ref).name);
	}

	/** Services here are not counted per user, so there is nothing to release. */
	public void ungetService(ServiceReference ref) {
	}

	private static class Reference implements ServiceReference {
		final String name;

		Reference(String name) {
			this.name = name;
		}

		public Object getProperty(String key) {
			// objectClass holds the single name the service is registered under.
			return "objectClass".equals(key) ? new String[] { name } : null;
		}

		public String[] getPropertyKeys() {
			return new String[] { "objectClass" };
		}

		/** The framework registers its services itself, not through a bundle. */
		public Bundle getBundle() {
			return null;
		}

		public Bundle[] getUsingBundles() {
			// Users are not tracked, so there is no list to give.
			return null;
		}

		/** Bundles load the framework's classes through their parent loader, so they share its packages. */
		public boolean isAssignableTo(Bundle bundle, String className) {
			return true;
		}

		public int compareTo(Object other) {
			// other must also be a Reference; names are compared as strings.
			return name.compareTo(((Reference) other).name);
		}
	}
}
