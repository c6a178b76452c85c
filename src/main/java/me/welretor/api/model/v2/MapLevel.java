package me.welretor.api.model.v2;

/**
 * One floor of the event map. Compile-only for now.
 */
public class MapLevel {

    public String getId() {
        return null;
    }

    public String getName() {
        return null;
    }

    public int getDisplayOrder() {
        return 0;
    }
}
