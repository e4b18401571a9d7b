/*
 * Event subclass that adds the match's two commands and is Serializable. The constructor sets only
 * the base fields, so both commands are null until their setters run.
 */
package com.rendalix.models.translations;

import com.rendalix.models.commands.Command;

import java.io.Serializable;

public class MatchEvent extends Event implements Serializable {
    private Command firstCommand;
    private Command secondCommand;

    public MatchEvent(EventType type, int minute, String text, long date) {
        super(type, minute, text, date);
    }

    public Command getFirstCommand() {
        return firstCommand;
    }
    public Command getSecondCommand() {
        return secondCommand;
    }
    public void setFirstCommand(Command firstCommand) {
        this.firstCommand = firstCommand;
    }
    public void setSecondCommand(Command secondCommand) {
        this.secondCommand = secondCommand;
    }
}
