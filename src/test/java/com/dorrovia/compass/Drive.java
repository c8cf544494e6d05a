/*
 * Test helpers that drive FSCompass under Robolectric as the system and a user would. After each
 * step they run the main looper, so posted work and dialogs settle before the caller checks the
 * screen. Dialog helpers act on the latest dialog, so they must follow the action that opened it.
 */
package com.dorrovia.compass;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Drives FSCompass the way the host and a user do: launch, sensors, taps, menu and dialogs. */
class Drive {

	/** Starts the activity as the system does, with both sensors present. */
	static ActivityController<FSCompass> launch() {
		// Sensors are added after create but before start and resume, so they exist by the time
		// the activity reaches those steps.
		ActivityController<FSCompass> controller = Robolectric.buildActivity(FSCompass.class).create();
		SensorManager sensors = sensors(controller.get());
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		return controller.start().resume().visible();
	}

	/** Stops the activity and launches it again, as after the user left the app. */
	static FSCompass restart(ActivityController<FSCompass> controller) {
		// The old instance is destroyed and a fresh one launched, so only what the app stored
		// survives.
		controller.pause().stop().destroy();
		return launch().get();
	}

	static SensorManager sensors(FSCompass a) {
		return (SensorManager) a.getSystemService(FSCompass.SENSOR_SERVICE);
	}

	static void sensor(FSCompass a, int type, float... values) {
		SensorManager sensors = sensors(a);
		// The event reaches the listeners of the default sensor of that type, which exists only
		// for the two types launch added.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
	}

	/** Opens the options menu and selects an item, as the system does. */
	static void menu(FSCompass a, int itemId) {
		// Builds a fresh menu each time, created and prepared before the selection as the system
		// does.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(itemId));
		idle();
	}

	static void click(FSCompass a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static String text(FSCompass a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Taps an item of the latest list or single-choice dialog. */
	static void choose(int which) {
		shadowOf(alert()).clickOnItem(which);
		idle();
	}

	static void ok() {
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Analysis button, then the dialog with this door angle and period, then OK. */
	static void analyse(FSCompass a, String doorAngle, int period) {
		click(a, R.id.bottomleft_block);
		AlertDialog d = alert();
		((EditText) d.findViewById(R.id.door_angle)).setText(doorAngle);
		((Spinner) d.findViewById(R.id.year)).setSelection(period - 5);
		ok();
	}

	/** Analyses and saves a building with these addresses from the result screen. */
	static void save(FSCompass a, String doorAngle, String addr1, String addr2) {
		analyse(a, doorAngle, 8);
		((EditText) a.findViewById(R.id.result_addr1_input)).setText(addr1);
		((EditText) a.findViewById(R.id.result_addr2_input)).setText(addr2);
		click(a, R.id.result_save_btn);
	}

	/** The rows the building list shows: address 1, address 2 and result of each. */
	static List<String> rows(FSCompass a) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		List<String> rows = new ArrayList<String>();
		// A missing list view, as on another screen, gives an empty list. Each row's view is built
		// by the adapter rather than read from the screen.
		for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) row.findViewById(R.id.baddr1)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.baddr2)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.bresult9)).getText());
		}
		return rows;
	}

	/** Taps a row of the building list and an item of its menu (0 open, 1 delete). */
	static void rowMenu(FSCompass a, int position, int item) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// Tapping a row opens its menu dialog, which choose then answers.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position,
				lv.getAdapter().getItemId(position));
		idle();
		choose(item);
	}

	static void back(FSCompass a) {
		// Only the key-down event is sent.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
