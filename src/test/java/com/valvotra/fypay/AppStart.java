/*
 * Launches MainActivity under Robolectric through create, start and resume, as the Android host
 * does, and prints the application object and the resumed activity with its finishing flag.
 */
package com.valvotra.fypay;

import com.valvotra.StickMaster.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: the host launches MainActivity as Android does (mvn test -Dtest=AppStart). */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		System.out.println("application: " + RuntimeEnvironment.getApplication());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		System.out.println("started: " + activity + " (resumed, finishing=" + activity.isFinishing() + ")");
	}
}
