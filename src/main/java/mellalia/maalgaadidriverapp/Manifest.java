/*
 * Holds the app-specific permission name for cloud-to-device messages as a string constant.
 */
package mellalia.maalgaadidriverapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mellalia.maalgaadidriverapp.permission.C2D_MESSAGE";
    }
}
