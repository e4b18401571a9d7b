/*
 * Checks XmlParser on the sample feed. The checks cover reading the day's matches with an optional
 * league filter, every event with the teams of its match, one match's statistics, a match's
 * events, and a match by id. Each read parses a fresh stream from sample(), since a stream can be
 * read only once. names flattens players, events and substitutions into short strings, so that a
 * whole list compares in one assertEquals.
 */
package com.rendalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rendalix.core.XmlParser;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The feed's rules that the screens rest on, read from the sample feed.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

	/**
	 * JUnit builds a new test instance for each test method, so no parser state carries over
	 * between tests.
	 */
	private final XmlParser mParser = new XmlParser();

	private static InputStream sample() throws Exception {
		// Encoded as UTF-8 so that the Cyrillic league names survive the round trip through bytes.
		return new ByteArrayInputStream(AppHost.sampleFeed(Calendar.getInstance()).getBytes("UTF-8"));
	}


	private Match match(long id) throws Exception {
		// Returns null for an id that is not in the feed, as with 999 below.
		return mParser.readMatch(id, sample());
	}

	/**
	 * Items of any other type are skipped. Substitutions print as, for example, "Khacheridi>Gusev
	 * 46".
	 */
	private static String names(List<? extends Object> items) {
		List<String> names = new ArrayList<String>();
		for (Object item : items) {
			if (item instanceof Player)
				names.add(((Player) item).getName() + " " + ((Player) item).getNumber());
			else if (item instanceof PlayerEvent)
				names.add(((PlayerEvent) item).getPlayerName() + " " + ((PlayerEvent) item).getEventType()
						+ " " + ((PlayerEvent) item).getMinute());
			else if (item instanceof Substitution)
				names.add(((Substitution) item).getFromPlayer().getName() + ">"
						+ ((Substitution) item).getToPlayer().getName() + " " + ((Substitution) item).getMinute());
		}
		return names.toString();
	}

	@Test
	public void matchesInfoByStatusAndLeague() throws Exception {
		// A null league reads all five matches in feed order, each built as the subclass that
		// matches its status.
		List<Match> all = mParser.readMatchesInfo(null, sample());
		assertEquals(5, all.size());
		assertTrue(all.get(0) instanceof GoingMatch);
		assertEquals(67, ((GoingMatch) all.get(0)).getLastUpdate());
		assertEquals("http://scores.example/logos/channel.png", all.get(0).getChannelLogoUrl());
		assertTrue(all.get(1) instanceof ComingMatch);
		assertEquals(21, all.get(1).getStartTime().get(Calendar.HOUR_OF_DAY));
		// Only some matches have a translation: the finished match at index 2 does, while the
		// going match at 3 and the finished match at 4 do not.
		assertTrue(all.get(2) instanceof FinishedMatch && all.get(2).isTranslation());
		assertTrue(all.get(3) instanceof GoingMatch && !all.get(3).isTranslation());
		assertTrue(all.get(4) instanceof FinishedMatch && !all.get(4).isTranslation());
		assertEquals("Shakhtar", all.get(0).getSecondCommand().getName());
		assertEquals(1, all.get(0).getSecondCommand().getScore());

		// A going match whose transmission has no posts yet has no translation, and parsing goes on.
		String noPosts = AppHost.sampleFeed(Calendar.getInstance()).replace("18:30</date>",
				"18:30</date>\n        <transmission>\n        </transmission>");
		List<Match> withNoPosts = mParser.readMatchesInfo(null, new ByteArrayInputStream(noPosts.getBytes("UTF-8")));
		assertEquals(5, withNoPosts.size());
		assertTrue(withNoPosts.get(3) instanceof GoingMatch && !withNoPosts.get(3).isTranslation());

		// The league filter keeps only that league's matches, 201 and 202, in feed order.
		List<Match> england = mParser.readMatchesInfo("Чемпионат Англии. Премьер-лига", sample());
		assertEquals(2, england.size());
		assertEquals(201, england.get(0).getId());
		assertEquals(202, england.get(1).getId());
	}

	@Test(expected = XmlPullParserException.class)
	public void aDocumentItCannotReadIsAnErrorAndNotAnEmptyDay() throws Exception {
		// A document that is not a feed raises XmlPullParserException instead of yielding an empty
		// list of matches.
		mParser.readMatchesInfo(null, new ByteArrayInputStream("<html><body/></html>".getBytes()));
	}

	@Test
	public void allEventsTakeTheTeamsOfTheirCompetition() throws Exception {
		// The events of all matches are joined in order. Indexes 0 to 6 belong to Dynamo against
		// Shakhtar, and 7 to 11 to Arsenal against Chelsea.
		List<MatchEvent> events = mParser.readAllEvents(sample());
		assertEquals(12, events.size());
		assertEquals("Dynamo", events.get(0).getFirstCommand().getName());
		assertEquals("Shakhtar", events.get(6).getSecondCommand().getName());
		assertEquals("Arsenal", events.get(7).getFirstCommand().getName());
		assertEquals("Chelsea", events.get(11).getSecondCommand().getName());
		EventType[] types = {EventType.NONE, EventType.GOAL, EventType.YELLOW, EventType.SUBSTITUTION,
				EventType.OWN_GOAL, EventType.GOAL, EventType.YELLOW, EventType.GOAL, EventType.GOAL,
				EventType.GOAL, EventType.RED, EventType.GOAL};
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], events.get(i).getType());
		assertEquals(55, events.get(4).getMinute());
		assertEquals(1765903300L, events.get(4).getDate());
		assertEquals("Rakitskiy turns the cross into his own net.", events.get(4).getText());
	}

	@Test
	public void statisticsHoldSquadsSubstitutionsAndOwnGoals() throws Exception {
		// Statistics need both the Match found by match(101) and a fresh stream.
		MatchStatistics statistics = mParser.readMatchStatistics(match(101), sample());
		assertEquals("[Boyko 1, Khacheridi 5, Yarmolenko 10]", names(statistics.getFirstCommandPlayers()));
		assertEquals("[Gusev 20, Rybka 13]", names(statistics.getFirstCommandReserve()));
		assertEquals("[Pyatov 30, Rakitskiy 44, Adriano 9]", names(statistics.getSecondCommandPlayers()));
		assertEquals("[Fernando 11]", names(statistics.getSecondCommandReserve()));
		assertEquals("[Khacheridi>Gusev 46]", names(statistics.getFirstCommandSubstitutions()));
		assertTrue(statistics.getSecondCommandSubstitutions().isEmpty());
		// the own goal of Shakhtar's Rakitskiy counts for Dynamo
		assertEquals("[Yarmolenko GOAL 12, Rakitskiy OWN_GOAL 55, Gusev YELLOW 67]",
				names(statistics.getFirstCommandEvents()));
		assertEquals("[Rakitskiy YELLOW 30, Adriano GOAL 60]", names(statistics.getSecondCommandEvents()));

		// A match without a reserve yields an empty list rather than null.
		MatchStatistics noReserve = mParser.readMatchStatistics(match(201), sample());
		assertTrue(noReserve.getFirstCommandReserve().isEmpty());
		assertEquals("[Torres GOAL 35, Torres RED 88]", names(noReserve.getSecondCommandEvents()));
	}

	@Test
	public void matchEventsAndMatchById() throws Exception {
		// Match 201 has five events, while the coming match 102 gives null rather than an empty
		// list.
		List<Event> events = mParser.readMatchEvents(201, sample());
		assertEquals(5, events.size());
		assertEquals("Giroud heads in.", events.get(0).getText());
		assertEquals(EventType.RED, events.get(3).getType());
		assertNull(mParser.readMatchEvents(102, sample()));

		assertEquals("Arsenal", match(201).getFirstCommand().getName());
		assertTrue(match(102) instanceof ComingMatch);
		// An unknown id gives null.
		assertNull(match(999));
	}
}
