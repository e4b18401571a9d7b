/*
 * Match variant whose isTranslation result is always false.
 */
package com.rendalix.models.matches;

public class ComingMatch extends Match {
    @Override
    public boolean isTranslation() {
        return false;
    }
}
