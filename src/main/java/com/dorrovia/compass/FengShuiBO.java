/*
 * Computes, for a door angle, the compass names and three analyses: the flying-star charts with
 * their verdict, the eight-mansions stars with colours, and the stars of a calendar year. Only
 * calc9block keeps state. It stores the angle and the period, sitting and facing charts, which the
 * getters return; all are null before the first call. The other methods are pure functions of
 * their arguments and read only string resources through the context. Every nine-palace result is
 * an array of ten with index 0 unused.
 */
package com.dorrovia.compass;

import android.content.Context;
import android.graphics.Color;

/**
 * The analysis behind the compass and result screens. Angles are whole degrees of the door
 * (facing) direction, taken modulo 360; the sitting direction is the opposite one. Directions are
 * indexed 0..7 in the order n, ne, e, se, s, sw, w, nw. The nine-palace arrays are indexed 1..9 by
 * flight step (1 centre, 2 NW, 3 W, 4 NE, 5 S, 6 N, 7 SW, 8 E, 9 SE); index 0 is not used.
 */
public class FengShuiBO {

	/** Flight step of the palace of each direction n, ne, e, se, s, sw, w, nw. */
	private static final int[] STEP = { 6, 4, 8, 9, 5, 7, 3, 2 };
	/** Direction whose Lo Shu number is the index (1 N, 2 SW, 3 E, 4 SE, 6 NW, 7 W, 8 NE, 9 S). */
	private static final int[] LO_SHU_DIRECTION = { -1, 0, 5, 2, 3, -1, 7, 6, 1, 4 };
	/** Trigram of each direction, lines bottom, middle, top (1 is yang). */
	private static final int[] TRIGRAM = { 0b010, 0b001, 0b100, 0b011, 0b101, 0b000, 0b110,
			0b111 };
	/** Eight-mansions star of each XOR of a palace's trigram with the house's. */
	private static final int[] EIGHT_STAR = { R.string.eight_stone, R.string.eight_angry,
			R.string.eight_kill, R.string.eight_five, R.string.eight_scourge, R.string.eight_six,
			R.string.eight_sky, R.string.eight_year };
	private static final int[] DIRECTION_NAME = { R.string.north, R.string.northeast,
			R.string.east, R.string.southeast, R.string.south, R.string.southwest, R.string.west,
			R.string.northwest };
	private static final int GOOD_COLOR = Color.rgb(0, 150, 70);
	private static final int BAD_COLOR = Color.rgb(220, 50, 50);

	private final Context context;
	/**
	 * Door angle of the last calc9block, already in 0..359.
	 */
	private int angle;
	private int[] luckArr, sitArr, doorArr;
	private String resultNineBlock;

	public FengShuiBO(Context context) {
		this.context = context;
	}

	private static int normalize(int angle) {
		return Math.floorMod(angle, 360);
	}

	public int getDoorIndex(float angle) {
		// Adding 22 before dividing centres each 45-degree sector on its direction. 22 gives 44/45
		// = 0 (north) and 23 gives 1 (northeast). 338 gives 360/45 = 8, which % 8 turns back to
		// north.
		return (normalize(Math.round(angle)) + 22) / 45 % 8;
	}

	public int getSitIndex(float angle) {
		// The opposite direction lies four steps round, so door 6 (west) gives sit 2 (east).
		return (getDoorIndex(angle) + 4) % 8;
	}

	/** Index in hill24 of the mountain of an angle; 子 is centred on 0. */
	private static int mountain(int angle) {
		// Makes 24 sectors of 15 degrees, shifted by 7 so mountain 0 runs from 353 to 7. 7 gives
		// 14/15 = 0, 8 gives 1, and 353 gives 360/15 = 24, wrapped to 0.
		return (normalize(angle) + 7) / 15 % 24;
	}

	public String getWesternDisplay(float angle) {
		int a = normalize(Math.round(angle));
		return a + context.getString(R.string.degree) + " "
				+ context.getString(DIRECTION_NAME[getDoorIndex(a)]);
	}

	public String getChineseDisplay(float angle, String language) {
		int a = Math.round(angle);
		String[] hill = context.getResources().getStringArray(R.array.hill24);
		String sep = language.equals("en") ? " " : "";
		// The sitting mountain is read at the opposite angle; mountain normalizes the sum, so
		// angles past 180 wrap.
		return context.getString(R.string.sit) + sep + hill[mountain(a + 180)] + sep
				+ context.getString(R.string.door) + sep + hill[mountain(a)];
	}

	/** Star at each step 1..9 when star n is in the centre, flown forward or backward. */
	private static int[] fly(int n, boolean forward) {
		int[] arr = new int[10];
		for (int i = 1; i <= 9; i++) {
			// Forward adds i - 1 to the centre star and backward subtracts it, wrapped into 1..9.
			// n = 8 forward gives 8 9 1 2 3 4 5 6 7; n = 3 backward gives 3 2 1 9 8 7 6 5 4.
			arr[i] = Math.floorMod(n - 1 + (forward ? i - 1 : 1 - i), 9) + 1;
		}
		return arr;
	}

