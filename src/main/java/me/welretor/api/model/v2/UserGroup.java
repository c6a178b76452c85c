package me.welretor.api.model.v2;

/**
 * An interest group a user belongs to.
 */
public class UserGroup {

    /**
     * There are no setters, so instances are only read through these getters.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
