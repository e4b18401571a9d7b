/*
 * Match variant whose isTranslation is false until wasTranslated() is called, after which it stays
 * true.
 */
package com.rendalix.models.matches;

public class FinishedMatch extends Match {
    private boolean wasTranslated = false;

    public void wasTranslated() {
        wasTranslated = true;
    }

    @Override
    public boolean isTranslation() {
        return wasTranslated;
    }
}
