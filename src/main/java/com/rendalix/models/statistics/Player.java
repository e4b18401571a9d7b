package com.rendalix.models.statistics;

/**
 * A squad player: id from the feed, name and shirt number.
 */
public class Player {
    private long id;
    private String name;
    private int number;

    public Player(long id, String name, int number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public int getNumber() {
        return number;
    }
}
