package ui.ids;

/**
 * Holds one constant, assigned once in the static initializer.
 */
public final class ResourceIds {

	public static final int resourceId;
	
    static {
        // Generated Android resource id
        resourceId = 2131362406;
    }
}
