/*
 * Feature switches chained to one source, so all four flags follow ENABLE_ITEM_2064, which is
 * false.
 */
package app.font;

public class ItemEnableFlags {

    public static final Boolean ENABLE_ITEM_2064 = false;
    public static final Boolean ENABLE_ITEM_2093 =ENABLE_ITEM_2064;
    public static final Boolean ENABLE_ITEM_3001 =ENABLE_ITEM_2093;
    public static final Boolean ENABLE_ITEM_3050 =ENABLE_ITEM_3001;

}
