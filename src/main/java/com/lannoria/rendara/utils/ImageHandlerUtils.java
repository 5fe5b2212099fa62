/*
 * Supplies two lazily built tables of drawable ids, one for normal images and one for charge
 * images, each ordered by the number in the resource name. Each getter fills its static array on
 * first use and then returns that same array on every later call, so all callers share one
 * instance and any change to it is seen by all of them.
 */
package com.lannoria.rendara.utils;

import com.lannoria.rendara.R;

public class ImageHandlerUtils {
    /**
     * Built by getNormal; holds 51 ids for normal_0 through normal_100 in steps of 2.
     */
    private static int[] normalInts;
    /**
     * Built by getCharge; holds 50 ids for charge_2 through charge_100 in steps of 2.
     */
    private static int[] chargeInts;
    private static int[] realImages;

    /**
     * Index i maps to normal_(2*i): index 0 is normal_0, index 25 is normal_50 and index 50 is
     * normal_100, so a percentage p sits at index p / 2 when p is even.
     */
    public static int[] getNormal() {
        // Rebuilds when the field is null or empty, so the table is created once and then reused.
        if (normalInts == null || normalInts.length == 0) {
            normalInts = new int[]{
                    R.mipmap.normal_0,
                    R.mipmap.normal_2,
                    R.mipmap.normal_4,
                    R.mipmap.normal_6,
                    R.mipmap.normal_8,
                    R.mipmap.normal_10,
                    R.mipmap.normal_12,
                    R.mipmap.normal_14,
                    R.mipmap.normal_16,
                    R.mipmap.normal_18,
                    R.mipmap.normal_20,
                    R.mipmap.normal_22,
                    R.mipmap.normal_24,
                    R.mipmap.normal_26,
                    R.mipmap.normal_28,
                    R.mipmap.normal_30,
                    R.mipmap.normal_32,
                    R.mipmap.normal_34,
                    R.mipmap.normal_36,
                    R.mipmap.normal_38,
                    R.mipmap.normal_40,
                    R.mipmap.normal_42,
                    R.mipmap.normal_44,
                    R.mipmap.normal_46,
                    R.mipmap.normal_48,
                    R.mipmap.normal_50,
                    R.mipmap.normal_52,
                    R.mipmap.normal_54,
                    R.mipmap.normal_56,
                    R.mipmap.normal_58,
                    R.mipmap.normal_60,
                    R.mipmap.normal_62,
                    R.mipmap.normal_64,
                    R.mipmap.normal_66,
                    R.mipmap.normal_68,
                    R.mipmap.normal_70,
                    R.mipmap.normal_72,
                    R.mipmap.normal_74,
                    R.mipmap.normal_76,
                    R.mipmap.normal_78,
                    R.mipmap.normal_80,
                    R.mipmap.normal_82,
                    R.mipmap.normal_84,
                    R.mipmap.normal_86,
                    R.mipmap.normal_88,
                    R.mipmap.normal_90,
                    R.mipmap.normal_92,
                    R.mipmap.normal_94,
                    R.mipmap.normal_96,
                    R.mipmap.normal_98,
                    R.mipmap.normal_100};
        }
        // Returns the cached field itself rather than a copy, so writes through the result change
        // the table for later callers.
        return normalInts;
    }

    /**
     * Unlike getNormal, this table has no 0 entry, so index i maps to charge_(2*(i+1)): index 0 is
     * charge_2, index 24 is charge_50 and index 49 is charge_100.
     */
    public static int[] getCharge() {
        // The same lazy check as in getNormal: the table is built only while the field is null or
        // empty.
        if (chargeInts == null || chargeInts.length == 0) {
            // The list starts at charge_2, so a percentage p sits at index p / 2 - 1 and 0 has no
            // entry.
            chargeInts = new int[]{R.mipmap.charge_2,
                    R.mipmap.charge_4,
                    R.mipmap.charge_6,
                    R.mipmap.charge_8,
                    R.mipmap.charge_10,
                    R.mipmap.charge_12,
                    R.mipmap.charge_14,
                    R.mipmap.charge_16,
                    R.mipmap.charge_18,
                    R.mipmap.charge_20,
                    R.mipmap.charge_22,
                    R.mipmap.charge_24,
                    R.mipmap.charge_26,
                    R.mipmap.charge_28,
                    R.mipmap.charge_30,
                    R.mipmap.charge_32,
                    R.mipmap.charge_34,
                    R.mipmap.charge_36,
                    R.mipmap.charge_38,
                    R.mipmap.charge_40,
                    R.mipmap.charge_42,
                    R.mipmap.charge_44,
                    R.mipmap.charge_46,
                    R.mipmap.charge_48,
                    R.mipmap.charge_50,
                    R.mipmap.charge_52,
                    R.mipmap.charge_54,
                    R.mipmap.charge_56,
                    R.mipmap.charge_58,
                    R.mipmap.charge_60,
                    R.mipmap.charge_62,
                    R.mipmap.charge_64,
                    R.mipmap.charge_66,
                    R.mipmap.charge_68,
                    R.mipmap.charge_70,
                    R.mipmap.charge_72,
                    R.mipmap.charge_74,
                    R.mipmap.charge_76,
                    R.mipmap.charge_78,
                    R.mipmap.charge_80,
                    R.mipmap.charge_82,
                    R.mipmap.charge_84,
                    R.mipmap.charge_86,
                    R.mipmap.charge_88,
                    R.mipmap.charge_90,
                    R.mipmap.charge_92,
                    R.mipmap.charge_94,
                    R.mipmap.charge_96,
                    R.mipmap.charge_98,
                    R.mipmap.charge_100};
        }
        // Returns the shared cached array, not a copy.
        return chargeInts;
    }
}
