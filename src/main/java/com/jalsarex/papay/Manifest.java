/*
 * Holds two permission-name string constants, grouped in a nested permission class.
 */
package com.jalsarex.papay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="nz.co.telsanix.permission.C2D_MESSAGE";
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
