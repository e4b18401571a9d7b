/*
 * Builds display strings for matches, players and notifications. Helpers returning Spanned put
 * part of the text in <b> tags and run it through Html.fromHtml so the bold shows in a TextView.
 * Match lines all go through the four-argument formatMatchStatus, giving "Home - Away, h:a".
 */
package com.rendalix.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.rendalix.R;
import com.rendalix.models.commands.Command;
import com.rendalix.models.matches.GoingMatch;
import com.rendalix.models.matches.Match;

import java.util.List;

public class FormatUtils {

    public static String formatStartTime(Context context, String startTime) {
        // The localized match_begins_at text, one space, then the time as given.
        return context.getString(R.string.match_begins_at) + " " + startTime;
    }

    /**
     * The status is bold and followed by ". " and the text. The text goes in as HTML, so any tags
     * or entities in it are interpreted rather than shown.
     */
    public static Spanned formatTranslationText(String firstCommandName, String secondCommandName,
                                                int firstScore, int secondScore, String text) {
        StringBuilder builder = new StringBuilder();

        String matchStatus = formatMatchStatus(firstCommandName, secondCommandName, firstScore, secondScore);
        builder.append("<b>")
                .append(matchStatus)
                .append(". ")
                .append("</b>")
                .append(text);

        return Html.fromHtml(builder.toString());
    }

    /**
     * Each match gets its own line, with a trailing newline even after the last; an empty list
     * gives an empty string.
     */
    public static String formatNotification(List<GoingMatch> matches) {
        StringBuilder builder = new StringBuilder();

        for (GoingMatch match : matches) {
            builder.append(formatMatchStatus(match) + "\n");
        }

        return builder.toString();
    }

    /**
     * Pulls names and scores from both commands and delegates: names A and B with 2 and 1 give "A
     * - B, 2:1".
     */
    private static String formatMatchStatus(Match match) {
        Command firstCommand = match.getFirstCommand();
        Command secondCommand = match.getSecondCommand();
        String firstCommandName = firstCommand.getName();
        String secondCommandName = secondCommand.getName();
        int firstScore = firstCommand.getScore();
        int secondScore = secondCommand.getScore();
        return formatMatchStatus(firstCommandName, secondCommandName, firstScore, secondScore);
    }

    private static String formatMatchStatus(String firstCommandName, String secondCommandName,
                                            int firstScore, int secondScore) {
        StringBuilder builder = new StringBuilder();
        builder.append(firstCommandName)
                .append(" - ")
                .append(secondCommandName)
                .append(", ")
                .append(formatScore(firstScore, secondScore));
        return builder.toString();
    }

    /**
     * The number is bold after a comma: 10 renders as "Name, 10" with 10 in bold.
     */
    public static Spanned formatPlayer(String playerName, int number) {
        StringBuilder builder = new StringBuilder();
        builder.append(playerName)
                .append(", ")
                .append("<b>")
                .append(number)
                .append("</b>");
        return Html.fromHtml(builder.toString());
    }

    /**
     * The apostrophe comes before the minute, both bold: 67 renders as "Name, '67".
     */
    public static Spanned formatPlayerWithMinute(String playerName, int minute) {
        StringBuilder builder = new StringBuilder();
        builder.append(playerName)
                .append(", ")
                .append("<b>")
                .append("'")
                .append(minute)
                .append("</b>");
        return Html.fromHtml(builder.toString());
    }

    /**
     * Here the apostrophe follows the minute: 67 gives "67'".
     */
    public static String formatLastMinute(int lastMinute) {
        return lastMinute + "'";
    }

    /**
     * Localized going label, a space, then the minute with an apostrophe, for example "<going>
     * 67'".
     */
    public static String formatFullLastMinute(Context context, int lastMinute){
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.going))
                .append(" ")
                .append(lastMinute)
                .append("'");
        return builder.toString();
    }

    /**
     * Colon-separated with no padding: 2 and 10 give "2:10".
     */
    public static String formatScore(int firstScore, int secondScore) {
        StringBuilder builder = new StringBuilder();
        builder.append(firstScore)
                .append(":")
                .append(secondScore);
        return builder.toString();
    }
}
