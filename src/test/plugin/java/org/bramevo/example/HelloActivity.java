package org.bramevo.example;

import android.os.Bundle;

import org.bramevo.apkplug.BundleActivity;

/**
 * The example plugin's BundleActivity: shows the plugin's string as its title.
 */
public class HelloActivity extends BundleActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved through the plugin's Resources; the tests expect "Hello from the plugin".
		setTitle(R.string.hello);
	}
}
