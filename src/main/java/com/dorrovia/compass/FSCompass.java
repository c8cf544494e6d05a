/*
 * Shows a live compass, runs a direction-and-year analysis through FengShuiBO, and keeps saved
 * buildings in a MyDbAdapter database. Orientation events turn the rose and update the two
 * direction labels, while magnetic-field events set a three-level strength label. One activity
 * switches among three screens, tracked in currentView as "compass", "building" or "result";
 * previousView records whether a result came from the compass or the list, and the Back key and
 * back button use it. Preferences are restored in onCreate before the first screen is built and
 * saved on every pause. A language change rewrites the resource configuration, then calls
 * refresh(), which resizes the compass widgets, rebuilds the current screen and drops cached
 * dialogs.
 */
package com.dorrovia.compass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registered in onResume for both orientation and magnetic-field sensors, so onSensorChanged has
 * to tell the two event types apart.
 */
public class FSCompass extends Activity implements SensorEventListener {

	private Rose rose;
	/**
	 * Latest heading in whole degrees, stored as a float. It feeds the direction labels, the rose
	 * and the angle prefilled in the analysis dialog.
	 */
	private float angle = 0;
	private FengShuiBO fsbo;
	private LayoutInflater factory;
	/**
	 * Inputs of the result on screen, kept so refresh() can rebuild that result after a language
	 * change.
	 */
	private int input_angle, input_year;
	/**
	 * mainV is inflated once and reused by every showCompass call; resultV is inflated again on
	 * each showResult and is read by the save listener.
	 */
	private View mainV, resultV;
	private TextView tlDirectionTV, trDirectionTV, sitdoorRowTV, yearRowTV,
			flyRowTV, x, y, z, xy;
	private Button analysisBtn, showListBtn, saveBtn, backBtn, mfBtn,
			help8Btn, help9Btn, helpYearBtn;
	private SensorManager sensorManager;
	private MyDbAdapter mDbHelper;
	private ListView buildingLV;
	private SimpleCursorAdapter buildingSCA;
	/**
	 * Row id of the building last tapped in the list. The building menu, the delete confirmation
	 * and the update save all act on this id.
	 */
	private long currentBID;
	/**
	 * actionType is "create" or "update" as set by showResult; message is the text the general
	 * dialog shows when it is built; currentLanguage is "en", "zh" or "zh-CN".
	 */
	private String actionType, message, currentLanguage, savedLanguage;
	/**
	 * Both start empty; showCompass and showResult set currentView, and the two paths that open a
	 * result set previousView to "compass" or "building".
	 */
	private String currentView = "", previousView = "";
	/**
	 * fromDelete set to 1 silences the empty-list toast for one showBuilding call; enableGrid is 0
	 * or 1 and is persisted.
	 */
	private int fromDelete = 0, enableGrid = 0;

	/**
	 * Ids for showDialog. The activity builds each dialog once in onCreateDialog and reuses it
	 * until removeDialog drops it.
	 */
	private static final int DIALOG_SORTING = 1;
	private static final int DIALOG_ANALYSIS = 2;
	private static final int DIALOG_BUILDING_MENU = 3;
	private static final int DIALOG_ABOUT = 4;
	private static final int DIALOG_QSG = 5;
	private static final int DIALOG_HELP_9 = 6;
	private static final int DIALOG_HELP_8 = 7;
	private static final int DIALOG_HELP_MF = 8;
	private static final int DIALOG_HELP_YEAR = 9;
	private static final int DIALOG_ASK_DELETE_BUILDING = 10;
	private static final int DIALOG_CHOOSE_LANGUAGE = 11;
	private static final int DIALOG_IMPORT_EXPORT = 12;
	private static final int DIALOG_GENERAL = 13;

	private static final boolean DEBUG = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set language
		Locale locale = getBaseContext().getResources().getConfiguration().locale;
		// Maps the device locale to one of the three supported codes, for example zh_CN to
		// "zh-CN", zh_TW to "zh", en_HK to "zh" and fr_FR to "en".
		String country = locale.getCountry();
		String lang = locale.getLanguage();
		currentLanguage = "en";
		if (lang.equals("zh")) {
			currentLanguage = "zh";
			if (country.equals("CN")) {
				currentLanguage = "zh-CN";
			}
		} else if (lang.equals("en")) {
			if (country.equals("CN") || country.equals("HK")
					|| country.equals("TW")) {
				currentLanguage = "zh";
			}
		}

		// The database stays open until onDestroy; restorePrefs calls setOrder on it, so it must
		// exist first.
		mDbHelper = new MyDbAdapter(this);
		mDbHelper.open();
		fsbo = new FengShuiBO(this);
		rose = new Rose(this);
		factory = LayoutInflater.from(this);
		mainV = factory.inflate(R.layout.main, null);

		// init global variable
		restorePrefs();

		// Must follow restorePrefs, which sets enableGrid for the grid lines, and must precede
		// refresh(), which uses the widgets this call looks up.
		showCompass();

