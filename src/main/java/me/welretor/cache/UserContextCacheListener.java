package me.welretor.cache;

/** Told when the user's context (favorites ...) changes. */
public interface UserContextCacheListener {
    /**
     * Called on whichever thread changed the cache, outside the cache's lock.
     */
    void userContextCacheUpdated();
}
