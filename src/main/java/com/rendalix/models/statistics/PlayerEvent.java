/*
 * Immutable record of one event tied to a player by name, with its type and minute, all fixed at
 * construction.
 */
package com.rendalix.models.statistics;

import com.rendalix.models.translations.EventType;

public class PlayerEvent {
    private String playerName;
    private int minute;
    private EventType eventType;

    /**
     * Note the parameter order: type comes before minute, unlike the field order.
     */
    public PlayerEvent(String playerName, EventType eventType, int minute) {
        this.playerName = playerName;
        this.eventType = eventType;
        this.minute = minute;
    }

    public String getPlayerName() {
        return playerName;
    }
    public EventType getEventType() {
        return eventType;
    }
    public int getMinute() {
        return minute;
    }
}
