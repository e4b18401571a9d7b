/*
 * Immutable value holding an id, name, logo URI and score, set once in the constructor. It is
 * Serializable so it can be carried inside serialized Match and MatchEvent objects.
 */
package com.rendalix.models.commands;

import java.io.Serializable;

public class Command implements Serializable {

    public Command(long id, String name, String logoUri, int score) {
        this.id = id;
        this.name = name;
        this.logoUri = logoUri;
        this.score = score;
    }

    public String getName() {
        return name;
    }
    public String getLogoUri() {
        return logoUri;
    }
    public int getScore() {
        return score;
    }
    public long getId() { return id; }

    private long id;
    private String name;
    private String logoUri;
    private int score;
}
