/*
 * Reads cell ids, area codes and signal values from Android telephony objects and turns them into
 * display strings, ASU or dBm numbers and 0..1 fractions. Technology travels as an int code (0
 * unknown, 1 GSM, 2 UMTS, 3 CDMA, 4 LTE), made by getGenerationFromName or
 * getGenerationFromNetworkType and read by the ByType formatters, dbmToAsu and formatSignalLevel.
 * Most readers report missing data with sentinels rather than exceptions: -1 for ids and area
 * codes, 99 for ASU and most signal readings, and Integer.MAX_VALUE for LTE RSRP and dBm. The
 * converters check these same sentinels. Subtype readers sit behind SDK version checks, and some
 * LTE values come from private fields or toString text.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.Locale;

public final class CellInfoUtils {
   /**
    * Maps a technology name to the int code used across this class. Matching is case-sensitive,
    * any other name gives 0, and a null name throws NullPointerException from the string switch.
    */
   public static int getGenerationFromName(String name) {
      switch (name) {
         case "GSM":
            return 1;
         case "UMTS":
            return 2;
         case "LTE":
            return 4;
         case "CDMA":
            return 3;
      }
      
      return 0;
   }
   
   /**
    * Tech codes follow getGenerationFromName. GSM, UMTS and unknown ids keep only their low 16
    * bits, CDMA ids print in full, and LTE ids are split into area and cell parts. Any other code
    * yields an empty string.
    */
   public static String formatCellByType(int cell, int tech, boolean hex) {
      switch (tech) {
         case 0: //Unknown
         case 1: //GSM
         case 2: //UMTS
            return CellInfoUtils.formatCell16(cell, hex);
         case 3: //CDMA
            return CellInfoUtils.formatCell32(cell, hex);
         case 4: //LTE
            return CellInfoUtils.formatLacCi(cell, hex);
      }
      
      return "";
   }
   
   /**
    * Builds an MCC+MNC string from a GSM, LTE or (on API 18+) WCDMA identity. Every other cell
    * type, CDMA included, leaves both values at -1 and so gives "".
    */
   public static String getOperatorCode(CellInfo cellInfo) {
      CellIdentityGsm cgsm;
      CellIdentityLte clte;
      CellIdentityWcdma cwcdma;
      int mcc = -1;
      int mnc = -1;
      
      if (cellInfo instanceof CellInfoGsm) {
         cgsm = ((CellInfoGsm)cellInfo).getCellIdentity();
         mcc = cgsm.getMcc();
         mnc = cgsm.getMnc();
      }
      else if (cellInfo instanceof CellInfoLte) {
         clte = ((CellInfoLte)cellInfo).getCellIdentity();
         mcc = clte.getMcc();
         mnc = clte.getMnc();
      }
      else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
         if (cellInfo instanceof CellInfoWcdma) {
            cwcdma = ((CellInfoWcdma)cellInfo).getCellIdentity();
            mcc = cwcdma.getMcc();
            mnc = cwcdma.getMnc();
         }
      }
      
      // Both values must lie in 0..999, so an unset value such as Integer.MAX_VALUE falls through
      // to "".
      if (0 <= mcc && 0 <= mnc && mcc < 1000 && mnc < 1000)
      {
         // An MNC above 99 is printed with three digits and any other with two. For example, MCC
         // 310 with MNC 260 gives "310260", and MCC 262 with MNC 1 gives "26201".
         if (99 < mnc) {
            return String.format(Locale.getDefault(), "%d%03d", mcc, mnc);
         }
         else {
            return String.format(Locale.getDefault(), "%d%02d", mcc, mnc);
         }
      }
      else {
         return "";
      }
   }
   
   /**
    * Returns the GSM CID, LTE CI, CDMA base station id or (on API 18+) WCDMA CID. The framework's
    * Integer.MAX_VALUE for an unavailable value becomes -1, and null input, older APIs or an
    * unhandled type also give -1.
    */
   public static int getCellId(CellInfo cellInfo) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
         if (cellInfo == null) {
            return -1;
         }
         
         if (cellInfo instanceof CellInfoGsm)
         {
            int cid = ((CellInfoGsm)cellInfo).getCellIdentity().getCid();
            if (cid == Integer.MAX_VALUE) {
               return -1;
            }
            else {
               return cid;
            }
         }
         else if (cellInfo instanceof CellInfoLte) {
            int ci = ((CellInfoLte)cellInfo).getCellIdentity().getCi();
            if (ci == Integer.MAX_VALUE) {
               return -1;
            }
            else {
               return ci;
            }
         }
         else if (cellInfo instanceof CellInfoCdma) {
            int bsid = ((CellInfoCdma)cellInfo).getCellIdentity().getBasestationId();
            if (bsid == Integer.MAX_VALUE) {
               return -1;
            }
            else {
               return bsid;
            }
         }
         else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (cellInfo instanceof CellInfoWcdma) {
               int cid = ((CellInfoWcdma)cellInfo).getCellIdentity().getCid();
               if (cid == Integer.MAX_VALUE) {
                  return -1;
               }
               else {
                  return cid;
               }
            }
         }
      }
      
      return -1;
   }
   
   /**
    * Legacy CellLocation path. A GSM cid of 0 counts as missing and becomes -1, while the CDMA
    * base station id is passed through unchanged.
    */
   public static int getCellIdFromLocation(android.telephony.CellLocation loc) {
      // Try to get Cell ID from CellLocation (GSM and CDMA)
      if (loc == null) {
         return -1;
      }
      
      if (loc instanceof GsmCellLocation){
         int cid = ((GsmCellLocation)loc).getCid();
         if (cid == 0) {
            return -1;
         }
         
         return cid;
      }
      else if (loc instanceof CdmaCellLocation) {
         return ((CdmaCellLocation)loc).getBaseStationId();
      }
      else {
         return -1;
      }
   }
   
   /**
    * The mask keeps the low 16 bits, so 70000 (0x11170) prints as 4464, or as "1170" in hex.
    */
   public static String formatCell16(int cell, boolean hex) {
      cell &= 0x00ffff;
      return hex ? Integer.toHexString(cell) : Integer.toString(cell);
   }
   
   /**
    * Prints the whole int, so a negative value prints as signed decimal or as two's-complement
    * hex; for example, -1 gives "ffffffff".
    */
   public static String formatCell32(int cell, boolean hex) {
      return hex ? Integer.toHexString(cell) : Integer.toString(cell);
   }
   
   /**
    * Splits the value into its upper 24 bits and its lowest 8 bits. For example, 0x123456 gives
    * "1234-56" in hex and "4660-86" in decimal.
    */
   public static String formatLacCi(int lacci, boolean hex) {
      // The arithmetic shift copies the sign bit in from the left, and the mask clears those bits,
      // so the area part is never negative.
      int lac = (lacci >> 8) & 0x00ffffff;
      int ci  = lacci & 0x000000ff;
      
      if (hex) {
         return Integer.toHexString(lac) + "-" + Integer.toHexString(ci);
      }
      else {
         return lac + "-" + ci;
      }
   }
   
   /**
    * Inverse of formatLacCi: "1234-56" in hex gives 0x1234 * 256 + 0x56 = 0x123456. Text that does
    * not split into exactly two parts gives -1, a part that is not a number throws
    * NumberFormatException, and null throws NullPointerException.
    */
   public static int parseLacCi(String lacciStr, boolean hex) {
      String[] arr = lacciStr.split("-");
      if (arr.length != 2) {
         return -1;
      }
      
      if (hex) {
         return Integer.parseInt(arr[0], 16) * 256 +
                Integer.parseInt(arr[1], 16);
      }
      else {
         return Integer.parseInt(arr[0]) * 256 +
                Integer.parseInt(arr[1]);
      }
   }
   
   /**
    * Area code formatting by tech code. GSM, UMTS and unknown use formatLac, LTE uses formatTac,
    * and CDMA or any other code gives "".
    */
   public static String formatLacByType(int lac, int tech, boolean hex) {
      switch (tech) {
         case 0: //Unknown
         case 1: //GSM
         case 2: //UMTS
            return CellInfoUtils.formatLac(lac, hex);
         case 4: //LTE
            return CellInfoUtils.formatTac(lac, hex);
      }
      
      return "";
   }
   
   /**
    * Covers GSM, and WCDMA on API 18 and newer. LTE area codes come from getTac.
    */
   public static int getLac(CellInfo cellInfo) {
      if (cellInfo == null) {
         return -1;
      }
      
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
         if (cellInfo instanceof CellInfoGsm)
         {
            int lac = ((CellInfoGsm)cellInfo).getCellIdentity().getLac();
            // The framework's Integer.MAX_VALUE for an unavailable LAC is mapped to the -1
            // sentinel used by the other readers.
            if (lac == Integer.MAX_VALUE) {
               return -1;
            }
            else {
               return lac;
            }
         }
         else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (cellInfo instanceof CellInfoWcdma) {
               int lac = ((CellInfoWcdma)cellInfo).getCellIdentity().getLac();
               if (lac == Integer.MAX_VALUE) {
                  return -1;
               }
               else {
                  return lac;
               }
            }
         }
      }
      
      return -1;
   }
   
   /**
    * Only a GsmCellLocation carries a LAC here. A LAC of 0 is treated as missing and gives -1,
    * unlike getRawLac, which returns 0 as it is.
    */
   public static int getLacFromLocation(android.telephony.CellLocation loc) {
      if (loc == null) {
         return -1;
      }
      
      if (loc instanceof GsmCellLocation){
         int lac = ((GsmCellLocation)loc).getLac();
         if (lac == 0) {
            return -1;
         }
         
         return lac;
      }
      else {
         return -1;
      }
   }
   
   /**
    * Unlike formatCell16, the value is printed without masking.
    */
   public static String formatLac(int lac, boolean hex) {
      return hex ? Integer.toHexString(lac) : Integer.toString(lac);
   }
   
   /**
    * Returns the LTE tracking area code on API 17 and newer. Integer.MAX_VALUE, null, older APIs
    * and every non-LTE cell give -1.
    */
   public static int getTac(CellInfo cellInfo) {
      if (cellInfo == null) {
         return -1;
      }
      
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
         if (cellInfo instanceof CellInfoLte) {
            int tac = ((CellInfoLte)cellInfo).getCellIdentity().getTac();
            if (tac == Integer.MAX_VALUE) {
               return -1;
            }
            else {
               return tac;
            }
         }
      }
      
      return -1;
   }
   
   /**
    * Returns the GSM LAC without treating 0 as missing. Null and non-GSM locations give -1.
    */
   public static int getRawLac(android.telephony.CellLocation loc) {
      if (loc == null) {
         return -1;
      }
      
      if (loc instanceof GsmCellLocation) {
         return ((GsmCellLocation)loc).getLac();
      }
      else {
         return -1;
      }
   }
   
   public static String formatTac(int tac, boolean hex) {
      return hex ? Integer.toHexString(tac) : Integer.toString(tac);
   }
   
   /**
    * Returns the ASU of a GSM, LTE, WCDMA (API 18+) or CDMA cell. Null input, older APIs and
    * unhandled types give 99.
    */
   public static int getAsuLevel(CellInfo cellInfo) {
      if (cellInfo == null) {
         return 99;
      }
      
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
         if (cellInfo instanceof CellInfoGsm)
         {
            return ((CellInfoGsm)cellInfo).getCellSignalStrength().getAsuLevel();
         }
         else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (cellInfo instanceof CellInfoLte)
            {
               CellSignalStrengthLte cssl = ((CellInfoLte)cellInfo).getCellSignalStrength();
               int mSignalStrength;
               // For LTE, the private mSignalStrength field is read through Reflection.getField. A
               // null result counts as 99, which makes the string fallback below run.
               Object field = Reflection.getField(cssl, "mSignalStrength");
               if (field != null)
               {
                  mSignalStrength = (int)field;
               }
               else {
                  mSignalStrength = 99;
               }
               
               if (mSignalStrength == 99)
               {
                  //Fall back to the "ss=" value in the string form of the signal strength
                  String str = cssl.toString();
                  // The fallback expects the second space-separated token of toString to be
                  // "ss=<value>". A value that does not parse gives 99, and any other token is
                  // logged to Crashlytics before giving 99.
                  String mSignalStrengthStr = str.split(" ")[1];
                  if (mSignalStrengthStr != null && mSignalStrengthStr.startsWith("ss="))
                  {
                     String ssValue = mSignalStrengthStr.split("=")[1];
                     try {
                        mSignalStrength = Integer.parseInt(ssValue);
                     } catch (NumberFormatException e) {
                        mSignalStrength = 99;
                     }
                  }
                  else
                  {
                     Crashlytics.logException(new Exception("Unexpected SignalStrength string", new Exception(mSignalStrengthStr)));
                     mSignalStrength = 99;
                  }
               }
               
               return mSignalStrength;
            }
         }
         
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (cellInfo instanceof CellInfoWcdma)
            {
               return ((CellInfoWcdma)cellInfo).getCellSignalStrength().getAsuLevel();
            }
         }
         
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (cellInfo instanceof CellInfoCdma)
            {
               return ((CellInfoCdma)cellInfo).getCellSignalStrength().getAsuLevel();
            }
         }
      }
      
      return 99;
   }
   
   /**
    * A GSM ASU in 0..31, or 99, is returned as it is. Any other value is logged and then read as
    * dBm: values outside -113..-13 give 99, values above -51 are capped at -51, and the result is
    * (dBm + 113) / 2. For example, -80 gives 16 and -20 gives 31.
    */
   public static int getGsmAsu(SignalStrength sl) {
      if (sl == null) {
         return 99;
      }
      
      int gsmSignalStrength = sl.getGsmSignalStrength();
      if (gsmSignalStrength < 0 || 31 < gsmSignalStrength) {
         if (gsmSignalStrength == 99) {
            return gsmSignalStrength;
         }
      }
      else {
         return gsmSignalStrength;
      }
      
      Crashlytics.logException(new Throwable("Suspicious ASU: " + gsmSignalStrength));
      
      if (gsmSignalStrength < -113 || -13 < gsmSignalStrength) {
         return 99;
      }
      
      //Radio is returning signal strength in the original form
      if (-51 < gsmSignalStrength) {
         gsmSignalStrength = -51;
      }
      return (gsmSignalStrength + 113) / 2;
   }
   
   /**
    * A CDMA dBm of 0 counts as no reading and becomes 99, as does a null SignalStrength.
    */
   public static int getCdmaDbm(SignalStrength sl) {
      if (sl == null) {
         return 99;
      }
      
      int dbm = sl.getCdmaDbm();
      if (dbm != 0) {
         return dbm;
      }
      else {
         return 99;
      }
   }
   
   /**
    * On API 14 and newer, reads the private mLteSignalStrength field through Reflection.getField
    * and uses 99 when it is absent. Older APIs take the ninth space-separated token of toString,
    * but only when there are more than nine tokens.
    */
   public static int getLteSignal(SignalStrength sl) {
      int mLteSignalStrength;
      
      if (sl == null) {
         return 99;
      }
      
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         Object field = Reflection.getField(sl, "mLteSignalStrength");
         if (field != null) {
            mLteSignalStrength = (int)field;
         }
         else {
            mLteSignalStrength = 99;
         }
      }
      else {
         String str = sl.toString();
         String[] splitted = str.split(" ");
         int sslength = splitted.length;
         if (9 < sslength) {
            String mLteSignalStrengthStr = splitted[8];
            try {
               mLteSignalStrength = Integer.parseInt(mLteSignalStrengthStr);
            } catch (NumberFormatException e) {
               mLteSignalStrength = 99;
            }
         }
         else {
            mLteSignalStrength = 99;
         }
      }
      
      return mLteSignalStrength;
   }
   
   /**
    * LTE (code 4) uses dBm + 140 and every other code uses (dBm + 113) / 2. For example, -100 dBm
    * gives 40 on LTE and -85 dBm gives 14 elsewhere, with integer division truncating toward zero.
    */
   public static int dbmToAsu(int dbm, int tech) {
      // A dBm of 0 gives the 99 sentinel instead of an ASU value.
      if (dbm == 0) {
         return 99;
      }
      
      if (tech == 4) { //LTE
         return dbm + 140;
      }
      else {
         return (dbm + 113) / 2;
      }
   }
   
   /**
    * For GSM, UMTS and unknown, sig is taken as a GSM ASU and shown in dBm, so 20 gives "-73". For
    * CDMA the value itself is shown. In both cases 99 shows "-", as does a CDMA value of 0. LTE
    * always shows "-", and other codes give "".
    */
   public static String formatSignalLevel(int sig, int tech) {
      int v;
      
      switch (tech) {
         case 2: //UMTS
         case 0: //Unknown
         case 1: //GSM
            v = CellInfoUtils.gsmAsuToDbm(sig);
            return v == 0 ? "-" : String.valueOf(v);
         case 3: //CDMA
            v = CellInfoUtils.normalizeAsu(sig);
            return v == 0 ? "-" : String.valueOf(v);
         case 4: //LTE
            return "-";
      }
      
      return "";
   }
   
   /**
    * Uses the same two sources as getLteSignal, but reads mLteRsrp and falls back to the tenth
    * toString token. Integer.MAX_VALUE marks a missing value, and a parsed value above zero is
    * rejected the same way.
    */
   public static int getLteRsrp(SignalStrength sl) {
      int mLteRsrp;
      
      if (sl == null) {
         return Integer.MAX_VALUE;
      }
      
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         Object field = Reflection.getField(sl, "mLteRsrp");
         if (field != null) {
            mLteRsrp = (int)field;
         }
         else {
            mLteRsrp = Integer.MAX_VALUE;
         }
      }
      else {
         String str = sl.toString();
         String[] splitted = str.split(" ");
         int sslength = splitted.length;
         if (9 < sslength) {
            String mLteRsrpStr = splitted[9];
            try {
               mLteRsrp = Integer.parseInt(mLteRsrpStr);
               if (0 < mLteRsrp) {
                  mLteRsrp = Integer.MAX_VALUE; //Wide sanity check
               }
            } catch (NumberFormatException e) {
               mLteRsrp = Integer.MAX_VALUE;
            }
         }
         else {
            mLteRsrp = Integer.MAX_VALUE;
         }
      }
      
      return mLteRsrp;
   }
   
   /**
    * Returns the framework dBm of an LTE cell. Null input, older APIs and non-LTE cells give
    * Integer.MAX_VALUE, the sentinel that lteRsrpToFraction checks.
    */
   public static int getLteDbm(CellInfo cellInfo) {
      if (cellInfo == null) {
         return Integer.MAX_VALUE;
      }
      
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
         if (cellInfo instanceof CellInfoLte) {
            return ((CellInfoLte)cellInfo).getCellSignalStrength().getDbm();
         }
      }
      
      return Integer.MAX_VALUE;
   }
   
   /**
    * Judges only the first registered cell in the list. When none is registered, primaryCell stays
    * null, getAsuLevel returns 99 and the result is false. Below API 17 the result is always
    * false.
    */
   public static boolean isCellUsable(List<CellInfo> cells) {
      CellInfo primaryCell = null;
      
      if (cells == null || cells.size() == 0) {
         return false;
      }
      
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
         for (CellInfo c : cells) {
            if (c.isRegistered()) {
               primaryCell = c;
               break;
            }
         }
         
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (primaryCell instanceof CellInfoWcdma) {
               //Skip cells with bogus ids
               int cellId = ((CellInfoWcdma)primaryCell).getCellIdentity().getCid();
               // A WCDMA CID of 0 or -1 rejects the cell before its signal is checked.
               if (cellId == 0 || cellId == -1) {
                  return false;
               }
            }
         }
         
         //Skip cells with bogus signal levels
         int level = CellInfoUtils.getAsuLevel(primaryCell);
         // An ASU of 0 or 99, a WCDMA cell at 31, or an LTE cell without a dBm reading each make
         // the cell unusable.
         if (level == 99 || level == 0) {
            return false;
         }
         
         if (primaryCell instanceof CellInfoWcdma && level == 31) {
            return false;
         }
         
         if (primaryCell instanceof CellInfoLte) {
            int lte_rsrp = CellInfoUtils.getLteDbm(primaryCell);
            if (lte_rsrp == Integer.MAX_VALUE) {
               return false;
            }
         }
      }
      else {
         return false;
      }
      
      return true;
   }
   
   /**
    * Returns the first registered cell whose raw framework id equals cellId, or null if none does.
    * Ids are compared without mapping, so a -1 from getCellId does not match a cell that reports
    * Integer.MAX_VALUE. WCDMA cells match only on API 18+, and the list must not be null.
    */
   public static CellInfo findRegisteredCell(List<CellInfo> cells, int cellId) {
      for (CellInfo info : cells) {
         if (!info.isRegistered()) {
            continue;
         }
         
         if (info instanceof CellInfoGsm) {
            if (cellId == ((CellInfoGsm) info).getCellIdentity().getCid()) {
               return info;
            }
         }
         else if (info instanceof CellInfoWcdma) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
               if (cellId == ((CellInfoWcdma) info).getCellIdentity().getCid()) {
                  return info;
               }
            }
         }
         else if (info instanceof CellInfoLte) {
            if (cellId == ((CellInfoLte) info).getCellIdentity().getCi()) {
               return info;
            }
         }
         else if (info instanceof CellInfoCdma) {
            if (cellId == ((CellInfoCdma) info).getCellIdentity().getBasestationId()) {
               return info;
            }
         }
      }
      
      return null;
   }
   
   /**
    * Maps TelephonyManager network type constants to display names. Unlisted types give "".
    */
   public static String getNetworkTypeName(int ntype) {
      String networkTypeString = "";
      
      switch (ntype) {
         case TelephonyManager.NETWORK_TYPE_GPRS:
            networkTypeString = "GPRS";
            break;
         case TelephonyManager.NETWORK_TYPE_EDGE:
            networkTypeString = "EDGE";
            break;
         case TelephonyManager.NETWORK_TYPE_UMTS:
            networkTypeString = "UMTS";
            break;
         case TelephonyManager.NETWORK_TYPE_HSDPA:
            networkTypeString = "HSDPA";
            break;
         case TelephonyManager.NETWORK_TYPE_HSUPA:
            networkTypeString = "HSUPA";
            break;
         case TelephonyManager.NETWORK_TYPE_HSPA:
            networkTypeString = "HSPA";
            break;
         case TelephonyManager.NETWORK_TYPE_CDMA:
            networkTypeString = "CDMA";
            break;
         case TelephonyManager.NETWORK_TYPE_EVDO_0:
            networkTypeString = "EVDO revision 0";
            break;
         case TelephonyManager.NETWORK_TYPE_EVDO_A:
            networkTypeString = "EVDO revision A";
            break;
         case TelephonyManager.NETWORK_TYPE_EVDO_B:
            networkTypeString = "EVDO revision B";
            break;
         case TelephonyManager.NETWORK_TYPE_1xRTT:
            networkTypeString = "1xRTT";
            break;
         case TelephonyManager.NETWORK_TYPE_LTE:
            networkTypeString = "LTE";
            break;
         case TelephonyManager.NETWORK_TYPE_HSPAP:
            networkTypeString = "HSPA+";
            break;
         case TelephonyManager.NETWORK_TYPE_IDEN:
            networkTypeString = "iDen";
            break;
         case TelephonyManager.NETWORK_TYPE_EHRPD:
            networkTypeString = "eHRPD";
            break;
         case TelephonyManager.NETWORK_TYPE_GSM:
            networkTypeString = "GSM";
            break;
         case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            networkTypeString = "TD-SCDMA";
            break;
         case TelephonyManager.NETWORK_TYPE_IWLAN:
            networkTypeString = "IWLAN";
            break;
      }
      
      return networkTypeString;
   }
   
   /**
    * Inverse of getGenerationFromName for codes 1 to 4. Zero and any other value give "Unknown".
    */
   public static String getGenerationName(int gen) {
      switch (gen) {
         case 1:
            return "GSM";
         case 2:
            return "UMTS";
         case 3:
            return "CDMA";
         case 4:
            return "LTE";
         case 0:
         default:
            return "Unknown";
      }
   }
   
   /**
    * Groups network types into tech codes. EVDO, 1xRTT, eHRPD, iDen, IWLAN and unlisted types fall
    * through to 0.
    */
   public static int getGenerationFromNetworkType(int ntype) {
      switch (ntype) {
         case TelephonyManager.NETWORK_TYPE_GPRS:
         case TelephonyManager.NETWORK_TYPE_EDGE:
         case TelephonyManager.NETWORK_TYPE_GSM:
            return 1;

         case TelephonyManager.NETWORK_TYPE_UMTS:
         case TelephonyManager.NETWORK_TYPE_HSDPA:
         case TelephonyManager.NETWORK_TYPE_HSUPA:
         case TelephonyManager.NETWORK_TYPE_HSPA:
         case TelephonyManager.NETWORK_TYPE_HSPAP:
            return 2;

         case TelephonyManager.NETWORK_TYPE_CDMA:
         case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            return 3;

         case TelephonyManager.NETWORK_TYPE_LTE:
            return 4;
      }
      
      return 0;
   }
   
   /**
    * Turns a GSM ASU into dBm: 31 gives -51 and 0 gives -113. The value 99 gives 0, which
    * formatSignalLevel shows as "-".
    */
   public static int gsmAsuToDbm(int sig) {
      if (sig == 99) {
         return 0;
      }
      
      return -113 + 2 * sig;
   }
   
   /**
    * Maps the 99 sentinel to 0 and passes every other value through unchanged.
    */
   public static int normalizeAsu(int sig) {
      if (sig == 99) {
         return 0;
      }
      else {
         return sig;
      }
   }
   
   /**
    * Scales an ASU of 0..31 to 0..1, so 15 gives about 0.48. A value of 99 or any negative value
    * gives -1, and values above 31 are not clamped, so they give more than 1.
    */
   public static float asuToFraction(int asu) {
      if (asu == 99 || asu < 0) {
         return -1f;
      }
      else {
         return ((float)asu) / 31f;
      }
   }
   
   /**
    * At -113 dBm and below, or for 99, the result is -1. At -51 and above the result is 1. For
    * example, -82 gives 31 / 62 = 0.5.
    */
   public static float dbmToFraction(int dbm) {
      if (dbm == 99 || dbm <= -113) {
         return -1f;
      }
      else if (dbm >= -51) {
         return 1f;
      }
      else {
         return ((float)(dbm + 113)) / 62f;
      }
   }
   
   /**
    * Shifts RSRP by 140, clamps the result to 0..97 and divides by 97. For example, -100 gives 40
    * / 97 (about 0.41), -150 gives 0 and -30 gives 1, while Integer.MAX_VALUE gives -1.
    */
   public static float lteRsrpToFraction(int rsrp) {
      if (rsrp == Integer.MAX_VALUE) {
         return -1f;
      }
      else {
         if (rsrp < -140) {
            rsrp = 0;
         }
         else {
            rsrp += 140;
         }
         if (rsrp > 97) {
            rsrp = 97;
         }
         return ((float)rsrp) / 97f;
      }
   }
}
