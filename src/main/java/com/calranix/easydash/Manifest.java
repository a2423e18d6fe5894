/*
 * Holds the app's C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package com.calranix.easydash;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calranix.easydash.permission.C2D_MESSAGE";
    }
}
