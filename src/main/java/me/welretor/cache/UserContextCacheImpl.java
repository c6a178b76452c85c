package me.welretor.cache;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory context of the signed-in user for the current event: favorite (bookmarked) item ids
 * and the ids of the users in the app. Filled by the user dump.
 */
public class UserContextCacheImpl {
    private static final UserContextCacheImpl INSTANCE = new UserContextCacheImpl();

    /**
     * LinkedHashSet keeps the server's order and drops duplicate ids.
     */
    private final Set<String> mFavorites = new LinkedHashSet<String>();
    private final List<String> mUsersInApp = new ArrayList<String>();
    /**
     * The list is copy-on-write, so listeners can be added or removed from any thread, even while
     * notifyListeners iterates.
     */
    private final List<UserContextCacheListener> mListeners = new CopyOnWriteArrayList<UserContextCacheListener>();
    private boolean mInitialized;

    public static UserContextCacheImpl getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    public synchronized boolean isFavorite(String itemId) {
        return mFavorites.contains(itemId);
    }

    /** A fresh, mutable copy. */
    public synchronized List<String> getFavoriteItemIds() {
        // Callers can iterate the copy without holding this cache's lock.
        return new ArrayList<String>(mFavorites);
    }

    /** Replaces the favorites with the user dump's and marks the cache initialized. */
    public void setFavorites(List<String> itemIds) {
        synchronized (this) {
            mFavorites.clear();
            mFavorites.addAll(itemIds);
            mInitialized = true;
        }
        // Listeners run outside the lock, on the caller's thread, even when nothing changed.
        notifyListeners();
    }

    /** Drops the last event's user context (isInitialized becomes false). */
    public void clear() {
        synchronized (this) {
            mFavorites.clear();
            mUsersInApp.clear();
            mInitialized = false;
        }
        notifyListeners();
    }

    /**
     * This neither notifies listeners nor touches the initialized flag.
     */
    public synchronized void setUsersInApp(List<String> userIds) {
        mUsersInApp.clear();
        mUsersInApp.addAll(userIds);
    }

    public void addListener(UserContextCacheListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(UserContextCacheListener listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners() {
        for (UserContextCacheListener listener : mListeners) {
            listener.userContextCacheUpdated();
        }
    }
}
