/*
 * Holds the fully qualified name of the app's C2D_MESSAGE custom permission.
 */
package ccm.sys.worktimeplus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ccm.sys.worktimeplus.permission.C2D_MESSAGE";
    }
}
