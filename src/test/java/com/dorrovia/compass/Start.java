package com.dorrovia.compass;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: FSCompass in its host, Robolectric, launched as the system launches it (create,
 * start, resume, visible) with the device's orientation and magnetic-field sensors present. It
 * prints what the compass screen shows. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		ActivityController<FSCompass> controller = Robolectric.buildActivity(FSCompass.class).create();
		SensorManager sensors = (SensorManager) controller.get().getSystemService(FSCompass.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		controller.start().resume().visible();
		System.out.println("Compass screen:");
		print(controller.get().getWindow().getDecorView());
	}

	private static void print(View v) {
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
