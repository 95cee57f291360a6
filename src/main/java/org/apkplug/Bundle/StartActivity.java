package org.apkplug.Bundle;

import android.content.Intent;

import unnamed.Framework;

/**
 * The service through which plugin activities start other plugin activities in the host package;
 * services is the framework that holds it.
 */
public interface StartActivity {

	/** Starts the intent's class through the host proxy activity. */
	void StartActivity(Framework services, Intent intent);

	/** Records the class that the next host proxy activity runs. */
	void AddActivity(Framework services, String className);

	/** Forgets a class whose activity is destroyed. */
	void DestroyActivity(Framework services, Class<?> activityClass);
}
