/*
 * Runs LisenceMgr.checkLisence on a Robolectric activity for each license state. Each test checks
 * the dialog that is shown, whether the activity finishes and, for the unactivated case, which
 * activity is started. License data comes from a license.properties file of semicolon-separated
 * key:value pairs, which LisenceMgr.makeLisenceFile turns into license.data in the same folder.
 * Each case therefore exercises the library's own write path and read path.
 */
package com.fc.lisence;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LisenceCheckTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The file name matters: makeLisenceFile reads license.properties from the folder it is given.
	 */
	private static void writeProperties(File dir, String properties) throws IOException {
		Files.write(new File(dir, "license.properties").toPath(), properties.getBytes("UTF-8"));
	}

	/** a license.data made by the library from the given license.properties */
	private String lisenceFile(String properties) throws IOException {
		writeProperties(folder.getRoot(), properties);
		// This writes license.data beside the properties file; the return value is ignored here.
		LisenceMgr.makeLisenceFile(folder.getRoot().getPath());
		return folder.getRoot() + "/license.data";
	}

	/** checks the dialog's message and its 确定 button, clicks it */
	private static void clickOk(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		// The click only posts the button's handler to the main looper. Idling runs that handler,
		// so finish() or startActivity has already happened when the caller asserts.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void noLisenceIsNotConfiguredAndExits() {
		// No file exists at this path, so the returned info holds defaults, including this server.
		LisenceInfo info = LisenceMgr.checkLisence(activity, folder.getRoot() + "/license.data");
		assertEquals("http://api.tvportal.example", info.getServer());
		clickOk("您的系统未配置正确! ");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void demoAheadIsToldAndKeepsRunning() throws IOException {
		// This case uses the external storage root with the no-argument makeLisenceFile and
		// checkLisence, so it depends on both overloads using that directory.
		writeProperties(Environment.getExternalStorageDirectory(),
				"demo:true;demoValidDate:2099-12-31;server:portal.example.com;needCheckActive:false;userPath:/mnt/sdcard");
		LisenceMgr.makeLisenceFile();
		assertTrue(LisenceMgr.checkLisence(activity).isDemo());
		// The date is far ahead, so after 确定 the activity keeps running.
		clickOk("该版本是demo版本，试用期至 2099-12-31");
		assertFalse(activity.isFinishing());
	}

	@Test
	public void demoPassedIsExpiredAndExits() throws IOException {
		// The demo date has passed, so the dialog must end the activity.
		LisenceMgr.checkLisence(activity, lisenceFile(
				"demo:true;demoValidDate:2000-01-01;server:portal.example.com;needCheckActive:false;userPath:/mnt/sdcard"));
		clickOk("对不起，您的demo版本已过期! ");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void notActivatedJumpsToActivationAndExits() throws IOException {
		LisenceMgr.checkLisence(activity, lisenceFile(
				"demo:false;demoValidDate:2000-01-01;server:portal.example.com;needCheckActive:true;userPath:/mnt/sdcard"));
		clickOk("对不起，您的版本未激活! ");
		// This takes the intent recorded when the OK handler ran.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.fc.setting", "com.fc.setting.FCSettingActivity"), intent.getComponent());
		// assertEquals on the whole flag value means NEW_TASK must be the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
		assertEquals("JUMPACTIVE", intent.getStringExtra("tag"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ignoredOrUncheckedActiveStatusShowsNoDialog() throws IOException {
		// The trailing true must suppress the activation dialog even though needCheckActive is
		// true.
		LisenceMgr.checkLisence(activity, lisenceFile(
				"demo:false;demoValidDate:2000-01-01;server:portal.example.com;needCheckActive:true;userPath:/mnt/sdcard"), true);
		// This overwrites license.properties and license.data in the same folder. With
		// needCheckActive false, this second call must also show nothing.
		LisenceMgr.checkLisence(activity, lisenceFile(
				"demo:false;demoValidDate:2000-01-01;server:portal.example.com;needCheckActive:false;userPath:/mnt/sdcard"));
		// This is null only if neither call showed a dialog during this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.isFinishing());
	}
}
