/*
 * Drives FSCompass through its screens as a user would: compass readings, sensors, menu options,
 * saving, listing, editing, deleting and sorting buildings, and navigation back. JUnit makes a new
 * instance per test, so each test starts from a fresh launch. The controller is kept so a test can
 * restart the activity and check what persisted.
 */
package com.dorrovia.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** FSCompass as a user drives it, each case from the start. */
@RunWith(RobolectricTestRunner.class)
public class FSCompassTest {

	private final ActivityController<FSCompass> controller = Drive.launch();
	private FSCompass a = controller.get();

	private Rose rose() {
		// On the compass screen the rose is the first child of the content view.
		return (Rose) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private String dialogContent() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText()
				.toString();
	}

	@Test
	public void startShowsTheCompassScreen() {
		assertEquals("0° North", Drive.text(a, R.id.topleft_block));
		assertEquals("Sit Wu Door Zi", Drive.text(a, R.id.topright_block));
		assertEquals("M2", Drive.text(a, R.id.mf));
		assertEquals("Analysis", Drive.text(a, R.id.bottomleft_block));
		assertEquals("My buildings", Drive.text(a, R.id.bottomright_block));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.hlineleft).getVisibility());
		assertEquals(0, rose().direction);
	}

	@Test
	public void headingTurnsTheRoseAndTheTexts() {
		// 89.6 rounds to 90, east, whose sitting and door mountains are You and Mao.
		Drive.sensor(a, Sensor.TYPE_ORIENTATION, 89.6f, 0f, 0f);
		assertEquals("90° East", Drive.text(a, R.id.topleft_block));
		assertEquals("Sit You Door Mao", Drive.text(a, R.id.topright_block));
		assertEquals(90, rose().direction);
	}

	@Test
	public void magneticStrengthFollowsTheRuleAndTapOpensItsHelp() {
		// Field strengths of about 20.6, 14.0 and 10.9 give M3, M2 and M1.
		float[][] readings = { { 20f, -5f, 0f }, { -14f, 0f, 0f }, { 3f, -10.5f, 0f } };
		String[] expected = { "M3", "M2", "M1" };
		for (int i = 0; i < readings.length; i++) {
			Drive.sensor(a, Sensor.TYPE_MAGNETIC_FIELD, readings[i]);
			assertEquals(expected[i], Drive.text(a, R.id.mf));
		}
		Drive.click(a, R.id.mf);
		assertEquals(a.getString(R.string.help_mf_content), dialogContent());
	}

	@Test
	public void gridLinesToggleFromTheMenuAndSurviveARestart() {
		// Each check looks at a different grid line, so all four must follow the one switch.
		Drive.menu(a, R.id.switch_grid_line);
		assertEquals(View.VISIBLE, a.findViewById(R.id.vlinetop).getVisibility());
		a = Drive.restart(controller);
		assertEquals(View.VISIBLE, a.findViewById(R.id.hlineright).getVisibility());
		Drive.menu(a, R.id.switch_grid_line);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.vlinebottom).getVisibility());
	}

	@Test
	public void resultHelpButtonsOpenTheirDialogs() {
		Drive.analyse(a, "0", 8);
		Drive.click(a, R.id.result_fly_help);
		assertEquals(a.getString(R.string.help9_content), dialogContent());
		Drive.click(a, R.id.result_8_help);
		assertEquals(a.getString(R.string.help8_content), dialogContent());
		Drive.click(a, R.id.result_current_year_help);
		assertEquals(a.getString(R.string.help_year_content), dialogContent());
	}

	@Test
	public void saveAddsARowAndShowsTheList() {
		Drive.save(a, "180", "1 Main St", "Flat 2");
		Drive.back(a);
		// After back to the compass, this second save leads straight to the list. Its empty
		// addresses are listed with the untitled placeholders.
		Drive.save(a, "0", "", "");
		assertEquals(List.of("1 Main St|Flat 2|Good for wealth",
				"Untitled address 1|Untitled address 2|Good for health"), Drive.rows(a));
	}

	@Test
	public void emptyBuildingListToastsAndKeepsTheCompass() {
		// With nothing saved the list screen is not opened; a toast explains and the compass
		// stays.
		Drive.click(a, R.id.bottomright_block);
		assertEquals("No building has been saved yet.", ShadowToast.getTextOfLatestToast());
		assertNotNull(a.findViewById(R.id.topleft_block));
	}

	@Test
	public void openShowsTheBuildingAndEditSavesNewAddresses() {
		Drive.save(a, "210", "Old", "Road");
		Drive.rowMenu(a, 0, 0);
		// Switching the language while a building is open must keep that building on the result
		// screen.
		Drive.menu(a, R.id.language);
		Drive.choose(0);
		assertEquals("Old", Drive.text(a, R.id.result_addr1_input));
		assertEquals("Edit", Drive.text(a, R.id.result_save_btn));
		assertTrue(Drive.text(a, R.id.result_sitdoor).contains("Sit Chou Door Wei"));
		((EditText) a.findViewById(R.id.result_addr1_input)).setText("New");
		Drive.click(a, R.id.result_save_btn);
		// Saving an opened building updates its row: the list still has one row, with the new
		// address and the 210 verdict.
		assertEquals(List.of("New|Road|Good for health and wealth"), Drive.rows(a));
	}

	@Test
	public void deleteRemovesTheRowAndTheLastOneReturnsSilently() {
		Drive.save(a, "0", "A", "1");
		Drive.back(a);
		Drive.save(a, "0", "B", "2");
		Drive.rowMenu(a, 0, 1);
		Drive.ok();
		assertEquals(1, Drive.rows(a).size());
		assertTrue(Drive.rows(a).get(0).startsWith("B|"));
		// Deleting the last row returns to the compass without the empty-list toast.
		Drive.rowMenu(a, 0, 1);
		Drive.ok();
		assertNotNull(a.findViewById(R.id.topleft_block));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sortingOrdersTheListAndSurvivesARestart() throws Exception {
		for (String addr1 : new String[] { "B", "C", "A" }) {
			Drive.back(a);
			Drive.save(a, "0", addr1, "");
			// A short pause between saves, so no two happen within the same millisecond.
			Thread.sleep(5);
		}
		Drive.menu(a, R.id.sorting);
		Drive.choose(0);
		// Choice 0 orders by first address.
		assertTrue(Drive.rows(a).get(0).startsWith("A|") && Drive.rows(a).get(2).startsWith("C|"));
		a = Drive.restart(controller);
		Drive.click(a, R.id.bottomright_block);
		assertTrue(Drive.rows(a).get(0).startsWith("A|"));
		// After the restart the address order is still in use, so row 2 is C, which is opened and
		// saved again.
		Drive.rowMenu(a, 2, 0);
		Drive.click(a, R.id.result_save_btn);
		Drive.menu(a, R.id.sorting);
		Drive.choose(2);
		// Choice 2 puts the just-saved C first, then A, the last new one.
		assertTrue(Drive.rows(a).get(0).startsWith("C|") && Drive.rows(a).get(1).startsWith("A|"));
		Drive.menu(a, R.id.sorting);
		Drive.choose(1);
		// Choice 1 gives B, C, A, the order in which they were first saved.
		assertTrue(Drive.rows(a).get(0).startsWith("B|") && Drive.rows(a).get(2).startsWith("A|"));
	}

	@Test
	public void backReturnsToWhereTheResultCameFrom() {
		Drive.analyse(a, "0", 8);
		Drive.back(a);
		assertNotNull(a.findViewById(R.id.topleft_block));
		Drive.save(a, "0", "A", "");
		Drive.rowMenu(a, 0, 0);
		// Back from a result opened from the list returns to the list, and so does the result's
		// back button.
		Drive.back(a);
		assertNotNull(a.findViewById(R.id.listview));
		Drive.rowMenu(a, 0, 0);
		Drive.click(a, R.id.result_back_btn);
		assertNotNull(a.findViewById(R.id.listview));
		Drive.back(a);
		assertNotNull(a.findViewById(R.id.topleft_block));
	}

	@Test
	public void helpOpensTheQuickStartGuide() {
		Drive.menu(a, R.id.help);
		assertEquals(a.getString(R.string.qsg), dialogContent());
	}

	@Test
	public void aboutOpensItsDialog() {
		Drive.menu(a, R.id.about);
		assertTrue(Drive.alert().isShowing());
		assertEquals("About", Shadows.shadowOf(Drive.alert()).getTitle().toString());
	}
}
