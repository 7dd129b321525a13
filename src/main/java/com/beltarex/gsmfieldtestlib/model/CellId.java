/*
 * Holds a cell's identity as raw cid, area code, operator and radio type in final fields, and
 * equals compares these field by field.
 */
package com.beltarex.gsmfieldtestlib.model;

/** Identifies a cell by its rawCid, area code, operator and radio type. */
public class CellId {

    public final int rawCid;
    public final int areaCode;
    public final String operator;
    public final int radioType;

    public CellId(int rawCid, int areaCode, String operator, int radioType) {
        this.rawCid = rawCid;
        this.areaCode = areaCode;
        this.operator = operator;
        this.radioType = radioType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof CellId)) {
            return false;
        }
        CellId other = (CellId) o;
        // The int fields are compared first; the operator is compared last with null handling, so
        // two null operators are equal, while one null operator makes the ids unequal.
        if (other.rawCid != rawCid) {
            return false;
        }
        if (other.areaCode != areaCode) {
            return false;
        }
        if (other.radioType != radioType) {
            return false;
        }
        if (other.operator == null && operator != null) {
            return false;
        }
        if (other.operator != null && operator == null) {
            return false;
        }
        // At this point both operators are null or both are non-null, so a null other.operator
        // means both are null.
        return other.operator == null || other.operator.equals(operator);
    }
}