	/**
	 * The chart of the mountain whose palace's luck star goes to the centre: with a 5 it flies
	 * the way of the mountain itself, else of the mountain in the same place of the direction
	 * whose Lo Shu number is that star.
	 */
	private int[] flyChart(int mountain) {
		// Groups mountains in threes starting one before 0, so 23, 0 and 1 give direction 0
		// (north) and 2, 3 and 4 give 1. place is then 0, 1 or 2 for the first, second or third
		// mountain of its group.
		int own = (mountain + 1) % 24 / 3;
		int n = luckArr[STEP[own]];
		int place = (mountain + 1) % 3;
		int direction = n == 5 ? own : LO_SHU_DIRECTION[n];
		// yang: the first mountain of n, e, s, w and the second and third of ne, se, sw, nw
		boolean yang = (direction % 2 == 0) == (place == 0);
		// Door 180 in period 8 gives door mountain 12, own 4, luck star 3 at step 5 and place 1.
		// Direction 2 is even while place is not 0, so yang is false and 3 flies backward.
		return fly(n, yang);
	}

	public void calc9block(int angle, int year) {
		// Only the stored angle is normalized here, since mountain normalizes its own argument.
		this.angle = normalize(angle);
		int sitMountain = mountain(angle + 180);
		int doorMountain = mountain(angle);
		// The period chart must be built first, because flyChart reads luckArr.
		luckArr = fly(year, true);
		sitArr = flyChart(sitMountain);
		doorArr = flyChart(doorMountain);
		// The verdict looks for the period star in the mountain chart at the sitting palace and in
		// the water chart at the door palace. At 180 in period 8, sitArr[6] is 9 and doorArr[5] is
		// 8, so only the door matches and the result is money.
		boolean mountainAtSit = sitArr[STEP[getSitIndex(angle)]] == year;
		boolean waterAtDoor = doorArr[STEP[getDoorIndex(angle)]] == year;
		int result;
		if (mountainAtSit && waterAtDoor) {
			result = R.string.result_both_good;
		} else if (mountainAtSit) {
			result = R.string.result_health;
		} else if (waterAtDoor) {
			result = R.string.result_money;
		} else {
			result = R.string.result_both_bad;
		}
		resultNineBlock = context.getString(result);
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public int[] getLuckArr() {
		return luckArr;
	}

	public int[] getSitArr() {
		return sitArr;
	}

	public int[] getDoorArr() {
		return doorArr;
	}

	public String getResultNineBlock() {
		return resultNineBlock;
	}

	public int getAngle() {
		return angle;
	}

	public String getYearString(int year) {
		// The array's first entry is period 5, so period 8 reads index 3.
		return context.getResources().getStringArray(R.array.dialog_years)[year - 5];
	}

	/** XOR of each palace's trigram with the house's (the sitting direction's); centre is -1. */
	private int[] eightHouse(int angle) {
		// XOR with the house's own trigram gives 0 at the sitting palace. At angle 180 the house
		// is north, 010, and the south palace 101 gives 111.
		int house = TRIGRAM[getSitIndex(angle)];
		int[] arr = new int[10];
		arr[1] = -1;
		for (int d = 0; d < 8; d++) {
			arr[STEP[d]] = TRIGRAM[d] ^ house;
		}
		return arr;
	}

	public String[] calc8house(int angle) {
		int[] house = eightHouse(angle);
		String[] arr = new String[10];
		for (int i = 1; i <= 9; i++) {
			// The centre, marked -1, gets an empty string instead of a star name.
			arr[i] = house[i] < 0 ? "" : context.getString(EIGHT_STAR[house[i]]);
		}
		return arr;
	}

	/** The four good stars (伏位 生氣 天醫 延年) in one colour, the four bad ones in another. */
	public int[] get8houseColor(int angle) {
		int[] house = eightHouse(angle);
		int[] arr = new int[10];
		for (int i = 1; i <= 9; i++) {
			boolean good = house[i] == 0 || house[i] == 0b001 || house[i] == 0b110
					|| house[i] == 0b111;
			// The centre's -1 matches none of the good values, so it always gets BAD_COLOR.
			arr[i] = good ? GOOD_COLOR : BAD_COLOR;
		}
		return arr;
	}

	/** This year's stars, with ((10 - year mod 9) mod 9) + 1 in the centre, flown forward. */
	private static int[] currentYear(int year) {
		// 2024 % 9 is 8, so the centre is (10 - 8) % 9 + 1 = 3; 2025 gives 2 and 2026 gives 1.
		return fly((10 - year % 9) % 9 + 1, true);
	}

	public String[] calcCurrentYearNumber(int year) {
		int[] stars = currentYear(year);
		String[] arr = new String[10];
		for (int i = 1; i <= 9; i++) {
			arr[i] = Integer.toString(stars[i]);
		}
		return arr;
	}

	public String[] calcCurrentYearString(int year) {
		int[] stars = currentYear(year);
		String[] names = context.getResources().getStringArray(R.array.nine_star_name1);
		String[] arr = new String[10];
		for (int i = 1; i <= 9; i++) {
			// The names array starts at star 1, hence the -1.
			arr[i] = names[stars[i] - 1];
		}
		return arr;
	}
}
