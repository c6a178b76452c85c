package me.welretor.social;

import me.welretor.api.model.v2.User;

/**
 * Receives the user after a social account change.
 */
public interface UpdateUserCallback {
    /**
     * The user may be null, which updateUser sends on an error.
     */
    void userUpdated(User user);
}
