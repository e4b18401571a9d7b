/*
 * Kinds of event; NONE is the value for no specific kind.
 */
package com.rendalix.models.translations;

public enum EventType {
    YELLOW,
    SUBSTITUTION,
    GOAL,
    OWN_GOAL,
    RED,
    NONE
}
