package com.dorrovia.compass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	@Test
	public void startShowsTheCompassScreen() {
		FSCompass a = Drive.launch().get();
		assertEquals("0° North", Drive.text(a, R.id.topleft_block));
		Drive.save(a, "180", "1 Main St", "");
		assertEquals("1 Main St", Drive.text(a, R.id.baddr1));
	}
}
