package unnamed;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a plugin's classes from its APK.
 */
public class PluginClassLoader extends URLClassLoader {

	public PluginClassLoader(URL apk, BundleClassLoader parent) {
		// The APK is the only URL, and lookups go to the parent first.
		super(new URL[] { apk }, parent);
	}
}
