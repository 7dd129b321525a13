/*
 * Turns a list of cell records into a KML document on external storage, with one Placemark per
 * record and one shared icon Style per distinct marker color. writeKml uses the same folder,
 * unique-name and failure handling as the CSV export. After the header, one pass over the records
 * fills two buffers, styles in sb and placemarks in pm. Because both are written after the loop,
 * every Style comes before the Placemarks that point to it, and then the closing tags follow.
 */
package com.beltarex.gsmfieldtestlib.export;

import android.os.Environment;
import android.text.format.DateFormat;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmfieldtestlib.AppPreferences;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.model.CellRecord;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;
import com.beltarex.gsmfieldtestlib.util.CellInfoFormatter;
import com.beltarex.gsmfieldtestlib.util.ColorScale;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class KmlExporter {

	static File writeKml(List<CellRecord> markers, String fNameStart, String dirName) {
		File file = null;

		File root = Environment.getExternalStorageDirectory();
		if (root.canWrite()) {
			File dir = new File(root.getPath() + "/" + dirName);
			if (!dir.exists()) {
				dir.mkdir();
			}

			// The timestamped base name also becomes the document's name element.
			String eFileName = fNameStart + "_" + DateFormat.format("yyyy-MM-dd_kk-mm", new Date());
			file = new File(dir, eFileName + ".kml");

			int cnt = 2;
			while (file.exists()) {
				file = new File(dir, eFileName + " (" + cnt + ").kml");
				cnt++;
			}
			FileWriter filewriter = null;
			BufferedWriter out = null;
			try {
				filewriter = new FileWriter(file, false);
				out = new BufferedWriter(filewriter);

				// writing head
				StringBuilder sb = new StringBuilder();
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				sb.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n");
				sb.append("<Document>\n");
				sb.append("\t<name>").append(eFileName).append("</name>\n");

				out.write(sb.toString());

				// writing styles and placemarks
				sb.setLength(0);
				StringBuilder pm = new StringBuilder();
				// The set gives exactly one Style per color. Its insertion order makes the styles
				// appear in the order their colors are first used.
				Set<Integer> colorSet = new LinkedHashSet<Integer>();
				// A null list still produces a valid document, just with no styles or placemarks.
				if (markers != null) {
					AppPreferences.ColorScheme type = CCMApplication.getPreferences().getMarkersColorScheme();
					boolean isBlue2Green = (type == AppPreferences.ColorScheme.FROM_BLUE_TO_GREEN);
					// Placemarks are named by 1-based position in the list.
					int placemarkNumber = 1;
					for (CellRecord m : markers) {
						int rgb = ColorScale.levelToColor(m.getHue(), isBlue2Green);
						if (!colorSet.contains(rgb)) {
							appendStyle(sb, rgb);
							colorSet.add(rgb);
						}
						appendPlacemark(pm, m, placemarkNumber, isBlue2Green);
						placemarkNumber++;
					}
				}
				out.write(sb.toString());
				out.write(pm.toString());

				// writing footer and closing file
				StringBuilder foot = new StringBuilder();
				foot.append("</Document>\n</kml>");
				out.write(foot.toString());
			} catch (Exception e) {
				// On failure the method returns null, as in the CSV export, even if part of the
				// document is already on disk.
				file = null;
				Crashlytics.logException(e);
			} finally {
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
			Crashlytics.logException(new Exception("Root folder is not allowed to write files"));
		}
		return file;
	}

	/**
	 * The style id is "color_" followed by the ARGB hex of the color, and appendPlacemark must
	 * build the same id for its styleUrl to resolve.
	 */
	private static void appendStyle(StringBuilder sb, int color) {
		String colorString = ColorScale.toArgbHex(color);
		sb.append("\t<Style id=\"").append("color_").append(colorString).append("\">\n");
		sb.append("\t\t<IconStyle>\n");
		sb.append("\t\t\t<scale>").append("1.2").append("</scale>\n");
		sb.append("\t\t\t<color>").append(colorString).append("</color>\n");
		sb.append("\t\t\t<Icon>\n");
		sb.append("\t\t\t\t<href>").append("http://www.gstatic.com/mapspro/images/stock/959-wht-circle-blank.png").append("</href>\n");
		sb.append("\t\t\t</Icon>\n");
		sb.append("\t\t</IconStyle>\n");
		sb.append("\t</Style>\n");
	}

	/**
	 * Appends one Placemark whose styleUrl refers to the Style that writeKml emitted for this
	 * record's color.
	 */
	private static void appendPlacemark(StringBuilder sb, CellRecord rec, int number, boolean isBlue2Green) {
		GeoPoint pos = rec.getPosition();
		double lat = pos.latitude;
		double lng = pos.longitude;
		// The color is computed again from the same hue and scheme, so it matches the key that
		// writeKml put in colorSet.
		int rgb = ColorScale.levelToColor(rec.getHue(), isBlue2Green);
		String colorString = ColorScale.toArgbHex(rgb);

		sb.append("\t<Placemark>\n");
		sb.append("\t\t<styleUrl>#").append("color_").append(colorString).append("</styleUrl>\n");
		sb.append("\t\t<name>").append(number).append("</name>\n");
		// The formatted text goes inside CDATA, so characters such as < or & in it do not break
		// the XML.
		sb.append("\t\t<description><![CDATA[")
				.append("RSSI: ").append(CellInfoFormatter.formatSignalValue(rec)).append(" \n")
				.append(CellInfoFormatter.buildCellInfoText(rec))
				.append("]]></description>\n");
		sb.append("\t\t<Point>\n");
		// KML coordinates are given as longitude, latitude, altitude, so lng comes first and the
		// altitude is fixed at 0.0.
		sb.append("\t\t\t<coordinates>").append(Double.toString(lng)).append(",").append(Double.toString(lat)).append(",").append("0.0").append("</coordinates>\n");
		sb.append("\t\t</Point>\n");
		sb.append("\t</Placemark>\n");
	}
}
