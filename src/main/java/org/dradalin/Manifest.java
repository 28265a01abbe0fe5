/*
 * Holds string constants for two custom permission names in the org.dradalin namespace, grouped
 * under a nested class.
 */
package org.dradalin;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="org.dradalin.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="org.dradalin.permission.C2D_MESSAGE";
    }
}
