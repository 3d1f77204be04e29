/*
 * Holds the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package dorvidex.bloodfinder;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="dorvidex.bloodfinder.permission.C2D_MESSAGE";
    }
}
