/*
 * Exercises DaemonController under Robolectric against a directory tree named by the DSUI_DEVICE
 * environment variable. Each test lays out that tree with device() and opens the activity with
 * open(). It then drives the spinners with pick() and checks the screen with show() and the files
 * with read(). The six SETTINGS names are files under OC. The CPU folder holds the available
 * frequencies and governors and the live scaling values. The main looper is idled after opening
 * and after each pick so that posted work runs before any assertion.
 */
package cc.co.cyrizo.DSUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs DaemonController on the stand-in phone of stubs/, in the folder that DSUI_DEVICE names. */
@RunWith(RobolectricTestRunner.class)
public class DaemonControllerTest {
	/**
	 * If DSUI_DEVICE is unset, getenv returns null and Paths.get throws, so class initialisation
	 * fails.
	 */
	static final Path DEVICE = Paths.get(System.getenv("DSUI_DEVICE"));
	static final Path OC = DEVICE.resolve("system/etc/virtuous_oc");
	static final Path CPU = DEVICE.resolve("sys/devices/system/cpu/cpu0/cpufreq");
	/**
	 * The order matters: device() writes values[i] to SETTINGS[i], and the apply test compares
	 * expected[i] by the same index.
	 */
	static final String[] SETTINGS = {"wake_min_freq", "wake_max_freq", "wake_governor",
			"sleep_min_freq", "sleep_max_freq", "sleep_governor"};

	/** Lays a fresh copy of stubs/device; given values, writes the six settings too. */
	static void device(String... values) throws Exception {
		// Runs through sh so that $DSUI_DEVICE expands from the environment. It removes the old
		// tree first so that no file from an earlier test survives, and waits so that the copy is
		// complete before the writes below.
		new ProcessBuilder("sh", "-c", "rm -rf \"$DSUI_DEVICE\" && cp -r stubs/device \"$DSUI_DEVICE\"")
				.inheritIO().start().waitFor();
		// With no values, the copied files are left untouched; Start relies on this.
		if (values.length == 0) return;
		// Five frequencies and three governors, separated by spaces, give the spinner item counts
		// the tests expect.
		Files.writeString(CPU.resolve("scaling_available_frequencies"), "115200 230400 384000 768000 1152000 \n");
		Files.writeString(CPU.resolve("scaling_available_governors"), "ondemand conservative performance \n");
		// Needs at least six values; the newline written after each one is trimmed off again by
		// read().
		for (int i = 0; i < SETTINGS.length; i++) Files.writeString(OC.resolve(SETTINGS[i]), values[i] + "\n");
	}

