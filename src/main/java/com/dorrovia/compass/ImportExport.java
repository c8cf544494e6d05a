/*
 * Writes every row of a table to one XML file under the external storage directory and reads such
 * a file back into the table. Each record element holds one element per column, named after that
 * column. Each call first requires the storage to be mounted. It then leaves its outcome in result
 * as a localized message instead of throwing; result is null until the first call.
 */
package com.dorrovia.compass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports the rows of a table to an XML file in the external storage directory, and imports
 * them back: <records><record><addr1>...</addr1>...</record>...</records>, every column but _id.
 * getResult() is the message for the user.
 */
public class ImportExport {

	private final File file;
	private String result;

	public ImportExport(String path) {
		// The path is resolved against the storage directory once, at construction.
		file = new File(Environment.getExternalStorageDirectory(), path);
	}

	public String getResult() {
		return result;
	}

	private static boolean mounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void exportToXml(SQLiteDatabase db, String table, Context context) {
		if (!mounted()) {
			result = context.getString(R.string.error_no_sdcard);
			return;
		}
		Cursor c = db.query(table, null, null, null, null, null, null);
		try {
			// An empty table returns before any file is opened, so nothing is written.
			if (c.getCount() == 0) {
				result = context.getString(R.string.error_no_record);
				return;
			}
			try (OutputStream out = new FileOutputStream(file)) {
				XmlSerializer xml = Xml.newSerializer();
				xml.setOutput(out, "UTF-8");
				xml.startDocument("UTF-8", true);
				xml.startTag(null, "records");
				while (c.moveToNext()) {
					xml.startTag(null, "record");
					for (String column : c.getColumnNames()) {
						if (!column.equals("_id")) {
							// Every value is read as text, so all columns come back as strings on
							// import.
							String value = c.getString(c.getColumnIndex(column));
							xml.startTag(null, column).text(value).endTag(null, column);
						}
					}
					xml.endTag(null, "record");
				}
				xml.endTag(null, "records");
				xml.endDocument();
			} catch (Exception e) {
				result = context.getString(R.string.error_fail_to_write_file);
				return;
			}
		} finally {
			c.close();
		}
		result = context.getString(R.string.export_completed_prefix) + file.getPath()
				+ context.getString(R.string.export_completed_suffix);
	}

	public void importFromXml(SQLiteDatabase db, String table, Context context) {
		if (!mounted()) {
			result = context.getString(R.string.error_no_sdcard);
			return;
		}
		// The whole file is read first, so a malformed one adds nothing.
		List<ContentValues> rows = new ArrayList<ContentValues>();
		try (InputStream in = new FileInputStream(file)) {
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(in, "UTF-8");
			ContentValues row = null;
			// Start tags before the first record, such as records itself, are ignored because row
			// is still null. Any other tag goes into the latest record as a column, its text read
			// by nextText.
			for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				if (xml.getName().equals("record")) {
					row = new ContentValues();
					rows.add(row);
				} else if (row != null) {
					row.put(xml.getName(), xml.nextText());
				}
			}
			if (xml.getDepth() > 0) { // the parser ends a cut-off file without an error
				throw new IOException("cut-off file");
			}
		} catch (Exception e) {
			result = context.getString(R.string.error_fail_to_read_file);
			return;
		}
		for (ContentValues row : rows) {
			// Rows are inserted one by one, so those before a failing row stay in the table.
			if (db.insert(table, null, row) == -1) {
				result = context.getString(R.string.error_fail_to_insert);
				return;
			}
		}
		result = context.getString(R.string.import_completed);
	}
}
