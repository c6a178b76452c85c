package me.welretor.api.model;

/**
 * Confirmation cards the server returns after a post.
 */
public class Confirmation {
}
