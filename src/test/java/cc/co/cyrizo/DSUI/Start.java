/*
 * Prints each of the six spinners with its label, as show() renders it, and whether Apply is on,
 * for a device tree copied as it stands from stubs/device. It reuses DaemonControllerTest's
 * helpers. It calls device() with no values, so the settings files keep their copied contents.
 */
package cc.co.cyrizo.DSUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, left out of the plain test run: opens DaemonController through Robolectric on a fresh
 * copy of stubs/device and prints what the screen shows. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		DaemonControllerTest.device();
		DaemonController activity = DaemonControllerTest.open();
		String[] labels = {"Wake min", "Wake max", "Wake governor", "Sleep min", "Sleep max", "Sleep governor"};
		int[] spinners = {R.id.spinWakeMin, R.id.spinWakeMax, R.id.spinWakeGov,
				R.id.spinSleepMin, R.id.spinSleepMax, R.id.spinSleepGov};
		// labels and spinners are paired by index, in the same order as SETTINGS.
		for (int i = 0; i < spinners.length; i++) {
			System.out.println(labels[i] + ": " + DaemonControllerTest.show(activity, spinners[i]));
		}
		System.out.println("Apply: " + (DaemonControllerTest.applyOn(activity) ? "on" : "off"));
	}
}
