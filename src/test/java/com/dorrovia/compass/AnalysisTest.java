/*
 * Checks FengShuiBO's numbers directly and through the result screen of a launched FSCompass. Each
 * chart is compared as one string of its values at steps 1..9, which covers every palace at once.
 */
package com.dorrovia.compass;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

	private final Context c = RuntimeEnvironment.getApplication();
	private final FengShuiBO b = new FengShuiBO(c);

	/**
	 * Looks a view up by its id name, for the numbered ids built in the loops below.
	 */
	private static TextView tv(FSCompass a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static String t(FSCompass a, String id) {
		return tv(a, id).getText().toString();
	}

	private static String digits(int[] arr) {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= 9; i++) s.append(arr[i]);
		return s.toString();
	}

	@Test
	public void analyseShowsTheChartAndSavesTheAnalysedAngle() {
		FSCompass a = Drive.launch().get();
		// Door 180 in period 8 puts 8 only in the door palace, so the verdict is wealth.
		Drive.analyse(a, "180", 8);
		assertEquals("Sit / door: Sit Zi Door Wu (180° South)", Drive.text(a, R.id.result_sitdoor));
		assertEquals("Period: Period 8 (2004-2023)", Drive.text(a, R.id.result_year));
		assertEquals("Chart: Good for wealth", Drive.text(a, R.id.result_fly));
		String[] cn = a.getResources().getStringArray(R.array.chinese_number);
		String[] grid = { "891234567", "456789123", "321987654" };
		for (int k = 1; k <= 9; k++) {
			// The period chart is shown as Chinese numerals indexed by the star digit; the sitting
			// and door charts show plain digits.
			assertEquals(cn[grid[0].charAt(k - 1) - '0'], t(a, "result_fly_" + k));
			assertEquals(grid[1].substring(k - 1, k), t(a, "result_sit_" + k));
			assertEquals(grid[2].substring(k - 1, k), t(a, "result_door_" + k));
		}
		// Palace 6 is north, the sitting side, and 7 is southwest; 5, south, shares north's good
		// colour.
		assertEquals("Stability", t(a, "result86"));
		assertEquals("Total Loss", t(a, "result87"));
		assertNotEquals(tv(a, "result86").getCurrentTextColor(), tv(a, "result87").getCurrentTextColor());
		assertEquals(tv(a, "result86").getCurrentTextColor(), tv(a, "result85").getCurrentTextColor());
		for (String d : new String[] { "n", "ne", "e", "se", "s", "sw", "w", "nw" }) {
			// Only the sitting and door direction labels may show.
			String want = d.equals("n") ? "(Sit)" : d.equals("s") ? "(Door)" : null;
			assertEquals(d, want == null ? View.INVISIBLE : View.VISIBLE,
					tv(a, "result_fly_direction_" + d).getVisibility());
			if (want != null) assertEquals(want, t(a, "result_fly_direction_" + d));
		}
		Drive.click(a, R.id.result_back_btn);
		// An empty angle is analysed as 0.
		Drive.analyse(a, "", 8);
		assertEquals("Sit / door: Sit Wu Door Zi (0° North)", Drive.text(a, R.id.result_sitdoor));
		Drive.click(a, R.id.result_back_btn);
		// The heading turns to 90 before saving, yet the saved row must hold the analysed 180.
		Drive.sensor(a, android.hardware.Sensor.TYPE_ORIENTATION, 90f, 0f, 0f);
		Drive.save(a, "180", "A", "B");
		// The first saved building has id 1.
		android.database.Cursor row = new MyDbAdapter(a).open().fetchBuilding(1);
		assertEquals("Sit Zi Door Wu (180° South)", row.getString(row.getColumnIndex("sitdoor")));
	}

	@Test
	public void directionsAndMountains() {
		// Pairs of angle and expected door index at the 22/23 and 337/338 sector edges, plus
		// wrapping below 0 and above 360.
		int[][] door = { { 22, 0 }, { 23, 1 }, { 337, 7 }, { 338, 0 }, { -90, 6 }, { 450, 2 } };
		for (int[] d : door) assertEquals("" + d[0], d[1], b.getDoorIndex(d[0]));
		assertEquals(2, b.getSitIndex(-90));
		// 7 and 8 lie on either side of the edge between mountains 0 and 1.
		assertEquals("Sit Wu Door Zi", b.getChineseDisplay(7, "en"));
		assertEquals("Sit Ding Door Gui", b.getChineseDisplay(8, "en"));
		assertEquals("SitMaoDoorYou", b.getChineseDisplay(-90, "zh"));
		assertEquals("270° West", b.getWesternDisplay(-90));
		assertEquals("90° East", b.getWesternDisplay(450));
		b.calc9block(-90, 8);
		assertEquals(270, b.getAngle());
	}

	@Test
	public void flyingStarCharts() {
		b.calc9block(180, 8);
		assertEquals("891234567", digits(b.getLuckArr()));
		assertEquals("456789123", digits(b.getSitArr()));
		assertEquals("321987654", digits(b.getDoorArr()));
		assertEquals(c.getString(R.string.result_money), b.getResultNineBlock());
		b.calc9block(210, 8);
		// At 210 the door's luck star is 5, so it flies by its own southwest mountain, first
		// place, backward: 5 4 3 2 1 9 8 7 6. Both charts then hold 8 at their palaces.
		assertEquals("543219876", digits(b.getDoorArr()));
		assertEquals(c.getString(R.string.result_both_good), b.getResultNineBlock());
		b.calc9block(180, 9);
		// In period 9 the sitting chart holds 9 at north, while the door chart holds 8 at south.
		assertEquals(c.getString(R.string.result_health), b.getResultNineBlock());
		// sit 艮 face 坤: mountain 2 and water 5 both fly 坤 (yang) forward
		b.calc9block(225, 8);
		assertEquals(c.getString(R.string.result_both_bad), b.getResultNineBlock());
	}

	@Test
	public void eightMansions() {
		int[] want = { 0, 0, R.string.eight_six, R.string.eight_scourge, R.string.eight_five,
				R.string.eight_year, R.string.eight_stone, R.string.eight_kill, R.string.eight_sky,
				R.string.eight_angry };
		String[] h = b.calc8house(180);
		int[] col = b.get8houseColor(180);
		assertEquals("", h[1]);
		for (int k = 2; k <= 9; k++) {
			assertEquals(c.getString(want[k]), h[k]);
			// Palaces 5, 6, 8 and 9 must have the sitting palace's good colour, the rest
			// southwest's bad one.
			assertEquals("" + k, k == 5 || k == 6 || k == 8 || k == 9 ? col[6] : col[7], col[k]);
		}
		assertNotEquals(col[6], col[7]);
	}

	@Test
	public void thisYearsStars() {
		assertEquals("345678912",
				String.join("", Arrays.copyOfRange(b.calcCurrentYearNumber(2024), 1, 10)));
		assertEquals("2 Black", b.calcCurrentYearString(2025)[1]);
		assertEquals("1", b.calcCurrentYearNumber(2026)[1]);
		assertEquals("9 Purple", b.calcCurrentYearString(2026)[9]);
	}
}
