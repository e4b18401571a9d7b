/*
 * Abstract match model whose identity is its numeric id. Equality, hashing and ordering all use
 * only mId, so matches with the same id count as equal whatever their subclass, start time or
 * commands. Subclasses decide only isTranslation. Other fields are plain properties filled through
 * setters, and mId stays 0 until setId is called.
 */
package com.rendalix.models.matches;

import com.rendalix.models.commands.Command;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Stores information about match, such as it's score, channel etc.
 */

public abstract class Match implements Serializable, Comparable<Match> {
    /**
     * Sole basis for equals, hashCode and compareTo.
     */
    private long mId;
    private Calendar mStartTime;
    private Command mFirstCommand;
    private Command mSecondCommand;
    private String mGroupName;
    private String mChannelLogoUrl;
    private boolean mIsParent;

    @Override
    public int compareTo(Match match) {
        // Orders by ascending id; for ids 5 and 7 the result is negative, so 5 sorts first.
        return Long.valueOf(mId).compareTo(match.mId);
    }

    @Override
    public boolean equals(Object object) {
        if ( object == null ) {
            return false;
        }
        if ( object == this ) {
            return true;
        }
        // Any Match subclass passes, so a ComingMatch and a FinishedMatch with id 9 are equal.
        if ( ! (object instanceof Match) ) {
            return false;
        }
        Match that = ( Match ) object;
        return that.mId == mId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its halves; id 0x100000002 gives 2 ^ 1 = 3,
        // and equal ids always give equal hashes.
        return (int) (mId ^ (mId >>> 32));
    }

    public abstract boolean isTranslation();

    /**
     * @param firstCommand First playing command
     */
    public void setFirstCommand(Command firstCommand) {
        mFirstCommand = firstCommand;
    }

    /**
     * @param secondCommand Second playing command
     */
    public void setSecondCommand(Command secondCommand) {
        mSecondCommand = secondCommand;
    }

    public Command getFirstCommand() { return mFirstCommand; }
    public Command getSecondCommand() { return mSecondCommand; }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Calendar startTime) {
        this.mStartTime = startTime;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        this.mGroupName = groupName;
    }

    public String getChannelLogoUrl() {
        return mChannelLogoUrl;
    }

    public void setChannelLogoUrl(String channelLogoUrl) {
        this.mChannelLogoUrl = channelLogoUrl;
    }

    public boolean isParent() {
        return mIsParent;
    }

    public void setParent(boolean isParent) {
        mIsParent = isParent;
    }
}
