/*
 * Holds one permission-name string constant inside a nested permission class.
 */
package com.evrinix.familydoctor;

public final class Manifest {
    public static final class permission {
        public static final String familydoctor="getui.permission.GetuiService.com.evrinix.familydoctor";
    }
}
