/*
 * Launches FSCompass under Robolectric and prints the compass screen's view tree: the rose's turn
 * and every shown, non-empty text.
 */
package com.dorrovia.compass;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: FSCompass in its host, Robolectric, launched through its activity controller as the
 * system launches it (Drive.launch: create, start, resume, visible, with the device's orientation
 * and magnetic-field sensors present). It prints what the compass screen shows. Run it with:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		FSCompass a = Drive.launch().get();
		System.out.println("Compass screen:");
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A Rose is reported by its direction and not searched further. Other groups are searched
		// depth-first in child order.
		if (v instanceof Rose) {
			System.out.println("  rose turned " + ((Rose) v).direction + " degrees");
		} else if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
