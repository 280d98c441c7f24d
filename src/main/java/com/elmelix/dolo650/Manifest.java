/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.elmelix.dolo650;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elmelix.dolo650.permission.C2D_MESSAGE";
    }
}
