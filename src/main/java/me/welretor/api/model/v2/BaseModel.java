package me.welretor.api.model.v2;

import java.io.Serializable;

/** Base of the API models that are cached in the local database. */
public abstract class BaseModel implements Serializable {
    /**
     * Protected so subclass constructors, like Item's cursor one, can set it.
     */
    protected String id;

    public String getId() {
        return id;
    }
}
