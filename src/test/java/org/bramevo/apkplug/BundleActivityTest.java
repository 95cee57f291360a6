/*
 * Installs the example plugin and runs HelloActivity as the host would. It checks that the bundle
 * becomes active, that the activity runs on the bundle's loader, Resources and theme, and that
 * plugin intents are sent to the proxy. Other intents must pass through unchanged, and classes
 * that no held bundle loaded must stay plain.
 */
package org.bramevo.apkplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import org.apkplug.app.apkplugActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import unnamed.ApkBundle;
import unnamed.FrameworkHolder;
import unnamed.PluginContext;

/** The example plugin's BundleActivity subclass, installed and run as the example host does. */
@RunWith(RobolectricTestRunner.class)
public class BundleActivityTest {

	/**
	 * The group tests also use this as their plugin target.
	 */
	static final String HELLO = "org.bramevo.example.HelloActivity";

	ApkBundle bundle;
	ActivityController<? extends Activity> controller;
	Activity activity;
	Application app;

	/**
	 * Before each test it installs the plugin again and creates a fresh HelloActivity, then keeps
	 * its controller so some tests can destroy it.
	 */
	@Before
	public void createPluginActivity() throws Exception {
		bundle = ExampleHost.install();
		controller = Robolectric.buildActivity(ExampleHost.load(bundle, HELLO)).setup();
		activity = controller.get();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void pluginActivityRunsOnItsBundle() {
		// ACTIVE shows that creating the activity started its bundle.
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertEquals("Hello from the plugin", activity.getTitle());
		assertSame(bundle.runtime().classLoader, activity.getClassLoader());
		// The theme is looked up by name in the plugin's own resources, so it checks that the base
		// context has the plugin's theme.
		assertEquals(activity.getResources().getIdentifier("HelloTheme", "style", "org.bramevo.example"),
				((ContextThemeWrapper) activity.getBaseContext()).getThemeResId());
	}

	@Test
	public void startActivityRunsThePluginClassInTheProxy() {
		activity.startActivity(new Intent().setClassName(activity, HELLO));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(apkplugActivity.class.getName(), started.getComponent().getClassName());
		// Building from the proxy intent goes through FrameworkFactory, which is expected to
		// create the held HelloActivity class.
		Activity proxied = Robolectric.buildActivity(Activity.class, started).setup().get();
		assertSame(activity.getClass(), proxied.getClass());
		assertTrue(proxied.getBaseContext() instanceof PluginContext);
	}

	@Test
	public void startActivityForResultRedirectsToTheProxy() {
		activity.startActivityForResult(new Intent().setClassName(activity, HELLO), 7);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		assertEquals(apkplugActivity.class.getName(), started.intent.getComponent().getClassName());
		// A result request keeps its request code and does not add NEW_TASK.
		assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertSame(activity.getClass(), Robolectric.buildActivity(Activity.class, started.intent).get().getClass());
	}

	@Test
	public void otherIntentsGoToTheSystemAndNoComponentIsDropped() {
		// An intent with an action is not redirected: its HELLO component and empty flags are
		// kept.
		activity.startActivity(new Intent(Intent.ACTION_VIEW).setClassName(activity, HELLO));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(HELLO, started.getComponent().getClassName());
		assertEquals(0, started.getFlags());
		activity.startActivity(new Intent().setClassName("org.other", "org.other.Main"));
		assertEquals("org.other.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Neither intent without a component shows up on the application's started list.
		activity.startActivity(new Intent());
		activity.startActivityForResult(new Intent(), 1);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void activityThatNoBundleLoadedIsPlain() throws Exception {
		// BundleActivity loaded by the test's own loader has no bundle, so it gets no
		// PluginContext and its intents pass through.
		Activity plain = Robolectric.buildActivity(BundleActivity.class).setup().get();
		assertFalse(plain.getBaseContext() instanceof PluginContext);
		plain.startActivity(new Intent().setClassName(plain, HELLO));
		assertEquals(HELLO, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Activity unbound = Robolectric.buildActivity(ExampleHost.loadWithoutBundle(HELLO)).get();
		assertFalse(unbound.getBaseContext() instanceof PluginContext);
	}

	@Test
	public void pluginWithoutActivityEntriesRuns() throws Exception {
		ApkBundle bare = ExampleHost.install();
		// With no activity entries in the package info, all three plugin classes must still run
		// and set their title.
		bare.getPackageInfo().activities = null;
		for (String name : new String[] { HELLO, "org.bramevo.example.HelloGroup", "org.bramevo.example.HelloList" })
			assertEquals("Hello from the plugin", Robolectric.buildActivity(ExampleHost.load(bare, name)).setup().get().getTitle());
	}

	@Test
	public void destroyedClassIsForgotten() {
		activity.startActivity(new Intent().setClassName(activity, HELLO));
		Intent started = shadowOf(app).getNextStartedActivity();
		// Destroying the activity clears the held class name, so the later proxy launch finds
		// nothing to substitute.
		controller.destroy();
		assertSame(Activity.class, Robolectric.buildActivity(Activity.class, started).get().getClass());
	}

	@Test(expected = BundleException.class)
	public void installRefusesWhatIsNotAnApk() throws Exception {
		FrameworkHolder.getInstance().getFramework().install(new File("pom.xml"));
	}
}
