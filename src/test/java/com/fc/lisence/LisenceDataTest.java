/*
 * Checks the round trip through LisenceMgr. Properties text turned into license.data by
 * makeLisenceFile must read back field by field through getLisenceData. A missing source or plain
 * text must give an empty result and the default values.
 */
package com.fc.lisence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LisenceDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void madeLisenceFileReadsBackEachField() throws Exception {
		String dir = folder.getRoot().getPath();
		Files.write(new File(dir, "license.properties").toPath(),
				"demo:true;demoValidDate:2099-12-31;server:portal.example.com;needCheckActive:true;userPath:/mnt/usb"
						.getBytes("UTF-8"));
		// A non-empty return is taken as the sign that license.data was written.
		assertFalse(LisenceMgr.makeLisenceFile(dir).isEmpty());

		LisenceInfo info = LisenceMgr.getLisenceData(dir + "/license.data");
		assertTrue(info.isDemo());
		assertEquals("2099-12-31", info.getDemoValidDateStr());
		assertEquals(LisenceMgr.df.parse("2099-12-31"), info.getDemoValidDate());
		assertEquals("http://portal.example.com", info.getServer());
		assertTrue(info.isNeedCheckActive());
		assertEquals("/mnt/usb", info.getUserPath());
	}

	@Test
	public void missingSourceOrNonCipherTextGivesNothing() throws Exception {
		String dir = folder.getRoot().getPath();
		// No license.properties exists yet, so an empty string comes back.
		assertEquals("", LisenceMgr.makeLisenceFile(dir));

		// Plain text rather than Base64 ciphertext must not be parsed: every field keeps its
		// default, even demo.
		Files.write(new File(dir, "license.data").toPath(), "demo:true".getBytes("UTF-8"));
		LisenceInfo info = LisenceMgr.getLisenceData(dir + "/license.data");
		assertFalse(info.isDemo());
		assertEquals("http://api.tvportal.example", info.getServer());
		assertEquals("/mnt/sdcard", info.getUserPath());
	}
}
