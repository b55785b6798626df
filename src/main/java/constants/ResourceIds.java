/*
 * Holds one fixed integer resource identifier.
 */
package constants;

public final class ResourceIds {

    public final static int RES_ID = 2131952740;
}