		// set language
		if (!savedLanguage.equals("unknown")) { // we know previous settings
			// "unknown" is the preference default, meaning no language was ever saved. Android 2.0
			// and 2.0.1 are skipped here, matching the menu toast that says those releases cannot
			// change language.
			if (!savedLanguage.equals(currentLanguage)
					&& Integer.parseInt(Build.VERSION.SDK) != Build.VERSION_CODES.ECLAIR
					&& Integer.parseInt(Build.VERSION.SDK)
							!= Build.VERSION_CODES.ECLAIR_0_1) { // need change
				Locale locale_to_set;
				// Codes with a dash are split by fixed positions, so "zh-CN" becomes language "zh"
				// and country "CN"; this only works for the xx-YY form.
				if (savedLanguage.contains("-")) {
					locale_to_set = new Locale(
							savedLanguage.substring(0, 2),
							savedLanguage.substring(3, 5));
				} else {
					locale_to_set = new Locale(savedLanguage);
				}
				Locale.setDefault(locale_to_set);
				Configuration config = new Configuration();
				config.locale = locale_to_set;
				getResources().updateConfiguration(config,
						getResources().getDisplayMetrics());
				currentLanguage = savedLanguage;
				refresh();
			}
		}
		// Set last in onCreate, before onResume registers the listeners.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Heading arrives at the normal rate and magnetic readings at the faster game rate; both
		// go to onSensorChanged.
		sensorManager.registerListener(this, sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this, sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		// One unregister call removes both listeners. Storing preferences on every pause keeps
		// sort order, grid and language even if the process is killed.
		sensorManager.unregisterListener(this);
		storePrefs();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.switch_grid_line)
				.setTitle(R.string.menu_grid_line);
		menu.findItem(R.id.sorting).setTitle(R.string.menu_sorting);
		menu.findItem(R.id.help).setTitle(R.string.menu_help);
		menu.findItem(R.id.about).setTitle(R.string.menu_info);
		menu.findItem(R.id.language).setTitle(R.string.menu_language);
		menu.findItem(R.id.import_export)
				.setTitle(R.string.menu_import_export);
		menu.findItem(R.id.switch_grid_line).setEnabled(true);
		menu.findItem(R.id.sorting).setEnabled(true);
		menu.findItem(R.id.import_export).setEnabled(true);
		if (currentView.equals("compass")) {
			menu.findItem(R.id.sorting).setEnabled(false);
		} else if (currentView.equals("building")) {
			menu.findItem(R.id.switch_grid_line).setEnabled(false);
		} else {
			menu.findItem(R.id.switch_grid_line).setEnabled(false);
			menu.findItem(R.id.sorting).setEnabled(false);
			menu.findItem(R.id.import_export).setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.switch_grid_line:
			// Only the compass screen has the grid. The left horizontal line's visibility is taken
			// as the current state, and enableGrid mirrors it for showCompass and the preferences.
			if (currentView.equals("compass")) {
				TextView vlb = (TextView) mainV.findViewById(R.id.vlinebottom);
				TextView vlt = (TextView) mainV.findViewById(R.id.vlinetop);
				TextView hll = (TextView) mainV.findViewById(R.id.hlineleft);
				TextView hlr = (TextView) mainV.findViewById(R.id.hlineright);
				if (hll.getVisibility() == View.VISIBLE) {
					hll.setVisibility(View.INVISIBLE);
					hlr.setVisibility(View.INVISIBLE);
					vlb.setVisibility(View.INVISIBLE);
					vlt.setVisibility(View.INVISIBLE);
					enableGrid = 0;
				} else {
					hll.setVisibility(View.VISIBLE);
					hlr.setVisibility(View.VISIBLE);
					vlb.setVisibility(View.VISIBLE);
					vlt.setVisibility(View.VISIBLE);
					enableGrid = 1;
				}
			}
			break;
		case R.id.sorting:
			showDialog(DIALOG_SORTING);
			break;
		case R.id.help:
			showDialog(DIALOG_QSG);
			break;
		case R.id.about:
			showDialog(DIALOG_ABOUT);
			break;
		case R.id.language:
			// Build.VERSION.SDK is a string, so it is parsed before comparing with the release
			// codes, the same test onCreate applies to the saved language.
			if (Integer.parseInt(Build.VERSION.SDK) == Build.VERSION_CODES.ECLAIR
					|| Integer.parseInt(Build.VERSION.SDK) == Build.VERSION_CODES.ECLAIR_0_1) {
				// Android 2.0/2.0.1 cannot change language
				Toast
						.makeText(this,
								"Sorry, Android 2.0 or 2.0.1 cannot change language",
								Toast.LENGTH_LONG).show();
			} else {
				showDialog(DIALOG_CHOOSE_LANGUAGE);
			}
			break;
		case R.id.import_export:
			showDialog(DIALOG_IMPORT_EXPORT);
			break;
		}
		return true;

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Runs on every show, unlike onCreateDialog, so the cached analysis dialog always opens
		// with the current heading, for example 124 when angle is 124.0.
		case DIALOG_ANALYSIS:
			EditText angleET = (EditText) dialog.findViewById(R.id.door_angle);
			angleET.setText(Integer.toString(Math.round(angle)));
			break;

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		LayoutInflater factory;

