/*
 * Reports whether every element of an int array is zero; an empty array gives true.
 */
package com.beltarex.gsmfieldtestlib.util;

public class IntArrays {
    public static boolean allZero(int[] values) {
        for (int i=0; i<values.length; i++)
            if (values[i] != 0) {
                return false;
            }
        return true;
    }
}
