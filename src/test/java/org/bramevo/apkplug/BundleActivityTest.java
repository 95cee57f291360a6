package org.bramevo.apkplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.ApkBundle;
import unnamed.AppContextHolder;
import unnamed.FrameworkHolder;

@RunWith(RobolectricTestRunner.class)
public class BundleActivityTest {

	ApkBundle bundle;

	@Before
	public void install() throws Exception {
		AppContextHolder.forContext(RuntimeEnvironment.getApplication());
		bundle = FrameworkHolder.getInstance().getFramework().install(new File("target/plugin.apk"));
	}

	@Test
	public void pluginActivityRunsOnItsBundle() throws Exception {
		Class<? extends Activity> c = bundle.runtime().classLoader.loadClass("org.bramevo.example.HelloActivity").asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c).setup().get();
		assertEquals(Bundle.ACTIVE, bundle.getState());
		Resources res = a.getResources();
		assertEquals("Hello from the plugin", a.getTitle());
		assertEquals(res.getIdentifier("HelloTheme", "style", "org.bramevo.example"), ((ContextThemeWrapper) a.getBaseContext()).getThemeResId());
		assertSame(bundle.runtime().classLoader, a.getClassLoader());
	}
}
