/*
 * Exports the saved buildings through the activity's menu, deletes them and imports them back. It
 * then walks through each error message in turn. The file is the fixed one under the external
 * storage directory that the activity uses.
 */
package com.dorrovia.compass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Export and import of the saved buildings, from FSCompass's menu. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	private final FSCompass a = Drive.launch().get();
	private final File file = new File(Environment.getExternalStorageDirectory(),
			"FengShuiCompassRecord.xml");

	/** Menu, import/export dialog (0 import, 1 export): the message dialog's text. */
	private String importExport(int which) {
		Drive.menu(a, R.id.import_export);
		Drive.choose(which);
		String message = shadowOf(Drive.alert()).getMessage().toString();
		Drive.ok();
		return message;
	}

	@Test
	public void exportedBuildingsComeBackOnImport() {
		// Storage must be set mounted, or both actions stop at the storage check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Drive.save(a, "180", "1 Main St", "Flat 2");
		Drive.back(a);
		// XML special characters in an address must survive the round trip.
		Drive.save(a, "210", "Hill <House> & Co", "");
		assertEquals("The buildings were exported to " + file.getPath() + ".", importExport(1));
		Drive.rowMenu(a, 0, 1);
		Drive.ok();
		Drive.rowMenu(a, 0, 1);
		Drive.ok();
		assertEquals("The buildings were imported.", importExport(0));
		Drive.click(a, R.id.bottomright_block);
		assertEquals(List.of("1 Main St|Flat 2|Good for wealth",
				"Hill <House> & Co|Untitled address 2|Good for health and wealth"), Drive.rows(a));
	}

	@Test
	public void errorsGiveTheirMessages() throws Exception {
		assertEquals("The external storage is not mounted.", importExport(1));
		assertEquals("The external storage is not mounted.", importExport(0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted but empty: export finds no rows, and import finds no file yet.
		assertEquals("There is no building to export.", importExport(1));
		assertEquals("The file could not be read.", importExport(0));
		// A cut-off file fails on reading, so nothing is inserted.
		Files.writeString(file.toPath(), "<records><record><addr1>A</addr1>");
		assertEquals("The file could not be read.", importExport(0));
		// A column the table lacks fails at insert.
		Files.writeString(file.toPath(), "<records><record><colour>red</colour></record></records>");
		assertEquals("A building could not be added to the database.", importExport(0));
		file.delete();
		// A directory in the file's place makes writing fail.
		file.mkdir();
		Drive.save(a, "0", "A", "");
		assertEquals("The file could not be written.", importExport(1));
	}
}
