/*
 * Holds the data for a breather page: a list of images and a duration stored as a double, on top
 * of the ids kept by TestItem. Its representation, BREATHER_SCREEN, selects the full-screen
 * container and a BreatherFragment.
 */
package app.item;

import java.util.ArrayList;

/**
 * Breather page
 *
 */
public class BreatherItem extends TestItem {
    /**
     * The images shown on the Breather page
     */
    private ArrayList breatherImages;

    /**
     * The duration of the Breather page
     */
    private double duration;

    public BreatherItem(Number typeId,
                              Number itemId,
                              String typeName,
                              ArrayList breatherImages,
                              double duration) {
        // Initial timeout, end timeout and max duration are passed as null, so getMaxDuration on
        // this item returns null.
        super(typeId, itemId, typeName, null, null, null);

        setBreatherImages(breatherImages);
        setDuration(duration);
    }


    public double getDuration() {
        return duration;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.BREATHER_SCREEN;
    }

    public void setBreatherImages(ArrayList breatherImages) {
        this.breatherImages = breatherImages;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
