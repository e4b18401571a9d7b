package com.rendalix.models.matches;

/**
 * It is match, that going by now
 */
public class GoingMatch extends Match {
    /**
     * -1 marks no update yet; any other value, including 0, makes isTranslation true.
     */
    private int mLastUpdate = -1;

    /**
     * @return Minute of the game, of last update of this match
     */
    public int getLastUpdate() {
        return mLastUpdate;
    }

    /**
     * @param lastUpdate sets minute of the game, of last update of this match
     */
    public void setLastUpdate(int lastUpdate) {
        this.mLastUpdate = lastUpdate;
    }

    @Override
    public boolean isTranslation() {
        return mLastUpdate != -1;
    }
}
