/*
 * Immutable record pairing the fromPlayer and toPlayer of a substitution with its minute, all
 * fixed at construction.
 */
package com.rendalix.models.statistics;

public class Substitution {
    private int minute;
    private Player fromPlayer;
    private Player toPlayer;

    public Substitution(Player fromPlayer, Player toPlayer, int minute) {
        this.fromPlayer = fromPlayer;
        this.toPlayer = toPlayer;
        this.minute = minute;
    }

    public Player getFromPlayer() {
        return fromPlayer;
    }
    public Player getToPlayer() {
        return toPlayer;
    }
    public int getMinute() {
        return minute;
    }
}
