/*
 * Turns football XML feeds into match models, squad statistics and event lists. The root is a
 * football element holding competition elements. Each public read method builds a fresh pull
 * parser over the stream with getParser, which leaves it on the root start tag, and passes it to a
 * private parse method that walks the events in order. Helpers that loop over children are called
 * on their element's start tag and run until that element's end tag, so the caller's loop resumes
 * after it. Attribute helpers read the current start tag without moving the parser, and all
 * parsing state lives in the parser passed along.
 */
package com.rendalix.core;

import android.util.Log;
import android.util.Xml;

import com.rendalix.models.commands.Command;
import com.rendalix.models.matches.ComingMatch;
import com.rendalix.models.matches.FinishedMatch;
import com.rendalix.models.matches.GoingMatch;
import com.rendalix.models.matches.Match;
import com.rendalix.models.statistics.MatchStatistics;
import com.rendalix.models.statistics.Player;
import com.rendalix.models.statistics.PlayerEvent;
import com.rendalix.models.statistics.Substitution;
import com.rendalix.models.translations.Event;
import com.rendalix.models.translations.EventType;
import com.rendalix.models.translations.MatchEvent;
import com.rendalix.utils.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

    /**
     * A null namespace makes require check only the event type and element name, which fits the
     * parser having namespace processing turned off.
     */
    private static final String NAMESPACE = null;
    private static final String DATE_ELEMENT = "date";
    private static final String POST_ELEMENT = "post";
    private static final String TRANSMISSION_ELEMENT = "transmission";
    private static final String FIELD_ELEMENT = "field";
    private static final String RESERVE_ELEMENT = "reserve";
    private static final String COMPETITION_ELEMENT = "competition";
    private static final String PLAYER_DATA_ELEMENT = "player_data";
    private static final String SQUAD_ELEMENT = "squad";
    /**
     * Team data comes in elements named player, and their id uses the same team_id attribute as
     * squad elements.
     */
    private static final String COMMAND_ELEMENT = "player";
    private static final String FINISHED_STATUS = "finished";
    private static final String GOING_STATUS = "going";
    private static final String COMING_STATUS = "coming";
    private static final String DOCUMENT_START_ELEMENT = "football";
    private static final String COMMAND_ID_ATTRIBUTE = "team_id";
    private static final String ID_ATTRIBUTE = "id";
    private static final String STATUS_ATTRIBUTE = "status";
    private static final String COMMAND_SCORE_ATTRIBUTE = "score";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String TEAM_ID_ATTRIBUTE = "team_id";
    private static final String TIME_ATTRIBUTE = "time";
    private static final String TYPE_ATTRIBUTE = "type";
    private static final String FROM_PLAYER_ID_ATTRIBUTE = "from_id";
    private static final String TO_PLAYER_ID_ATTRIBUTE = "to_id";
    private static final String PLAYER_ID_ATTRIBUTE = "player_id";
    private static final String PLAYER_NAME_ATTRIBUTE = "player_name";
    private static final String PLAYER_NUMBER_ATTRIBUTE = "player_number";
    private static final String CHANNEL_LOGO_ATTRIBUTE = "channel_logo";
    private static final String COMMAND_LOGO_ATTRIBUTE = "logo";
	private static final String DATE_ATTRIBUTE = "date";

    private static final String YELLOW_VALUE = "yellow";
    private static final String SUBSTITUTION_VALUE = "substitution";
    private static final String GOAL_VALUE = "goal";
    private static final String OWN_GOAL_VALUE = "autogoal";
    private static final String RED_VALUE = "red";
    /**
     * Sentinel that disables the competition-name filter in parseMatchesInfo; it is compared with
     * equals, and a null filter is replaced by it.
     */
    private static final String ALL_EVENTS = "\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd";

	public List<Match> readMatchesInfo(String matchesType, InputStream source) throws IOException, XmlPullParserException {
		XmlPullParser parser = getParser(source);
		return parseMatchesInfo(matchesType, parser);
	}

    /**
     * The match must already carry its first and second command ids, because squads and posts are
     * assigned to a side by comparing team_id against them.
     */
    public MatchStatistics readMatchStatistics(Match match, InputStream source) throws IOException, XmlPullParserException{
        XmlPullParser parser = getParser(source);
        return parseMatchStatistics(match, parser);
    }

    /**
     * Any competition whose id differs, and any other element, is skipped whole; the first
     * matching competition is parsed and ends the scan. Returns null when no competition matches.
     */
    private MatchStatistics parseMatchStatistics(Match match, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        MatchStatistics statistics = null;
        parser.require(XmlPullParser.START_TAG, NAMESPACE, DOCUMENT_START_ELEMENT);
        while(parser.next() != XmlPullParser.END_DOCUMENT) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if(COMPETITION_ELEMENT.equals(name))
                if(match.getId() == parseLong(parser, ID_ATTRIBUTE)) {
                    statistics = parseStatistics(match, parser);
                    break;
                }
            skip(parser);
        }
        return statistics;
    }

    /**
     * The squad branch does not skip or consume its element, so after readMainPlayers and
     * readReservePlayers return, the loop keeps walking the squad's remaining events until the
     * competition end tag.
     */
    private MatchStatistics parseStatistics(Match match, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        MatchStatistics statistics = new MatchStatistics();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, COMPETITION_ELEMENT);
        while(parser.next() != XmlPullParser.END_TAG || !COMPETITION_ELEMENT.equals(parser.getName())) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            // A squad whose team_id matches neither command leaves its players unread; the loop
            // then steps through its children, which match no branch and are skipped one by one.
            if(name.equals(SQUAD_ELEMENT)) {
                long commandId = parseLong(parser, TEAM_ID_ATTRIBUTE);
                if(match.getFirstCommand().getId() == commandId) {
                    statistics.setFirstCommandPlayers(readMainPlayers(parser));
                    statistics.setFirstCommandReserve(readReservePlayers(parser));
                }
                else if(match.getSecondCommand().getId() == commandId) {
                    statistics.setSecondCommandPlayers(readMainPlayers(parser));
                    statistics.setSecondCommandReserve(readReservePlayers(parser));
                }
                continue;
            }
            else if(name.equals(TRANSMISSION_ELEMENT)) {
               parsePlayersEvents(match, statistics, parser);
               continue;
            }
            else skip(parser);
        }
        return statistics;
    }

    /**
     * Players must already be in statistics, because every post looks its players up by id, and a
     * post naming an unknown player is dropped silently.
     */
    private void parsePlayersEvents(Match match, MatchStatistics statistics, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, TRANSMISSION_ELEMENT);
        // A do-while is used because the parser already stands on the transmission start tag. A
        // continue jumps to the condition, which advances the parser, so posts of type NONE or
        // non-start events are passed without a stall.
        do {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if(name.equals(POST_ELEMENT)) {
                EventType type = convertType(parser.getAttributeValue(null, TYPE_ATTRIBUTE));
                // convertType yields NONE for a missing or unrecognised type, so those posts add
                // nothing.
                if(type == EventType.NONE) continue;
                long commandId = parseLong(parser, TEAM_ID_ATTRIBUTE);
                long firstCommandId = match.getFirstCommand().getId();
                long secondCommandId = match.getSecondCommand().getId();
                int minute = parseInt(parser, TIME_ATTRIBUTE);
                if(type == EventType.SUBSTITUTION) {
                    long fromPlayer = parseLong(parser, FROM_PLAYER_ID_ATTRIBUTE);
                    long toPlayer = parseLong(parser, TO_PLAYER_ID_ATTRIBUTE);
                    // Both players of a substitution are looked up in the same side's list, which
                    // holds only main players, so an incoming reserve makes the lookup return null
                    // and the substitution is not recorded.
                    if(firstCommandId == commandId) {
                        Player outPlayer = statistics.getFirstCommandPlayer(fromPlayer);
                        Player inPlayer = statistics.getFirstCommandPlayer(toPlayer);
                        if(outPlayer != null && inPlayer != null)
                            statistics.addFirstCommandSubstitutions(new Substitution(outPlayer, inPlayer, minute));
                    }
                    else if(secondCommandId == commandId) {
                        Player outPlayer = statistics.getSecondCommandPlayer(fromPlayer);
                        Player inPlayer = statistics.getSecondCommandPlayer(toPlayer);
                        if(outPlayer != null && inPlayer != null)
                            statistics.addSecondCommandSubstitutions(new Substitution(outPlayer, inPlayer, minute));
                    }
                }
                else {
                    long playerId = parseLong(parser, PLAYER_ID_ATTRIBUTE);
                    if(firstCommandId == commandId) {
                        if(type != EventType.OWN_GOAL) {
                            Player player = statistics.getFirstCommandPlayer(playerId);
                            if(player != null)
                                statistics.addFirstCommandEvents(new PlayerEvent(player.getName(), type, minute));
                        }
                        else {
                            // An own goal counts for the team named in team_id, but the scorer
                            // belongs to the other side. With team_id equal to the first command's
                            // id and player_id 9, player 9 is looked up among the second command's
                            // players and the event goes to the first command's list.
                            Player player = statistics.getSecondCommandPlayer(playerId);
                            if(player != null)
                                statistics.addFirstCommandEvents(new PlayerEvent(player.getName(), type, minute));
                        }
                    }
                    else if(secondCommandId == commandId) {
                        if(type != EventType.OWN_GOAL) {
                            Player player = statistics.getSecondCommandPlayer(playerId);
                            if(player != null)
                                statistics.addSecondCommandEvents(new PlayerEvent(player.getName(), type, minute));
                        }
                        else {
                            // Mirror case: the own goal is credited to the second command and the
                            // scorer is found among the first command's players.
                            Player player = statistics.getFirstCommandPlayer(playerId);
                            if(player != null)
                                statistics.addSecondCommandEvents(new PlayerEvent(player.getName(), type, minute));
                        }
                    }
                }
            }
        } while(parser.next() != XmlPullParser.END_TAG || !TRANSMISSION_ELEMENT.equals(parser.getName()));
    }

    /**
     * Used for ids and the post date. Since failure gives 0, a competition or team lacking its id
     * compares equal to a requested id of 0.
     */
    private long parseLong(XmlPullParser parser, String key) {
        long id = 0;
        try {
            id = Long.parseLong(parser.getAttributeValue(null, key));
        }
        catch(Exception ex) {
            // a missing or malformed attribute yields 0
        }
        return id;
    }

    private String parseString(XmlPullParser parser, String key) {
        return parser.getAttributeValue(null, key);
    }

    /**
     * Must run right after readMainPlayers, with the parser on the field end tag. Two next calls
     * are expected to pass one text event and land on a reserve start tag; otherwise an empty list
     * is returned.
     */
    private List<Player> readReservePlayers(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        List<Player> result = new ArrayList<Player>();
        parser.next();
        parser.next();
        if(parser.getName().equals(RESERVE_ELEMENT)) {
            parser.require(XmlPullParser.START_TAG, NAMESPACE, RESERVE_ELEMENT);
            // Each player_data element inside reserve becomes a Player, and the loop stops at the
            // reserve end tag.
            do {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                if (name.equals(PLAYER_DATA_ELEMENT)) {
                    Player player = parsePlayer(parser);
                    result.add(player);
                }
            } while (parser.next() != XmlPullParser.END_TAG || !RESERVE_ELEMENT.equals(parser.getName())) ;
        }
        return result;
    }

    /**
     * Called on the squad start tag. The two next calls expect one text event and then the field
     * start tag, which require enforces by throwing otherwise.
     */
    private List<Player> readMainPlayers(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        List<Player> result = new ArrayList<Player>();
        parser.next();
        parser.next();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, FIELD_ELEMENT);
        // Players are kept in document order; other elements inside field are skipped with their
        // children.
        while (parser.next() != XmlPullParser.END_TAG || !FIELD_ELEMENT.equals(parser.getName())) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if (name.equals(PLAYER_DATA_ELEMENT)) {
                Player player = parsePlayer(parser);
                result.add(player);
            }
            else skip(parser);
        }
        return result;
    }

    /**
     * The number goes through parseInt, so a missing or non-numeric player_number throws
     * NumberFormatException, while a bad player_id only becomes 0.
     */
    private Player parsePlayer(XmlPullParser parser) {
        long id = parseLong(parser, PLAYER_ID_ATTRIBUTE);
        String name = parser.getAttributeValue(null, PLAYER_NAME_ATTRIBUTE);
        int number = parseInt(parser, PLAYER_NUMBER_ATTRIBUTE);
        return new Player(id, name, number);
    }

    /**
     * Walks the whole document; competitions that do not pass the filter are skipped whole and are
     * never handed to parseMatchInfo.
     */
    private List<Match> parseMatchesInfo(String matchesType, XmlPullParser parser) throws IOException, XmlPullParserException {
		List<Match> matches = new ArrayList<Match>();
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, DOCUMENT_START_ELEMENT);
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				String name = parser.getName();
                // When a filter is given, it is matched against the competition's name attribute,
                // read by readMatchType.
                if (matchesType == null) matchesType = ALL_EVENTS; // all events by default
                if (matchesType.equals(ALL_EVENTS) && name.equals(COMPETITION_ELEMENT))
                    matches.add(parseMatchInfo(parser));
                else if (name.equals(COMPETITION_ELEMENT) && matchesType.equals(readMatchType(parser)))
                    matches.add(parseMatchInfo(parser));
                else
			        skip(parser);
            }
		} catch (Exception ex) {
			// The exception is logged and rethrown unchanged, so the caller still sees the
			// original IOException or XmlPullParserException.
			Log.d("parseMatchesInfo", ex + "");
			throw ex;
		}
		// parseMatchInfo gives null for a status that is not coming, going or finished.
		matches.removeAll(Collections.singleton(null));
		return matches;
	}

	/**
	 * require makes sure the name is read from a competition start tag, not from whatever element
	 * the loop is on.
	 */
	private String readMatchType(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, COMPETITION_ELEMENT);
		return parser.getAttributeValue(null, NAME_ATTRIBUTE);
	}

	/**
	 * Dispatches on the status attribute. An unknown status returns null without moving the
	 * parser, so the caller's loop then walks that competition's children.
	 */
	private Match parseMatchInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
		Match match = null;
		parser.require(XmlPullParser.START_TAG, NAMESPACE, COMPETITION_ELEMENT);
		String status = getMatchStatus(parser);
		if (status.equals(COMING_STATUS))
			match = parseComingMatch(parser);
		else if (status.equals(GOING_STATUS))
			match = parseGoingMatch(parser);
		else if (status.equals(FINISHED_STATUS))
			match = parseFinishedMatch(parser);
		return match;
	}

	/**
	 * The id, channel logo and group name all come from attributes of the competition start tag,
	 * so they are read before the loop moves the parser away from it.
	 */
	private Match parseComingMatch(XmlPullParser parser) throws IOException, XmlPullParserException {
        ComingMatch match = new ComingMatch();
		parser.require(XmlPullParser.START_TAG, NAMESPACE, COMPETITION_ELEMENT);
        match.setId(parseLong(parser, ID_ATTRIBUTE));
		match.setChannelLogoUrl(parseChannelLogoUrl(parser));
        if(parser.getName().equals(COMPETITION_ELEMENT)) {
            String groupName = parseString(parser, NAME_ATTRIBUTE);
            match.setGroupName(groupName);
        }
		// The loop ends only at the competition end tag. Team elements are read in pairs by
		// parseCommands, and date text is converted by DateUtils.
		while (parser.next() != XmlPullParser.END_TAG || !COMPETITION_ELEMENT.equals(parser.getName())) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals(COMMAND_ELEMENT))
				parseCommands(match, parser);
			else if (name.equals(DATE_ELEMENT)) {
				// readText leaves the parser on the date end tag, so the loop continues with the
				// next sibling.
				String date = readText(parser);
				match.setStartTime(DateUtils.parseDate(date));
			} else
				skip(parser);
		}
		return match;
	}

	/**
	 * Same walk as a coming match, plus the transmission element: its last post's minute becomes
	 * the last update, or -1 when it has no posts.
	 */
	private GoingMatch parseGoingMatch(XmlPullParser parser) throws IOException, XmlPullParserException {
        GoingMatch match = new GoingMatch();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, COMPETITION_ELEMENT);
        match.setId(parseLong(parser, ID_ATTRIBUTE));
        match.setChannelLogoUrl(parseChannelLogoUrl(parser));
        if(parser.getName().equals(COMPETITION_ELEMENT)) {
            String groupName = parseString(parser, NAME_ATTRIBUTE);
            match.setGroupName(groupName);
        }
        while (parser.next() != XmlPullParser.END_TAG || !COMPETITION_ELEMENT.equals(parser.getName())) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if (name.equals(COMMAND_ELEMENT))
                parseCommands(match, parser);
            else if (name.equals(DATE_ELEMENT)) {
                String date = readText(parser);
                match.setStartTime(DateUtils.parseDate(date));
            }
            else if(name.equals(TRANSMISSION_ELEMENT))
                match.setLastUpdate(parseLastEventUpdate(parser));
            else
                skip(parser);
        }
        return match;
	}

    /**
     * Same walk as a coming match. For a finished match, the presence of a transmission element
     * only marks the match as translated.
     */
    private Match parseFinishedMatch(XmlPullParser parser) throws IOException, XmlPullParserException {
        FinishedMatch match = new FinishedMatch();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, COMPETITION_ELEMENT);
        match.setId(parseLong(parser, ID_ATTRIBUTE));
        match.setChannelLogoUrl(parseChannelLogoUrl(parser));
        if(parser.getName().equals(COMPETITION_ELEMENT)) {
            String groupName = parseString(parser, NAME_ATTRIBUTE);
            match.setGroupName(groupName);
        }
        while (parser.next() != XmlPullParser.END_TAG || !COMPETITION_ELEMENT.equals(parser.getName())) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            // The transmission element is neither skipped nor read here, so the loop walks its
            // posts, which match no branch and are skipped one by one.
            String name = parser.getName();
            if (name.equals(COMMAND_ELEMENT))
                parseCommands(match, parser);
            else if (name.equals(DATE_ELEMENT)) {
                String date = readText(parser);
                match.setStartTime(DateUtils.parseDate(date));
            }
            else if(name.equals(TRANSMISSION_ELEMENT))
                match.wasTranslated();
            else
                skip(parser);
        }
        return match;
    }

    /**
     * Expects two team elements one after the other. The first must have no child elements, or the
     * next start tag would be its child rather than the second team.
     */
    private void parseCommands(Match match, XmlPullParser parser) throws IOException, XmlPullParserException {
        match.setFirstCommand(parseCommand(parser));
        // parseCommand does not move the parser, so this loop steps past the first team's end tag
        // and the whitespace to the next start tag.
        do { parser.next(); } while (parser.getEventType() != XmlPullParser.START_TAG);
        match.setSecondCommand(parseCommand(parser));
    }

    /**
     * The minute of the last post becomes the match's last update. A transmission without posts
     * gives -1, a match without a translation.
     */
    private int parseLastEventUpdate(XmlPullParser parser) throws IOException, XmlPullParserException {
        MatchEvent lastEvent = parseLastTransmissionEvents(parser);
        return lastEvent != null ? lastEvent.getMinute() : -1;
    }

    /**
     * The score goes through parseInt and throws if missing, while a missing team_id becomes 0 and
     * a missing name or logo stays null.
     */
    private Command parseCommand(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, COMMAND_ELEMENT);
        long id = parseLong(parser, COMMAND_ID_ATTRIBUTE);
        String name = parser.getAttributeValue(null, NAME_ATTRIBUTE);
        int score = parseInt(parser, COMMAND_SCORE_ATTRIBUTE);
        String logoUrl = parser.getAttributeValue(null, COMMAND_LOGO_ATTRIBUTE);
        return new Command(id, name, logoUrl, score);
    }

	/**
	 * Depth counting consumes the current element with all its descendants. For <a><b/></a>, the b
	 * start raises depth to 2, the b end lowers it to 1 and the a end lowers it to 0, leaving the
	 * parser on a's end tag.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG)
			throw new IllegalStateException();
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * The posts of every transmission in the feed are returned in document order, each tagged with
	 * the team pair seen most recently before it.
	 */
	public List<MatchEvent> readAllEvents(InputStream source) throws XmlPullParserException, IOException {
        Log.d("debug name", "readAllEvents");
		XmlPullParser parser = getParser(source);
		return parseAllEvents(parser);
	}

	/**
	 * Returns null when no competition with that id has a transmission.
	 */
	public List<Event> readMatchEvents(long matchId, InputStream source) throws IOException, XmlPullParserException {
        Log.d("debug name", "readMatchEvents");
		XmlPullParser parser = getParser(source);
		return parseMatchEvents(matchId, parser);
	}

    public List<GoingMatch> readGoingMatches(InputStream source) throws IOException, XmlPullParserException {
        XmlPullParser parser = getParser(source);
        return parseGoingMatches(parser);
    }

    /**
     * Only competitions whose status attribute is going are parsed; every other element under the
     * root is skipped whole.
     */
    private List<GoingMatch> parseGoingMatches(XmlPullParser parser)  throws IOException, XmlPullParserException {
        List<GoingMatch> matches = new ArrayList<GoingMatch>();
        Log.d("debug name", "parseGoingMatches");
        parser.require(XmlPullParser.START_TAG, NAMESPACE, DOCUMENT_START_ELEMENT);
        while(parser.next() != XmlPullParser.END_DOCUMENT) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;
            if(parser.getName().equals(COMPETITION_ELEMENT) &&
                    GOING_STATUS.equals(parser.getAttributeValue(null, STATUS_ATTRIBUTE))) {
                GoingMatch match = parseGoingMatch(parser);
                matches.add(match);
                continue;
            }
            skip(parser);
        }
        return matches;
    }

    /**
     * Returns null when no competition has that id or its status is not recognised.
     */
    public Match readMatch(long matchId, InputStream source) throws IOException, XmlPullParserException {
        XmlPullParser parser = getParser(source);
        return parseMatch(matchId, parser);
    }

    /**
     * Competitions with a different id are not skipped, so the loop descends into every element
     * until it reaches the first competition with a matching id.
     */
    private Match parseMatch(long matchId, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        Match match = null;
        parser.require(XmlPullParser.START_TAG, NAMESPACE, DOCUMENT_START_ELEMENT);
        while(parser.next() != XmlPullParser.END_DOCUMENT) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if(name.equals(COMPETITION_ELEMENT))
                if(matchId == parseLong(parser, ID_ATTRIBUTE)) {
                        match = parseMatchInfo(parser);
                    break;
                }
        }
        return match;
    }

    private String parseChannelLogoUrl(XmlPullParser parser) {
        return parser.getAttributeValue(null, CHANNEL_LOGO_ATTRIBUTE);
    }

    private String getMatchStatus(XmlPullParser parser) {
        return parser.getAttributeValue(null, STATUS_ATTRIBUTE);
    }

    /**
     * Namespace processing is off, and a null encoding lets the parser detect it from the stream.
     * nextTag moves to the root start tag, which every parse method checks with require.
     */
    private XmlPullParser getParser(InputStream source) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(source, null);
        parser.nextTag();
        return parser;
    }

	/**
	 * firstCommand and secondCommand persist across the loop, so a transmission uses whichever
	 * pair came last before it, or nulls if none came yet.
	 */
	private List<MatchEvent> parseAllEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
		List<MatchEvent> events = new ArrayList<MatchEvent>();
		Command firstCommand = null;
		Command secondCommand = null;
		parser.require(XmlPullParser.START_TAG, NAMESPACE, DOCUMENT_START_ELEMENT);
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			// Nothing is skipped here, so the loop enters every element, including competitions,
			// to find team and transmission elements.
			if (name.equals(COMMAND_ELEMENT)) {
				firstCommand = parseCommand(parser); 
				do { parser.next(); } while(parser.getEventType() != XmlPullParser.START_TAG);
				secondCommand = parseCommand(parser);
			} else if (name.equals(TRANSMISSION_ELEMENT)) {
				List<MatchEvent> eventsList = parseTransmissionEvents(parser, firstCommand, secondCommand);
				events.addAll(eventsList);
			}
		}
		return events;
	}

	/**
	 * The first next call passes one event after the transmission start tag, expected to be
	 * whitespace text. The loop then ends at the first end tag it meets. This works because
	 * readText and skip each finish on their own element's end tag, leaving the transmission end
	 * tag as the next one the loop meets.
	 */
	private List<MatchEvent> parseTransmissionEvents(XmlPullParser parser, 
			Command firstCommand, Command secondCommand) throws IOException, XmlPullParserException {
		List<MatchEvent> events = new ArrayList<MatchEvent>();
		parser.require(XmlPullParser.START_TAG, NAMESPACE, TRANSMISSION_ELEMENT);
		parser.next();
		while (parser.next() != XmlPullParser.END_TAG && !TRANSMISSION_ELEMENT.equals(parser.getName())) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals(POST_ELEMENT)) {
				MatchEvent event = parseMatchEvent(parser);
				event.setFirstCommand(firstCommand);
				event.setSecondCommand(secondCommand);
				events.add(event);
			} else {
				skip(parser);
			}
		}
		return events;
	}

	/**
	 * currentId remembers the id of the last competition start tag seen. Competitions are not
	 * skipped, so the loop steps into them, and their other children are skipped whole.
	 */
	private List<Event> parseMatchEvents(long matchId, XmlPullParser parser) throws IOException, 
			XmlPullParserException {
        List<Event> events = null;
		parser.require(XmlPullParser.START_TAG, NAMESPACE, DOCUMENT_START_ELEMENT);
        long currentId = 0;
        while(parser.next() != XmlPullParser.END_DOCUMENT) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            // A transmission before any competition compares against 0.
            if(name.equals(COMPETITION_ELEMENT))
                currentId = parseLong(parser, ID_ATTRIBUTE);
            else if(name.equals(TRANSMISSION_ELEMENT) && currentId == matchId) {
                events = parseMatchEvents(parser);
                break;
            }
            else skip(parser);
        }
        return events;
	}

	/**
	 * Walks posts the same way as parseTransmissionEvents, keeping each post as an Event.
	 */
	private List<Event> parseMatchEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
		List<Event> events = new ArrayList<Event>();
		parser.require(XmlPullParser.START_TAG, NAMESPACE, TRANSMISSION_ELEMENT);
		parser.next();
		while (parser.next() != XmlPullParser.END_TAG && !TRANSMISSION_ELEMENT.equals(parser.getName())) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals(POST_ELEMENT)) {
				events.add(parseEvent(parser));
			} else {
				skip(parser);
			}
		}
		return events;
	}

    /**
     * Each post overwrites result, so the last post in document order is returned, or null when
     * there are none.
     */
    private MatchEvent parseLastTransmissionEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
        MatchEvent result = null;
        parser.require(XmlPullParser.START_TAG, NAMESPACE, TRANSMISSION_ELEMENT);
        parser.next();
        while (parser.next() != XmlPullParser.END_TAG && !TRANSMISSION_ELEMENT.equals(parser.getName())) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if (name.equals(POST_ELEMENT)) {
                result = parseMatchEvent(parser);
            } else {
                skip(parser);
            }
        }
        return result;
    }

	/**
	 * Copies the type, minute, text and date of a parsed Event into a MatchEvent.
	 */
	private MatchEvent parseMatchEvent(XmlPullParser parser) throws IOException, 
			XmlPullParserException {
		Event event = parseEvent(parser);
		return new MatchEvent(event.getType(), event.getMinute(), event.getText(), event.getDate());
	}
	
	/**
	 * Attributes are read first because readText moves the parser off the post start tag, after
	 * which they are no longer available. A missing time throws, while a missing date becomes 0.
	 */
	private Event parseEvent(XmlPullParser parser) throws IOException, XmlPullParserException {
		int minute = parseInt(parser, TIME_ATTRIBUTE);
		long date = parseLong(parser, DATE_ATTRIBUTE);
		EventType eventType = convertType(parser.getAttributeValue(null, TYPE_ATTRIBUTE));
		String text = readText(parser);
		return new Event(eventType, minute, text, date); 
	}
	
	private int parseInt(XmlPullParser parser, String key) {
		return Integer.parseInt(parser.getAttributeValue(null, key));
	}

	/**
	 * Returns null for an element with no text, leaving the parser on its end tag.
	 */
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = null;
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			// nextTag moves from the text to the element's end tag, so callers resume after the
			// element.
			parser.nextTag();
		}
		return result;
	}
	
	/**
	 * Any value other than the five known ones, including null, maps to NONE.
	 */
	private EventType convertType(String value) {
		EventType result = EventType.NONE;
		if(value == null)
			result = EventType.NONE;
		else if (value.equals(YELLOW_VALUE))
			result = EventType.YELLOW;
		else if (value.equals(SUBSTITUTION_VALUE))
			result = EventType.SUBSTITUTION;
		else if(value.equals(GOAL_VALUE))
			result = EventType.GOAL;
		else if(value.equals(OWN_GOAL_VALUE))
            result = EventType.OWN_GOAL;
        else if(value.equals(RED_VALUE))
            result = EventType.RED;
		return result;
	}
}
