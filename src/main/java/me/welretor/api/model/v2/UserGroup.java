package me.welretor.api.model.v2;

/**
 * An interest group of a user. Compile-only for now.
 */
public class UserGroup {

    public String getId() {
        return null;
    }

    public String getName() {
        return null;
    }
}
