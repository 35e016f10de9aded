/*
 * One-method interface, so a screen or a lambda can receive row taps.
 */
package com.evveza.androidmatkaa;

/**
 * Callback from a search row to the screen: startingChat receives the mobile of the tapped user.
 */
public interface findChatId {
    void startingChat(String id);
}
