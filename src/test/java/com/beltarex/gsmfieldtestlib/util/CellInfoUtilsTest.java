/*
 * Checks CellInfoUtils with fixed values and cell objects built by Robolectric. The first test
 * covers the text round trips of cell ids and generation names. The second covers the signal
 * scales and their markers for unknown values. The third reads fields from a built GSM cell and a
 * built LTE cell and picks the registered one. The tests share no state.
 */
package com.beltarex.gsmfieldtestlib.util;

import static org.junit.Assert.*;

import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;

/** The conversions the screen, the notification, the markers and the export/import rest on. */
@RunWith(RobolectricTestRunner.class)
public class CellInfoUtilsTest {

    @Test
    public void idsAndGenerationsSurviveExportAndImport() {
        // Only the low 16 bits are kept: 0x12345 becomes 0x2345, printed as "2345" in hex or 9029
        // in decimal.
        assertEquals("2345", CellInfoUtils.formatCell16(0x12345, true));
        assertEquals("9029", CellInfoUtils.formatCell16(0x12345, false));
        for (boolean hex : new boolean[] {true, false}) {
            // Formatting and then parsing with the same flag must give back the full 0x12345.
            assertEquals(0x12345, CellInfoUtils.parseLacCi(CellInfoUtils.formatLacCi(0x12345, hex), hex));
        }
        // The hex form splits the value into the part above the low byte and the low byte, so
        // 0xffffff gives ffff and ff.
        assertEquals("ffff-ff", CellInfoUtils.formatLacCi(0xffffff, true));
        for (int generation = 0; generation <= 4; generation++) {
            assertEquals(generation, CellInfoUtils.getGenerationFromName(CellInfoUtils.getGenerationName(generation)));
        }
        assertEquals(1, CellInfoUtils.getGenerationFromNetworkType(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(2, CellInfoUtils.getGenerationFromNetworkType(TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals(4, CellInfoUtils.getGenerationFromNetworkType(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(0, CellInfoUtils.getGenerationFromNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN));
    }

    @Test
    public void signalLevelsAndTheirUnknowns() {
        // ASU 19 gives 2·19 − 113 = −75 dBm, while 99, the unknown ASU, gives 0.
        assertEquals(-75, CellInfoUtils.gsmAsuToDbm(19));
        assertEquals(0, CellInfoUtils.gsmAsuToDbm(99));
        assertEquals(1f, CellInfoUtils.asuToFraction(31), 0f);
        assertEquals(-1f, CellInfoUtils.asuToFraction(99), 0f);
        assertEquals(0f, CellInfoUtils.lteRsrpToFraction(-150), 0f);
        assertEquals(1f, CellInfoUtils.lteRsrpToFraction(-30), 0f);
        // Integer.MAX_VALUE is Android's unavailable value, and it yields -1 instead of a
        // fraction.
        assertEquals(-1f, CellInfoUtils.lteRsrpToFraction(Integer.MAX_VALUE), 0f);
        assertEquals(-1f, CellInfoUtils.dbmToFraction(-113), 0f);
        assertEquals(1f, CellInfoUtils.dbmToFraction(-40), 0f);
    }

    @Test
    public void readingTheRegisteredCell() {
        CellInfo gsm = CellInfoGsmBuilder.newBuilder().setRegistered(false)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("250").setMnc("120").setCid(7).setLac(8).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build()).build();
        CellInfoLte lte = lte(Integer.MAX_VALUE, -100);
        // The operator code is the MCC followed by the MNC, keeping the MNC digits as given: 250
        // with 120, or 250 with 01.
        assertEquals("250120", CellInfoUtils.getOperatorCode(gsm));
        assertEquals("25001", CellInfoUtils.getOperatorCode(lte));
        // An LTE cell id of Integer.MAX_VALUE reads as -1.
        assertEquals(-1, CellInfoUtils.getCellId(lte));
        assertEquals(77, CellInfoUtils.getTac(lte));
        assertEquals(-100, CellInfoUtils.getLteDbm(lte));

        List<CellInfo> cells = Arrays.asList(gsm, lte);
        assertTrue(CellInfoUtils.isCellUsable(cells));
        assertSame(lte, CellInfoUtils.findRegisteredCell(cells, Integer.MAX_VALUE));
        // Cell id 7 matches only the unregistered GSM cell, so no cell is returned.
        assertNull(CellInfoUtils.findRegisteredCell(cells, 7));
        // A registered LTE cell with no RSRP makes the whole list unusable.
        assertFalse(CellInfoUtils.isCellUsable(Arrays.asList(gsm, lte(5, Integer.MAX_VALUE))));
    }

    private static CellInfoLte lte(int ci, int rsrp) {
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("250").setMnc("01").setCi(ci).setTac(77).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRssi(-70).setRsrp(rsrp).build()).build();
    }
}
