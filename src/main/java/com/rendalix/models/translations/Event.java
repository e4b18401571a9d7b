/*
 * Base event with type, minute, text and a date value, ordered so that later dates come first.
 */
package com.rendalix.models.translations;

public class Event implements Comparable<Event> {
    protected EventType type;
    protected int minute;
    protected String text;
    private long date;

    public EventType getType() {
        return type;
    }
    public int getMinute() {
        return minute;
    }
    public String getText() {
        return text;
    }

    public Event(EventType type, int minute, String text, long date) {
        this.type = type;
        this.minute = minute;
        this.text = text;
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    @Override
    public int compareTo(Event event) {
        // Negating Long.compareTo reverses the order; with date 200 against 100 the compare gives
        // 1, negated to -1, so 200 sorts first.
        return Long.valueOf(date).compareTo(event.date) * -1;
    }
}
