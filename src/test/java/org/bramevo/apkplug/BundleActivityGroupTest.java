/*
 * Runs the example plugin's group and expandable list activities. It checks that they register and
 * remove their lifecycle callbacks, run on their bundle's loader, title and theme, and send plugin
 * intents to the proxy. Classes that no held bundle loaded must stay plain.
 */
package org.bramevo.apkplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.apkplug.app.apkplugActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import unnamed.ActivityCallbacks;
import unnamed.ApkBundle;
import unnamed.PluginContext;

/** The example plugin's BundleActivityGroup and BundleExpandableListActivity subclasses. */
@RunWith(RobolectricTestRunner.class)
public class BundleActivityGroupTest {

	Application app = RuntimeEnvironment.getApplication();

	long callbacks() {
		// Reads the Application's private callback list and counts only ActivityCallbacks, so
		// callbacks that others register are not counted.
		List<?> all = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
		return all.stream().filter(c -> c instanceof ActivityCallbacks).count();
	}

	@Test
	public void groupIsRegisteredBoundAndThemed() throws Exception {
		ApkBundle bundle = ExampleHost.install();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(ExampleHost.load(bundle, "org.bramevo.example.HelloGroup"));
		// The count is one straight after buildActivity, before setup, so the group registers when
		// it is constructed.
		assertEquals(1, callbacks());
		Activity group = controller.setup().get();
		assertSame(bundle.runtime().classLoader, group.getClassLoader());
		assertEquals("Hello from the plugin", group.getTitle());
		assertEquals(group.getResources().getIdentifier("PluginTheme", "style", "org.bramevo.example"), group.getThemeResId());
		// Destroying an unrelated activity must leave the group's callback in place.
		Robolectric.buildActivity(Activity.class).setup().destroy();
		assertEquals(1, callbacks());
		controller.destroy();
		// Destroying the group itself removes its callback.
		assertEquals(0, callbacks());
	}

	@Test
	public void expandableListReplacesTheCallersFlags() throws Exception {
		Activity list = Robolectric.buildActivity(ExampleHost.load(ExampleHost.install(), "org.bramevo.example.HelloList")).setup().get();
		list.startActivity(new Intent().setClassName(list, BundleActivityTest.HELLO).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(apkplugActivity.class.getName(), started.getComponent().getClassName());
		// The flags must be exactly NEW_TASK: the CLEAR_TOP that the caller added is gone.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
	}

	@Test
	public void groupAndListWithoutABundleArePlain() throws Exception {
		ExampleHost.install();
		assertFalse(Robolectric.buildActivity(BundleActivityGroup.class).setup().get().getBaseContext() instanceof PluginContext);
		// These loaders name org.bramevo.missing, a bundle the framework never installed.
		for (String name : new String[] { "org.bramevo.example.HelloGroup", "org.bramevo.example.HelloList" })
			assertFalse(Robolectric.buildActivity(ExampleHost.loadWithoutBundle(name)).get().getBaseContext() instanceof PluginContext);
	}

	@Test
	public void groupAndListStartForResultInTheCallersTask() throws Exception {
		ApkBundle bundle = ExampleHost.install();
		for (String name : new String[] { "org.bramevo.example.HelloGroup", "org.bramevo.example.HelloList" }) {
			Activity activity = Robolectric.buildActivity(ExampleHost.load(bundle, name)).setup().get();
			activity.startActivityForResult(new Intent().setClassName(activity, BundleActivityTest.HELLO).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 3);
			Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(apkplugActivity.class.getName(), started.getComponent().getClassName());
			// When a result is requested, NEW_TASK must be absent so the result can return to the
			// caller.
			assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}
}
