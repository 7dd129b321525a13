/*
 * Writes a list of cell records as rows of a new CSV file in a folder on external storage, and
 * returns that file, or null if storage is not writable or writing failed. writeCsv makes the
 * folder and a file name that is not taken, then writes a fixed header line. For each record it
 * formats the date, the time and a hex marker color, and passes them to formatRow, which builds
 * one line whose columns follow the header order. The color scheme is read from the app
 * preferences once per export, so every row uses the same scheme.
 */
package com.beltarex.gsmfieldtestlib.export;

import android.os.Environment;
import android.text.format.DateFormat;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmfieldtestlib.AppPreferences;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.CellRecord;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;
import com.beltarex.gsmfieldtestlib.util.CellInfoUtils;
import com.beltarex.gsmfieldtestlib.util.ColorScale;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

final class CsvExporter {

	static File writeCsv(List<CellRecord> markers, String fNameStart, String dirName) {
		File file = null;

		File root = Environment.getExternalStorageDirectory();
		if (root.canWrite()) {
			File dir = new File(root.getPath() + "/" + dirName);
			if (!dir.exists()) {
				dir.mkdir();
			}

			// The name is the given prefix plus a timestamp to the minute, so two exports in the
			// same minute would share a base name.
			String eFileName = fNameStart + "_" + DateFormat.format("yyyy-MM-dd_kk-mm", new Date());
			file = new File(dir, eFileName + ".csv");

			// On a collision the loop tries "name (2).csv", then "name (3).csv", and so on until
			// it finds a name that does not exist.
			int cnt = 2;
			while (file.exists()) {
				file = new File(dir, eFileName + " (" + cnt + ").csv");
				cnt++;
			}
			FileWriter filewriter = null;
			BufferedWriter out = null;
			try {
				filewriter = new FileWriter(file, false);
				out = new BufferedWriter(filewriter);

				// writing head
				StringBuilder sb = new StringBuilder();
				sb.append("Date").append(",");
				sb.append("Time").append(",");
				sb.append("Latitude").append(",");
				sb.append("Longitude").append(",");
				sb.append("Accuracy").append(",");
				sb.append("Cell ID").append(",");
				sb.append("LAC/TAC").append(",");
				sb.append("MCC").append(",");
				sb.append("MNC").append(",");
				sb.append("Color").append(",");
				sb.append("RSSI").append(",");
				sb.append("RSRP").append(",");
				sb.append("Type").append("\n");

				out.write(sb.toString());

				// writing rows
				AppPreferences prefs = CCMApplication.getPreferences();
				// FROM_BLUE_TO_GREEN picks the alternative palette in levelToColor, and any other
				// scheme uses the default one.
				AppPreferences.ColorScheme type = prefs.getMarkersColorScheme();
				boolean isBlue2Green = (type == AppPreferences.ColorScheme.FROM_BLUE_TO_GREEN);

				for (CellRecord m : markers) {
					Date timestamp = new Date(m.getSignal().timestamp);
					String date = formatDate(timestamp);
					String time = formatTime(timestamp);
					// The mask drops the alpha byte and %06x pads to six lowercase hex digits, so
					// an ARGB value of 0xFF00FF00 becomes "#00ff00".
					String color = String.format("#%06x", ColorScale.levelToColor(m.getHue(), isBlue2Green) & 0xffffff);
					String record = formatRow(m, date, time, color);
					out.write(record);
				}
			} catch (Exception e) {
				// Any failure turns the result into null, so the caller gets no file, although a
				// partly written file may remain on disk.
				file = null;
				Crashlytics.logException(e);
			} finally {
				// Flushing and closing happen on both the success and the failure path, and an
				// error while closing is ignored, so a file that was written is still returned.
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						//ignore
					}
				}
			}
		} else {
			// When storage is not writable, no file is created and the method returns null.
			Crashlytics.logException(new Exception("Root folder is not allowed to write files"));
		}
		return file;
	}
	
	/**
	 * Builds one CSV line ending in a newline, with columns in the same order as the header that
	 * writeCsv writes. Values are joined with commas as they come.
	 */
	static String formatRow(CellRecord rec, String date, String time, String color) {
		StringBuilder sb = new StringBuilder();
		
		CellId cell = rec.getCell();
		CellData signal = rec.getSignal();
		GeoPoint pos = rec.getPosition();
		
		double lat = pos.latitude;
		double lng = pos.longitude;
		
		int acc = pos.accuracy;
		
		int generation = cell.radioType;
		String cellId = CellInfoUtils.formatCellByType(cell.rawCid, generation, false);
		String lac = CellInfoUtils.formatLacByType(cell.areaCode, generation, false);
		String rssi = CellInfoUtils.formatSignalLevel(signal.asu, generation);
		String rsrp = "-";
		// RSRP is filled in only for generation 4, and every other radio type shows "-".
		if (generation == 4) {
			rsrp = String.valueOf(signal.rsrp);
		}

		// The operator code is split into MCC and MNC: "310260" gives "310" and "260", "310" gives
		// "310" and an empty MNC, and a null or shorter code leaves both empty.
		String mcc = "";
		String mnc = "";
		String operator = cell.operator;
		if (operator != null) {
			if (operator.length() >= 3) {
				mcc = operator.substring(0, 3);
			}
			
			if (operator.length() > 3) {
				mnc = operator.substring(3);
			}
		}
		
		String type = CellInfoUtils.getGenerationName(generation);
		
		sb.append(date).append(",");
		sb.append(time).append(",");
		sb.append(lat).append(",");
		sb.append(lng).append(",");
		sb.append(acc).append(",");
		sb.append(cellId).append(",");
		sb.append(lac).append(",");
		sb.append(mcc).append(",");
		sb.append(mnc).append(",");
		sb.append(color).append(",");
		sb.append(rssi).append(",");
		sb.append(rsrp).append(",");
		sb.append(type).append("\n");
		
		return sb.toString();
	}
	
	/**
	 * Formats the date part of a row, for example year-month-day with dashes.
	 */
	static String formatDate(Date timestamp) {
		return DateFormat.format("yyyy-MM-dd", timestamp).toString();
	}
	
	/**
	 * Formats the time of day to the second, separated by colons.
	 */
	static String formatTime(Date timestamp) {
		return DateFormat.format("kk:mm:ss", timestamp).toString();
	}
}