		switch (id) {
		case DIALOG_SORTING:
			// Index into dialog_sorting_items: 0 sorts by address, 2 by last modified, and
			// anything else, including the default "position", selects 1.
			int selected = 1;
			if (mDbHelper.getOrderBy().equals("lastmodified")) {
				selected = 2;
			}
			if (mDbHelper.getOrderBy().equals("addr1,addr2")) {
				selected = 0;
			}
			d = new AlertDialog.Builder(FSCompass.this).setTitle(
					R.string.sorting_title).setSingleChoiceItems(
					R.array.dialog_sorting_items, selected,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							/* User clicked on a radio button do some stuff */
							switch (which) {
							case 0:
								// After changing the order the list is reloaded; if it is empty,
								// showBuilding falls back to the compass.
								mDbHelper.setOrder("addr1,addr2", "");
								break;
							case 1:
								mDbHelper.setOrder("position", "");
								break;
							case 2:
								mDbHelper.setOrder("lastmodified", "DESC");
								break;
							}
							showBuilding();
							dismissDialog(DIALOG_SORTING);
						}
					}).create();
			break;
		case DIALOG_ANALYSIS:
			factory = LayoutInflater.from(this);
			final View mav = factory.inflate(R.layout.dialog_analysis, null);
			ArrayAdapter<?> yearA = ArrayAdapter.createFromResource(this,
					R.array.dialog_years, android.R.layout.simple_spinner_item);
			yearA
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner yearS = (Spinner) mav.findViewById(R.id.year);
			yearS.setAdapter(yearA);
			// Position 3 is preselected, which becomes input_year 8 through the offset below.
			yearS.setSelection(3);

			d = new AlertDialog.Builder(FSCompass.this)
					.setTitle(R.string.start_analysis)
					.setView(mav)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									EditText angleET = (EditText) mav
											.findViewById(R.id.door_angle);

									// Empty or non-numeric text gives angle 0. Numbers out of
									// range are passed on unchanged.
									try {
										input_angle = Integer
												.parseInt(angleET.getText()
														.toString());
									} catch (Exception e) {
										input_angle = 0;
									}

									Spinner yearS = (Spinner) mav
											.findViewById(R.id.year);
									// The spinner position plus 5 is the year value, so position 0
									// gives 5 and position 3 gives 8.
									input_year = yearS.getSelectedItemPosition() + 5;

									// Null addresses put showResult in create mode, and the
									// compass origin makes Back return to the compass.
									previousView = "compass";
									showResult(input_angle, input_year, null,
											null);
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked on cancel. Do nothing */
								}
							}).create();
			// to change spinner from touch to keyboard
			yearS.setFocusable(true);
			yearS.setFocusableInTouchMode(true);
			yearS.requestFocus();
			yearS.requestFocusFromTouch();
			break;
		case DIALOG_BUILDING_MENU:
			d = new AlertDialog.Builder(FSCompass.this).setTitle(
					R.string.dialog_building_menu_title).setItems(
					R.array.dialog_building_menu_items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// Reads the stored angle and year so the analysis can be
								// recomputed. The non-null addresses put showResult in update
								// mode, and the "building" origin labels the save button as edit
								// and makes Back return to the list.
								Cursor c = mDbHelper.fetchBuilding(currentBID);
								String addr1 = c.getString(c
										.getColumnIndex("addr1"));
								String addr2 = c.getString(c
										.getColumnIndex("addr2"));
								int angle = c.getInt(c.getColumnIndex("angle"));
								int year = c.getInt(c.getColumnIndex("year"));
								c.close();
								previousView = "building";
								input_angle = angle;
								input_year = year;
								showResult(angle, year, addr1, addr2);
								break;
							case 1:
								// Deleting goes through a confirmation dialog that acts on
								// currentBID.
								showDialog(DIALOG_ASK_DELETE_BUILDING);
								break;
							}
						}
					}).create();
			break;
		case DIALOG_ABOUT:
			factory = LayoutInflater.from(this);
			final View aboutV = factory.inflate(R.layout.dialog_about, null);
			d = new AlertDialog.Builder(FSCompass.this)
					.setIcon(R.drawable.ic_dialog_info).setView(aboutV).setTitle(
							R.string.menu_info).setPositiveButton(
							R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_QSG:
			factory = LayoutInflater.from(this);
			final View qsgV = factory.inflate(R.layout.dialog_help, null);
			TextView contentTV = (TextView) qsgV.findViewById(R.id.content);
			contentTV.setText(getResources().getString(R.string.qsg));
			d = new AlertDialog.Builder(FSCompass.this)
					.setIcon(R.drawable.ic_dialog_info).setView(qsgV).setTitle(
							R.string.menu_help).setPositiveButton(
							R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_HELP_9:
			// The four help dialogs share one layout and differ only in title and text; they have
			// no buttons and close with Back.
			final Dialog dialog_help9 = new Dialog(FSCompass.this);
			dialog_help9.setContentView(R.layout.dialog_help);
			dialog_help9.setTitle(getString(R.string.help9_title));
			TextView contentTV2 = (TextView) dialog_help9
					.findViewById(R.id.content);
			contentTV2.setText(getResources().getString(R.string.help9_content));
			d = dialog_help9;
			break;
		case DIALOG_HELP_8:
			final Dialog dialog_help8 = new Dialog(FSCompass.this);
			dialog_help8.setContentView(R.layout.dialog_help);
			dialog_help8.setTitle(getString(R.string.help8_title));
			TextView contentTV3 = (TextView) dialog_help8
					.findViewById(R.id.content);
			contentTV3.setText(getResources().getString(R.string.help8_content));
			d = dialog_help8;
			break;
		case DIALOG_HELP_MF:
			final Dialog dialog_help_mf = new Dialog(FSCompass.this);
			dialog_help_mf.setContentView(R.layout.dialog_help);
			dialog_help_mf.setTitle(getString(R.string.help_mf_title));
			TextView contentTV4 = (TextView) dialog_help_mf
					.findViewById(R.id.content);
			contentTV4.setText(getResources().getString(R.string.help_mf_content));
			d = dialog_help_mf;
			break;
		case DIALOG_HELP_YEAR:
			final Dialog dialog_year = new Dialog(FSCompass.this);
			dialog_year.setContentView(R.layout.dialog_help);
			dialog_year.setTitle(getString(R.string.help_year_title));
			TextView contentTV5 = (TextView) dialog_year
					.findViewById(R.id.content);
			contentTV5.setText(getResources().getString(R.string.help_year_content));
			d = dialog_year;
			break;

		case DIALOG_ASK_DELETE_BUILDING:
			d = new AlertDialog.Builder(FSCompass.this).setIcon(
					R.drawable.alert_dialog_icon).setTitle(
					R.string.dialog_building_ask_delete_title)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked OK so delete the building */
									mDbHelper.deleteBuilding(currentBID);
									// Marks the reload as coming from a delete, so removing the
									// last building returns to the compass without the empty-list
									// toast.
									fromDelete = 1;
									showBuilding();
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_CHOOSE_LANGUAGE:
			int selectedLang;
			// Preselected row in dialog_languages, in the same order as the click handler below: 0
			// English, 1 "zh", 2 "zh-CN".
			if (currentLanguage.equals("zh")) {
				selectedLang = 1;
			} else if (currentLanguage.equals("zh-CN")) {
				selectedLang = 2;
			} else { // default to english
				selectedLang = 0;
			}
			d = new AlertDialog.Builder(FSCompass.this).setTitle(
					R.string.language_title).setSingleChoiceItems(
					R.array.dialog_languages, selectedLang,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							/* User clicked on a radio button do some stuff */
							switch (which) {
							case 0:
								currentLanguage = "en"; // English
								break;
							case 1:
								currentLanguage = "zh"; // Traditional Chinese
								break;
							case 2:
								currentLanguage = "zh-CN"; // Simplified Chinese
								break;
							}
							Locale locale_to_set;
							// Same split as in onCreate, so "zh-CN" becomes language "zh" and
							// country "CN".
							if (currentLanguage.contains("-")) {
								locale_to_set = new Locale(currentLanguage
										.substring(0, 2), currentLanguage
										.substring(3, 5));
							} else {
								locale_to_set = new Locale(currentLanguage);
							}
							Locale.setDefault(locale_to_set);
							Configuration config = new Configuration();
							config.locale = locale_to_set;
							getResources().updateConfiguration(config,
									getResources().getDisplayMetrics());
							// The dialog is dismissed before refresh(), which removes it from
							// the dialog cache.
							dismissDialog(DIALOG_CHOOSE_LANGUAGE);
							refresh();
						}
					}).create();
			break;
		case DIALOG_IMPORT_EXPORT:
			// Row 0 always starts checked, and picking a row acts at once. Both actions use the
			// same fixed file name and return the text shown next.
			d = new AlertDialog.Builder(FSCompass.this).setTitle(
					R.string.menu_import_export).setSingleChoiceItems(
					R.array.dialog_import_export, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							/* User clicked on a radio button do some stuff */
							switch (which) {
							case 0:
								message = mDbHelper
										.importFromXml("FengShuiCompassRecord.xml");
								break;
							case 1:
								message = mDbHelper
										.exportToXml("FengShuiCompassRecord.xml");
								break;
							}
							// The list is reloaded only if it is on screen.
							dismissDialog(DIALOG_IMPORT_EXPORT);
							if (currentView.equals("building")) {
								showBuilding();
							}
							// DIALOG_GENERAL bakes in `message` when it is created. Removing it
							// first forces a rebuild with the new import/export message.
							removeDialog(DIALOG_GENERAL);
							showDialog(DIALOG_GENERAL);
						}
					}).create();
			break;
		case DIALOG_GENERAL:
			d = new AlertDialog.Builder(FSCompass.this).setMessage(message)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Also dropped on OK, so the general dialog is never reused
									// with an old message.
									removeDialog(DIALOG_GENERAL);
								}
							}).create();
			break;
		default:
			// Unknown ids produce no dialog.
			d = null;
		}
		return d;
	}

	/**
	 * Inflates a new list view on each call and queries the buildings in the order set through
	 * setOrder; the activity manages the cursor's lifecycle.
	 */
	public void showBuilding() {
		currentView = "building";
		factory = LayoutInflater.from(this);
		final View v = factory.inflate(R.layout.building_list, null);
		buildingLV = (ListView) v.findViewById(R.id.listview);
		Cursor c = mDbHelper.fetchBuildings();
		startManagingCursor(c);

		// Columns from the cursor go to the views at the same index in the row layout.
		String[] from = new String[] { "addr1", "addr2", "result9", "time" };
		int[] to = new int[] { R.id.baddr1, R.id.baddr2, R.id.bresult9,
				R.id.time };

		buildingSCA = new SimpleCursorAdapter(this, R.layout.building, c, from,
				to);
		buildingLV.setOnItemClickListener(myListOnClickListener);
		// On an empty list the compass is shown instead, so currentView ends as "compass" even
		// though it was just set to "building".
		if (buildingSCA.isEmpty()) {
			if (fromDelete == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.empty_list),
						Toast.LENGTH_LONG).show();
			}
			showCompass();
		} else {
			buildingLV.setAdapter(buildingSCA);
			setContentView(v);
		}
		// Resets the flag so only the call right after a delete skips the toast.
		fromDelete = 0;
	}

	public void showCompass() {
		TextView vlb = (TextView) mainV.findViewById(R.id.vlinebottom);
		TextView vlt = (TextView) mainV.findViewById(R.id.vlinetop);
		TextView hll = (TextView) mainV.findViewById(R.id.hlineleft);
		TextView hlr = (TextView) mainV.findViewById(R.id.hlineright);
		// Applies the saved grid state, since mainV may hold visibility from earlier toggles.
		if (enableGrid == 0) {
			hll.setVisibility(View.INVISIBLE);
			hlr.setVisibility(View.INVISIBLE);
			vlb.setVisibility(View.INVISIBLE);
			vlt.setVisibility(View.INVISIBLE);
		} else {
			hll.setVisibility(View.VISIBLE);
			hlr.setVisibility(View.VISIBLE);
			vlb.setVisibility(View.VISIBLE);
			vlt.setVisibility(View.VISIBLE);
		}

		tlDirectionTV = (TextView) mainV.findViewById(R.id.topleft_block);
		tlDirectionTV.setText(fsbo.getWesternDisplay(angle));
		trDirectionTV = (TextView) mainV.findViewById(R.id.topright_block);
		trDirectionTV.setText(fsbo.getChineseDisplay(angle, currentLanguage));
		mfBtn = (Button) mainV.findViewById(R.id.mf);
		// The strength label shows the middle level until the next magnetic reading replaces it.
		mfBtn.setText(R.string.mf_strength_2);
		mfBtn.setOnClickListener(myMFButtonOnClickListener);

		analysisBtn = (Button) mainV.findViewById(R.id.bottomleft_block);
		analysisBtn.setOnClickListener(myAnalysisButtonOnClickListener);
		showListBtn = (Button) mainV.findViewById(R.id.bottomright_block);
		showListBtn.setOnClickListener(myBuildingButtonOnClickListener);
		// The rose fills the window, and mainV is laid over it at full size with the labels and
		// buttons.
		setContentView(rose);
		addContentView(mainV, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		currentView = "compass";
	}

	public void showResult(int angle, int year, String addr1, String addr2) {
		// calc9block runs before the getters below read fsbo. The save listener later reads the
		// same fsbo, so a save stores the analysis from the last showResult.
		fsbo.calc9block(angle, year);
		String flystr = fsbo.getResultNineBlock();
		String yearstr = fsbo.getYearString(year);
		String sitdoorc = fsbo.getChineseDisplay(angle, currentLanguage);
		String sitdoorw = fsbo.getWesternDisplay(angle);
		int[] luckArr = fsbo.getLuckArr();
		int[] sitArr = fsbo.getSitArr();
		int[] doorArr = fsbo.getDoorArr();
		String[] eightArr = fsbo.calc8house(angle);
		int[] eightColorArr = fsbo.get8houseColor(angle);

		// current year
		DateFormat df = new SimpleDateFormat("yyyy");
		Date date = new Date();
		// The current year comes from formatting today's date with pattern "yyyy" and parsing it,
		// and drives the current-year grid.
		int this_year = Integer.parseInt(df.format(date));
		String[] curYearStrArr = fsbo.calcCurrentYearString(this_year);
		String[] curYearNumArr = fsbo.calcCurrentYearNumber(this_year);

		// A new result view on each call, so only the sit and door markers set below are made
		// visible.
		resultV = factory.inflate(R.layout.result, null);

		sitdoorRowTV = (TextView) resultV.findViewById(R.id.result_sitdoor);
		sitdoorRowTV.setText(getResources().getString(
				R.string.result_sitdoor_label)
				+ " " + sitdoorc + " (" + sitdoorw + ")");
		yearRowTV = (TextView) resultV.findViewById(R.id.result_year);
		yearRowTV
				.setText(getResources().getString(R.string.result_year_label)
						+ " " + yearstr);
		flyRowTV = (TextView) resultV.findViewById(R.id.result_fly);
		flyRowTV.setText(getResources().getString(R.string.result_fly_label)
				+ " " + flystr);
		saveBtn = (Button) resultV.findViewById(R.id.result_save_btn);
		saveBtn.setOnClickListener(mySaveButtonOnClickListener);

		backBtn = (Button) resultV.findViewById(R.id.result_back_btn);
		backBtn.setOnClickListener(myBackButtonOnClickListener);

		help8Btn = (Button) resultV.findViewById(R.id.result_8_help);
		help8Btn.setOnClickListener(myHelp8ButtonOnClickListener);
		help9Btn = (Button) resultV.findViewById(R.id.result_fly_help);
		help9Btn.setOnClickListener(myHelp9ButtonOnClickListener);
		helpYearBtn = (Button) resultV
				.findViewById(R.id.result_current_year_help);
		helpYearBtn.setOnClickListener(myHelpYearButtonOnClickListener);

		TextView curYearTitle = (TextView) resultV
				.findViewById(R.id.result_current_year);
		curYearTitle.setText(getResources().getString(
				R.string.result_current_year_label)
				+ " (" + this_year + "):");

		// Two null addresses mean a new analysis to create. Otherwise it is an existing building,
		// and its addresses are prefilled for editing. refresh() passes the field text even when
		// empty, so a rebuilt update stays an update.
		if (addr1 == null && addr2 == null) {
			// create
			actionType = "create";
		} else {
			// update
			actionType = "update";
			EditText addr1ET = (EditText) resultV
					.findViewById(R.id.result_addr1_input);
			addr1ET.setText(addr1);
			EditText addr2ET = (EditText) resultV
					.findViewById(R.id.result_addr2_input);
			addr2ET.setText(addr2);
		}

		int[] eightIdArr = { R.id.result81, R.id.result82, R.id.result83,
				R.id.result84, R.id.result85, R.id.result86, R.id.result87,
				R.id.result88, R.id.result89 };
		int[] flyIdArr = { R.id.result_fly_1, R.id.result_fly_2,
				R.id.result_fly_3, R.id.result_fly_4, R.id.result_fly_5,
				R.id.result_fly_6, R.id.result_fly_7, R.id.result_fly_8,
				R.id.result_fly_9 };
		int[] sitIdArr = { R.id.result_sit_1, R.id.result_sit_2,
				R.id.result_sit_3, R.id.result_sit_4, R.id.result_sit_5,
				R.id.result_sit_6, R.id.result_sit_7, R.id.result_sit_8,
				R.id.result_sit_9, };
		int[] doorIdArr = { R.id.result_door_1, R.id.result_door_2,
				R.id.result_door_3, R.id.result_door_4, R.id.result_door_5,
				R.id.result_door_6, R.id.result_door_7, R.id.result_door_8,
				R.id.result_door_9 };
		int[] yearNumIdArr = { R.id.result_year_num_1, R.id.result_year_num_2,
				R.id.result_year_num_3, R.id.result_year_num_4,
				R.id.result_year_num_5, R.id.result_year_num_6,
				R.id.result_year_num_7, R.id.result_year_num_8,
				R.id.result_year_num_9 };
		int[] yearStrIdArr = { R.id.result_year_str_1, R.id.result_year_str_2,
				R.id.result_year_str_3, R.id.result_year_str_4,
				R.id.result_year_str_5, R.id.result_year_str_6,
				R.id.result_year_str_7, R.id.result_year_str_8,
				R.id.result_year_str_9 };
		String chineseNumber[] = getResources().getStringArray(
				R.array.chinese_number);
		// The computed arrays use elements 1 to 9, so view slot i shows element i+1. Values in
		// luckArr are indexes into the chinese_number string array.
		for (int i = 0; i <= 8; i++) {
			TextView flyTV = (TextView) resultV.findViewById(flyIdArr[i]);
			flyTV.setText(chineseNumber[luckArr[i + 1]]);
			TextView sitTV = (TextView) resultV.findViewById(sitIdArr[i]);
			sitTV.setText(Integer.toString(sitArr[i + 1]));
			TextView doorTV = (TextView) resultV.findViewById(doorIdArr[i]);
			doorTV.setText(Integer.toString(doorArr[i + 1]));
			TextView curYearNumTV = (TextView) resultV
					.findViewById(yearNumIdArr[i]);
			curYearNumTV.setText(curYearNumArr[i + 1]);
			TextView curYearStrTV = (TextView) resultV
					.findViewById(yearStrIdArr[i]);
			curYearStrTV.setText(curYearStrArr[i + 1]);
			TextView eightTV = (TextView) resultV.findViewById(eightIdArr[i]);
			eightTV.setText(eightArr[i + 1]);
			eightTV.setTextColor(eightColorArr[i + 1]);
		}
		int[] fly8directionArr = { R.id.result_fly_direction_n,
				R.id.result_fly_direction_ne, R.id.result_fly_direction_e,
				R.id.result_fly_direction_se, R.id.result_fly_direction_s,
				R.id.result_fly_direction_sw, R.id.result_fly_direction_w,
				R.id.result_fly_direction_nw };
		int[] eight8directionArr = { R.id.result_8_direction_n,
				R.id.result_8_direction_ne, R.id.result_8_direction_e,
				R.id.result_8_direction_se, R.id.result_8_direction_s,
				R.id.result_8_direction_sw, R.id.result_8_direction_w,
				R.id.result_8_direction_nw };

		int[] year8directionArr = { R.id.result_year_direction_n,
				R.id.result_year_direction_ne, R.id.result_year_direction_e,
				R.id.result_year_direction_se, R.id.result_year_direction_s,
				R.id.result_year_direction_sw, R.id.result_year_direction_w,
				R.id.result_year_direction_nw };

		// Both indexes pick from the eight-direction id arrays, ordered N, NE, E, SE, S, SW, W,
		// NW, and must be 0 to 7. The same two positions are marked in all three grids.
		int sitIndex = fsbo.getSitIndex(angle);
		int doorIndex = fsbo.getDoorIndex(angle);
		TextView flySitTV = (TextView) resultV
				.findViewById(fly8directionArr[sitIndex]);
		flySitTV.setVisibility(View.VISIBLE);
		flySitTV.setText("(" + getResources().getString(R.string.sit) + ")");
		TextView flyDoorTV = (TextView) resultV
				.findViewById(fly8directionArr[doorIndex]);
		flyDoorTV.setVisibility(View.VISIBLE);
		flyDoorTV.setText("(" + getResources().getString(R.string.door) + ")");
		TextView eightSitTV = (TextView) resultV
				.findViewById(eight8directionArr[sitIndex]);
		eightSitTV.setVisibility(View.VISIBLE);
		eightSitTV.setText("(" + getResources().getString(R.string.sit) + ")");
		TextView eightDoorTV = (TextView) resultV
				.findViewById(eight8directionArr[doorIndex]);
		eightDoorTV.setVisibility(View.VISIBLE);
		eightDoorTV
				.setText("(" + getResources().getString(R.string.door) + ")");

		TextView yearSitTV = (TextView) resultV
				.findViewById(year8directionArr[sitIndex]);
		yearSitTV.setVisibility(View.VISIBLE);
		yearSitTV.setText("(" + getResources().getString(R.string.sit) + ")");
		TextView yearDoorTV = (TextView) resultV
				.findViewById(year8directionArr[doorIndex]);
		yearDoorTV.setVisibility(View.VISIBLE);
		yearDoorTV
				.setText("(" + getResources().getString(R.string.door) + ")");

		// From the compass the button saves a new record; from the list it edits the existing one.
		if (previousView.equals("compass")) {
			saveBtn.setText(R.string.result_save);
		} else {
			saveBtn.setText(R.string.result_edit);
		}

		setContentView(resultV);
		currentView = "result";
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the list returns to the compass, and Back on a result returns to its origin. On
		// the compass, or for other keys, the default handling runs, which for Back closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentView.equals("building")) {
				showCompass();
				return true;
			} else if (currentView.equals("result")) {
				if (previousView.equals("compass")) {
					showCompass();
				} else {
					showBuilding();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Strength is the gap between the absolute x and y readings, for example x 20 and y -8
		// give 12, the middle level. Up to 7.5 is level 1, above 14 is level 3.
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

			double absMF = Math.abs(Math.abs(event.values[0])
					- Math.abs(event.values[1]));
			if (absMF <= 7.5) {
				mfBtn.setText(R.string.mf_strength_1);
			} else if (absMF > 7.5 && absMF <= 14) {
				mfBtn.setText(R.string.mf_strength_2);
			} else {
				mfBtn.setText(R.string.mf_strength_3);
			}
		} else {

			// Any other event is orientation, whose first value is the heading, rounded so 359.6
			// becomes 360. Labels and rose update on every reading.
			angle = Math.round(event.values[0]);
			tlDirectionTV.setText(fsbo.getWesternDisplay(angle));
			trDirectionTV.setText(fsbo.getChineseDisplay(angle,
					currentLanguage));
			rose.setDirection((int) angle);
		}

	}

	/* All the button stuff */

	private OnClickListener myAnalysisButtonOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			showDialog(DIALOG_ANALYSIS);
		}
	};
	private OnClickListener myBackButtonOnClickListener = new OnClickListener() {
		// Same routing as the Back key on the result screen.
		public void onClick(View v) {
			if (previousView.equals("compass")) {
				showCompass();
			} else {
				showBuilding();
			}
		}
	};

	private OnClickListener myBuildingButtonOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			showBuilding();
		}
	};
	private OnClickListener myHelp8ButtonOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			showDialog(DIALOG_HELP_8);
		}
	};
	private OnClickListener myHelp9ButtonOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			showDialog(DIALOG_HELP_9);
		}
	};
	private OnClickListener myHelpYearButtonOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			showDialog(DIALOG_HELP_YEAR);
		}
	};
	private OnClickListener mySaveButtonOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			EditText addr1ET = (EditText) resultV
					.findViewById(R.id.result_addr1_input);
			String addr1 = addr1ET.getText().toString();
			// Empty fields are stored with the untitled placeholder strings instead of blanks.
			if (addr1 != null && addr1.length() == 0) {
				addr1 = getString(R.string.untitled_addr1);
			}
			EditText addr2ET = (EditText) resultV
					.findViewById(R.id.result_addr2_input);
			String addr2 = addr2ET.getText().toString();
			if (addr2 != null && addr2.length() == 0) {
				addr2 = getString(R.string.untitled_addr2);
			}
			String result9 = fsbo.getResultNineBlock();
			int[] luckArr = fsbo.getLuckArr();
			String sitdoorc = fsbo.getChineseDisplay(fsbo.getAngle(), currentLanguage);
			String sitdoorw = fsbo.getWesternDisplay(fsbo.getAngle());

			// Create stores the angle, the first luck value, the nine-block text and the combined
			// direction label. Update only rewrites the two addresses of currentBID.
			if (actionType.equals("create")) {
				mDbHelper.createBuilding(addr1, addr2, fsbo.getAngle(),
						luckArr[1], result9, sitdoorc + " (" + sitdoorw + ")");
			} else {
				mDbHelper.updateBuilding(currentBID, addr1, addr2);
			}

			// After either save the list is shown, which falls back to the compass if it is empty.
			showBuilding();
		}
	};

	private AdapterView.OnItemClickListener myListOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The id is the cursor row id the SimpleCursorAdapter reports for the tapped row.
			currentBID = id;
			showDialog(DIALOG_BUILDING_MENU);

		}
	};
	private OnClickListener myMFButtonOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			showDialog(DIALOG_HELP_MF);
		}
	};

	// utilities
	private void storePrefs() {
		// The keys must match restorePrefs().
		SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
		// Each put is committed at once, so four writes happen per pause.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ORDER_BY", mDbHelper.getOrderBy()).commit();
		editor.putString("ORDER_DIRECTION", mDbHelper.getOrderDirection())
				.commit();
		editor.putInt("ENABLE_GRID", enableGrid).commit();
		editor.putString("LANGUAGE", currentLanguage).commit();
	}

	private void restorePrefs() {
		SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
		// Defaults on first run: "position" order with no direction suffix, grid off, and language
		// "unknown".
		mDbHelper.setOrder(settings.getString("ORDER_BY", "position"), settings
				.getString("ORDER_DIRECTION", ""));
		enableGrid = settings.getInt("ENABLE_GRID", 0);
		savedLanguage = settings.getString("LANGUAGE", "unknown");
	}

	// re-applies texts and sizes after a language change
	private void refresh() {
		// Raw pixel width picks one of three size bands: at least 480, at most 240, or in between.
		// For example, 320 pixels in English gives widths 95, 180 and 90.
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		analysisBtn.setText(R.string.start_analysis);
		showListBtn.setText(R.string.my_building);
		mfBtn.setText(R.string.mf_strength_2); // preset m to m2
		tlDirectionTV.setText(fsbo.getWesternDisplay(angle));
		trDirectionTV.setText(fsbo.getChineseDisplay(angle, currentLanguage));

		// English labels are wider, so the right block and strength button get wider backgrounds
		// and fixed pixel widths. Chinese lets the analysis button wrap its text and uses narrower
		// blocks.
		if (currentLanguage.equals("en")) {
			trDirectionTV.setBackgroundResource(R.drawable.block_180);
			mfBtn.setBackgroundResource(R.drawable.block);
			if (screenWidth >= 480) {
				analysisBtn.getLayoutParams().width = 140; // for px
				trDirectionTV.getLayoutParams().width = 270;
				mfBtn.getLayoutParams().width = 135;
			} else if (screenWidth <= 240) {
				analysisBtn.getLayoutParams().width = 71; // for px
				trDirectionTV.getLayoutParams().width = 135;
				mfBtn.getLayoutParams().width = 68;
			} else {
				analysisBtn.getLayoutParams().width = 95;
				trDirectionTV.getLayoutParams().width = 180;
				mfBtn.getLayoutParams().width = 90;
			}
		} else {
			analysisBtn.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			trDirectionTV.setBackgroundResource(R.drawable.block);
			mfBtn.setBackgroundResource(R.drawable.block_square);
			if (screenWidth >= 480) {
				trDirectionTV.getLayoutParams().width = 150; // for px
				mfBtn.getLayoutParams().width = 50;
			} else if (screenWidth <= 240) {
				trDirectionTV.getLayoutParams().width = 75;
				mfBtn.getLayoutParams().width = 26;
			} else {
				trDirectionTV.getLayoutParams().width = 100;
				mfBtn.getLayoutParams().width = 35;
			}

		}

		// A non-compass view is rebuilt so its text is reloaded in the new language. A saved
		// building's result keeps its addresses, so saving still updates that building.
		if (!currentView.equals("compass")) {
			if (currentView.equals("building")) {
				showBuilding();
			} else if (actionType.equals("update")) {
				showResult(input_angle, input_year, ((EditText) resultV
						.findViewById(R.id.result_addr1_input)).getText().toString(),
						((EditText) resultV.findViewById(R.id.result_addr2_input))
								.getText().toString());
			} else {
				showResult(input_angle, input_year, null, null);
			}
		}
		// The cached dialogs, all but import/export and the general message, are dropped so they
		// are recreated with strings in the new language.
		removeDialog(DIALOG_ANALYSIS);
		removeDialog(DIALOG_SORTING);
		removeDialog(DIALOG_BUILDING_MENU);
		removeDialog(DIALOG_ABOUT);
		removeDialog(DIALOG_QSG);
		removeDialog(DIALOG_HELP_9);
		removeDialog(DIALOG_HELP_8);
		removeDialog(DIALOG_HELP_MF);
		removeDialog(DIALOG_HELP_YEAR);
		removeDialog(DIALOG_ASK_DELETE_BUILDING);
		removeDialog(DIALOG_CHOOSE_LANGUAGE);
	}

}
