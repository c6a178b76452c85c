package me.welretor.notifications;

/**
 * Marks notifications as read. Compile-only for now.
 */
public class NotificationsManager {

    public int getUnreadCount() {
        return 0;
    }

    public void markAllNotificationAsRead() {
    }

    public void markNotificationAsRead(String notificationId) {
    }
}
