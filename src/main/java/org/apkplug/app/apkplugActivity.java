package org.apkplug.app;

import android.app.Activity;

/**
 * The host proxy activity that the host manifest declares; FrameworkFactory runs the plugin class
 * registered with the StartActivity service in its place.
 */
public class apkplugActivity extends Activity {
}
