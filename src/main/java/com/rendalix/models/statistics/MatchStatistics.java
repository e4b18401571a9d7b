/*
 * Holds per-match line-ups, event lists and substitution lists for the first and second command.
 * Player lookup and removal go through two shared helpers that treat the main line-up and the
 * reserve as one pool, the main list first. The four player lists are null until their setters
 * run, while the event and substitution lists start empty and only grow through the add methods.
 * Getters hand out the stored list objects, so changes made through them show up here.
 */
package com.rendalix.models.statistics;

import java.util.ArrayList;
import java.util.List;

public class MatchStatistics {
    /**
     * Must be set before lookup or removal, since both helpers iterate or remove on it without a
     * null check.
     */
    private List<Player> firstCommandPlayers;
    private List<Player> secondCommandPlayers;
    /**
     * May stay null; both helpers then skip the reserve.
     */
    private List<Player> firstCommandReserve;
    private List<Player> secondCommandReserve;

    /**
     * Created empty, so reads before any add return an empty list rather than null.
     */
    private List<PlayerEvent> firstCommandEvents = new ArrayList<PlayerEvent>();
    private List<PlayerEvent> secondCommandEvents = new ArrayList<PlayerEvent>();

    private List<Substitution> firstCommandSubstitutions = new ArrayList<Substitution>();
    private List<Substitution> secondCommandSubstitutions = new ArrayList<Substitution>();

    public Player getFirstCommandPlayer(long playerId) {
        return searchPlayer(playerId, firstCommandPlayers, firstCommandReserve);
    }

    public Player getSecondCommandPlayer(long playerId) {
        return searchPlayer(playerId, secondCommandPlayers, secondCommandReserve);
    }

    /**
     * Linear search by id that returns the first match from the main list, otherwise the first
     * from the reserve, otherwise null. For id 42 present only in the reserve, the first loop ends
     * with player null, the reserve is non-null, and the second loop returns that reserve entry.
     */
    private Player searchPlayer(long playerId, List<Player> playerBase, List<Player> reserve) {
        Player player = null;
        for (Player nextPlayer: playerBase) {
            if (nextPlayer.getId() == playerId) {
                player = nextPlayer;
                break;
            }
        }

        // Stops here when found, so an id present in both lists resolves to the main list's entry.
        if (player != null || reserve == null)
            return player;

        for (Player nextPlayer: reserve) {
            if (nextPlayer.getId() == playerId) {
                player = nextPlayer;
                break;
            }
        }

        return player;
    }

    public void removeFirstCommandPlayer(Player player) {
        removePlayer(player, firstCommandPlayers, firstCommandReserve);
    }

    public void removeSecondCommandPlayer(Player player) {
        removePlayer(player, secondCommandPlayers, secondCommandReserve);
    }

    /**
     * Removes one equal element from each list it appears in, so a player listed in both is taken
     * out of both; absent players leave the lists unchanged.
     */
    private void removePlayer(Player player, List<Player> playerBase, List<Player> reserve) {
        playerBase.remove(player);
        if (reserve != null)
            reserve.remove(player);
    }

    /**
     * Returns the stored list itself, so edits by the caller change this object.
     */
    public List<Player> getFirstCommandPlayers() {
        return firstCommandPlayers;
    }

    public void setFirstCommandPlayers(List<Player> firstCommandPlayers) {
        this.firstCommandPlayers = firstCommandPlayers;
    }

    public List<Player> getSecondCommandPlayers() {
        return secondCommandPlayers;
    }

    public void setSecondCommandPlayers(List<Player> secondCommandPlayers) {
        this.secondCommandPlayers = secondCommandPlayers;
    }

    public List<Player> getFirstCommandReserve() {
        return firstCommandReserve;
    }

    public void setFirstCommandReserve(List<Player> firstCommandReserve) {
        this.firstCommandReserve = firstCommandReserve;
    }

    public List<Player> getSecondCommandReserve() {
        return secondCommandReserve;
    }

    public void setSecondCommandReserve(List<Player> secondCommandReserve) {
        this.secondCommandReserve = secondCommandReserve;
    }

    /**
     * Appends in call order, with no sorting or duplicate check.
     */
    public void addFirstCommandEvents(PlayerEvent event) {
        firstCommandEvents.add(event);
    }

    public void addSecondCommandEvents(PlayerEvent event) {
        secondCommandEvents.add(event);
    }

    public void addFirstCommandSubstitutions(Substitution substitution) {
        firstCommandSubstitutions.add(substitution);
    }

    public void addSecondCommandSubstitutions(Substitution substitution) {
        secondCommandSubstitutions.add(substitution);
    }

    public List<PlayerEvent> getFirstCommandEvents() {
        return firstCommandEvents;
    }

    public List<PlayerEvent> getSecondCommandEvents() {
        return secondCommandEvents;
    }

    public List<Substitution> getFirstCommandSubstitutions() {
        return firstCommandSubstitutions;
    }

    public List<Substitution> getSecondCommandSubstitutions() {
        return secondCommandSubstitutions;
    }
}
