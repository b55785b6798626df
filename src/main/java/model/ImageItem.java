/*
 * Serializable data holder for one element of an interactive image, filled in through setters.
 * Position and size use the nested Point2 and Size value classes. These are Serializable too, so a
 * whole ImageItem can be written with Java serialization.
 */
package model;

import java.io.Serializable;

/**
 * One interactive element of an InteractiveImage: its picture (and highlighted picture), its
 * name, and its place (reference point, top-left) and size on the 2048-wide scene.
 */
public class ImageItem implements Serializable {

    private String name;
    private String imageFilepath;
    private String highlightedImageFilepath;
    private Point2 refPoint;
    private Size size;
    private boolean isTransparentNonActive;

    public String getName() {
        return name;
    }

    public String getImageFilepath() {
        return imageFilepath;
    }

    /**
     * Returns the stored Point2 object itself, so callers share it; because Point2 is immutable,
     * they cannot change it.
     */
    public Point2 getRefPoint() {
        return refPoint;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageFilepath(String imageFilepath) {
        this.imageFilepath = imageFilepath;
    }

    public void setHighlightedImageFilepath(String highlightedImageFilepath) {
        this.highlightedImageFilepath = highlightedImageFilepath;
    }

    public void setRefPoint(Point2 refPoint) {
        this.refPoint = refPoint;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public void setIsTransparentNonActive(boolean isTransparentNonActive) {
        this.isTransparentNonActive = isTransparentNonActive;
    }

    /**
     * An immutable point of two floats; both coordinates are fixed at construction.
     */
    public static class Point2 implements Serializable {
        private final float x;
        private final float y;

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * An immutable width and height in floats, set once by the constructor.
     */
    public static class Size implements Serializable {
        private final float width;
        private final float height;

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
}
