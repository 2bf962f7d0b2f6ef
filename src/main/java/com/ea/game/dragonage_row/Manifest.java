/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.ea.game.dragonage_row;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ea.game.dragonage_row.permission.C2D_MESSAGE";
    }
}
