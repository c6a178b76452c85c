package me.welretor.api.model.v2;

/**
 * One floor of the event map: its floor plan's tiles and the plan's bounds, in floor-plan units
 * (MapsFragment.SCALE_FACTOR of them make one degree on the map).
 */
public class MapLevel {
    private String id;
    private String name;
    private int displayOrder;
    /** URL of the plan's tiles with {z}, {x} and {y}; a relative one is on the app's server. */
    private String tileUrl;
    /**
     * Both are 0 when the answer leaves them out, which gives the plan no extent.
     */
    private int width;
    private int height;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getTileUrl() {
        return tileUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
