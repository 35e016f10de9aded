/*
 * Plain data holder filled only through the constructor; its package-private fields are read
 * directly by the adapter.
 */
package com.evveza.androidmatkaa;

/**
 * One row of the conversation list: the other user's name and mobile, the chat id and its last
 * message, whether it was sent by this user and whether it was seen.
 */
public class Conversation {
    String name;
    boolean issend;
    String mobile;
    String id;
    String message;
    /**
     * A boxed Boolean, so unlike issend it can hold null.
     */
    Boolean isSeen;

    public Conversation(String name, boolean issend, String mobile, String id, String message, Boolean isSeen) {
        this.name = name;
        this.issend = issend;
        this.mobile = mobile;
        this.id = id;
        this.message = message;
        this.isSeen = isSeen;
    }
}
