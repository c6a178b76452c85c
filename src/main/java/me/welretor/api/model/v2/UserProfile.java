package me.welretor.api.model.v2;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.Badge;

/**
 * A user's public profile in the current event: the user, their interest groups and their
 * unlocked and locked badges.
 */
public class UserProfile {

    private User user;
    /**
     * These lists start empty, not null. The getters hand out the live lists, so a caller's change
     * alters this profile.
     */
    private List<UserGroup> groups = new ArrayList<UserGroup>();
    private List<Badge> unlockedBadges = new ArrayList<Badge>();
    private List<Badge> lockedBadges = new ArrayList<Badge>();

    public User getUser() {
        return user;
    }

    public List<UserGroup> getGroups() {
        return groups;
    }

    public List<Badge> getUnlockedBadges() {
        return unlockedBadges;
    }

    public List<Badge> getLockedBadges() {
        return lockedBadges;
    }
}
