/*
 * Builds display text for a located cell: a multi-line label with area code, MCC, MNC and
 * generation, and a label with the formatted cell id. Both follow the user's hex-format
 * preference.
 */
package com.beltarex.gsmfieldtestlib.util;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.LocatedCell;
import com.beltarex.gsmfieldtestpro.R;

public class CellLabels {
    public static String describeLocation(LocatedCell locatedCell) {
        boolean hex = CCMApplication.getPreferences().isHexFormat();
        CellId cell = locatedCell.getCell();
        // radio type 4 is LTE, which uses a tracking area code
        String locType = (cell.radioType == 4) ? "TAC: " : "LAC: ";
        int ac = cell.areaCode;
        // The operator splits as MCC = first three characters and MNC = the rest, e.g. "310260"
        // gives 310 and 260; a shorter or null operator gives empty parts. With hex on, area code
        // 4660 prints as "1234".
        return locType + (hex ? Integer.toHexString(ac) : Integer.toString(ac)) +
                " \nMCC: " + (cell.operator != null && cell.operator.length() >= 3 ? cell.operator.substring(0, 3) : "") +
                " \nMNC: " + (cell.operator != null && cell.operator.length() > 3 ? cell.operator.substring(3) : "") +
                " \n" + CCMApplication.getInstance().getString(R.string.snippet_type) + ": " +
                CellInfoUtils.getGenerationName(cell.radioType);
    }

    public static String describeCellId(LocatedCell locatedCell) {
        boolean hex = CCMApplication.getPreferences().isHexFormat();
        CellId cell = locatedCell.getCell();
        return "CID: " + CellInfoUtils.formatCellByType(cell.rawCid, cell.radioType, hex);
    }
}
