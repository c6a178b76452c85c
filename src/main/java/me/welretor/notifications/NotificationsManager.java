package me.welretor.notifications;

/**
 * Marks notifications as read. Compile-only for now.
 */
public class NotificationsManager {

    public void markAllNotificationAsRead() {
    }

    public void markNotificationAsRead(String notificationId) {
    }
}
