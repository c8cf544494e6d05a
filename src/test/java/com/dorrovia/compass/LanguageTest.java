/*
 * Checks that the language chosen from the menu changes the screen at once and is restored at the
 * next launch. It also checks that English can be chosen back.
 */
package com.dorrovia.compass;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Test
	public void chosenLanguageShowsAndIsKeptAtTheNextStart() {
		ActivityController<FSCompass> controller = Drive.launch();
		FSCompass a = controller.get();
		Drive.menu(a, R.id.language);
		// Choice 2 is Chinese; choice 0, used below, is English.
		Drive.choose(2);
		assertEquals("分析", Drive.text(a, R.id.bottomleft_block));
		assertEquals("坐午向子", Drive.text(a, R.id.topright_block));
		// A new process starts in the device's locale; only the saved choice can bring Chinese back.
		Configuration device = new Configuration();
		device.setLocale(Locale.US);
		a.getResources().updateConfiguration(device, null);
		// The restarted activity must apply the stored language over the US configuration.
		a = Drive.restart(controller);
		assertEquals("分析", Drive.text(a, R.id.bottomleft_block));
		assertEquals("0° 北", Drive.text(a, R.id.topleft_block));
		assertEquals("坐午向子", Drive.text(a, R.id.topright_block));
		Drive.menu(a, R.id.language);
		Drive.choose(0);
		assertEquals("Analysis", Drive.text(a, R.id.bottomleft_block));
		assertEquals("0° North", Drive.text(a, R.id.topleft_block));
		assertEquals("Sit Wu Door Zi", Drive.text(a, R.id.topright_block));
	}
}