	/** A spinner's items, the selected one in brackets. */
	static String show(DaemonController activity, int spinnerId) {
		Spinner spinner = activity.findViewById(spinnerId);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) {
			String item = (String) spinner.getItemAtPosition(i);
			// Items a, b and c with b selected give "a, [b], c".
			items.append(i == 0 ? "" : ", ").append(i == spinner.getSelectedItemPosition() ? "[" + item + "]" : item);
		}
		return items.toString();
	}

	static String read(Path file) throws IOException {
		return Files.readString(file).trim();
	}

	static DaemonController open() {
		DaemonController activity = Robolectric.buildActivity(DaemonController.class).setup().get();
		// Runs the work the activity posted during setup, so the spinners are filled and selected
		// before show() reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void pick(DaemonController activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		// Lets the selection listener fire before the caller checks fields or the Apply button.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean applyOn(DaemonController activity) {
		return activity.findViewById(R.id.buttonApply).isEnabled();
	}

	@Test
	public void withoutRootItSaysSoAndFinishes() throws Exception {
		// Deletes the tree without copying it again, so the activity opens with no device files at
		// all.
		new ProcessBuilder("rm", "-rf", DEVICE.toString()).start().waitFor();
		DaemonController activity = open();
		assertEquals("You must have root to use this tool. Check su.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void opensWithTaggedItemsAndCurrentValuesSelected() throws Exception {
		device("115200", "768000", "performance", "384000", "384000", "ondemand");
		DaemonController activity = open();
		// The items follow the order of the available-values file, one item carries "
		// (recommended)", and the current setting is selected: wake min 115200 is at index 0.
		assertEquals("[115200], 230400 (recommended), 384000, 768000, 1152000", show(activity, R.id.spinWakeMin));
		assertEquals("115200, 230400, 384000, [768000], 1152000 (recommended)", show(activity, R.id.spinWakeMax));
		assertEquals("ondemand (recommended), conservative, [performance]", show(activity, R.id.spinWakeGov));
		assertEquals("115200, 230400 (recommended), [384000], 768000, 1152000", show(activity, R.id.spinSleepMin));
		// When the current value is the recommended one, the selected item is the tagged text
		// "384000 (recommended)".
		assertEquals("115200, 230400, [384000 (recommended)], 768000, 1152000", show(activity, R.id.spinSleepMax));
		assertEquals("[ondemand], conservative (recommended), performance", show(activity, R.id.spinSleepGov));
	}

	@Test
	public void aPickSetsTheValueToApplyAndApplyIsOnOnlyForAChange() throws Exception {
		device("115200", "1152000", "ondemand", "230400", "384000", "conservative");
		DaemonController activity = open();
		assertFalse(applyOn(activity));
		pick(activity, R.id.spinWakeMin, 4);
		assertTrue(applyOn(activity));
		// Picking position 0 again restores the original wake min, so only the sleep max pick
		// below remains a change.
		pick(activity, R.id.spinWakeMin, 0);
		pick(activity, R.id.spinSleepMax, 3);
		assertEquals("768000", activity.toSleepMax);
		assertTrue(applyOn(activity));
		pick(activity, R.id.spinSleepMax, 2);
		// The field keeps the tag, yet the test expects Apply to turn off, because this matches
		// the current 384000.
		assertEquals("384000 (recommended)", activity.toSleepMax);
		assertFalse(applyOn(activity));
	}

	@Test
	public void applyWritesTheChangesRestartsTheDaemonAndFinishes() throws Exception {
		device("230400", "115200", "performance", "230400", "384000", "ondemand");
		DaemonController activity = open();
		pick(activity, R.id.spinWakeMax, 4);
		pick(activity, R.id.spinSleepGov, 1);
		activity.findViewById(R.id.buttonApply).performClick();
		// Positions 4 and 1 picked 1152000 and conservative; the other four settings keep their
		// initial values.
		String[] expected = {"230400", "1152000", "performance", "230400", "384000", "conservative"};
		for (int i = 0; i < SETTINGS.length; i++) {
			assertEquals(expected[i], read(OC.resolve(SETTINGS[i])));
			// After apply, each settings file must have lost owner write permission.
			assertFalse(Files.getPosixFilePermissions(OC.resolve(SETTINGS[i])).contains(PosixFilePermission.OWNER_WRITE));
		}
		// The live cpufreq files take the wake values: 230400, 1152000 and performance.
		assertEquals("230400", read(CPU.resolve("scaling_min_freq")));
		assertEquals("1152000", read(CPU.resolve("scaling_max_freq")));
		assertEquals("performance", read(CPU.resolve("scaling_governor")));
		assertEquals("Changed applied.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelWritesNothingAndFinishes() throws Exception {
		device("230400", "768000", "performance", "230400", "384000", "ondemand");
		DaemonController activity = open();
		pick(activity, R.id.spinWakeMax, 4);
		activity.findViewById(R.id.buttonCancel).performClick();
		// The pick of 1152000 is discarded, and the file still holds 768000.
		assertEquals("768000", read(OC.resolve("wake_max_freq")));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rootPrivGainedOnlyForUidZero() throws Exception {
		// The activity is built but not set up, so its lifecycle doesn't run and rootPrivGained is
		// tested on its own.
		DaemonController activity = Robolectric.buildActivity(DaemonController.class).get();
		assertTrue(activity.rootPrivGained(answeringId("uid=0(root) gid=0(root)")));
		assertFalse(activity.rootPrivGained(answeringId("uid=2000(shell) gid=2000(shell)")));
	}

	static Process answeringId(String reply) throws IOException {
		// The process reads one line, the command sent to it, and echoes reply as su would answer
		// id. The reply must not contain a single quote, which would end the sh string.
		return new ProcessBuilder("sh", "-c", "read command; echo '" + reply + "'").start();
	}
}
