/*
 * Fetches match data from XML feeds, one feed per day URL, and parses it with a shared
 * `XmlParser`. Every read method follows the same steps: build the day URL, download, parse,
 * optionally reorder or trim, then close the stream quietly in finally. `IOException` and
 * `XmlPullParserException` are printed and not rethrown, so on failure a method returns null, or
 * whatever had been assigned before the error.
 */
package com.rendalix.core;

import android.util.Log;

import com.rendalix.models.matches.GoingMatch;
import com.rendalix.models.matches.Match;
import com.rendalix.models.statistics.MatchStatistics;
import com.rendalix.models.statistics.Substitution;
import com.rendalix.models.translations.Event;
import com.rendalix.models.translations.MatchEvent;
import com.rendalix.utils.IOUtils;
import com.rendalix.utils.NetworkUtils;
import com.rendalix.utils.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class RssReader{
	
	/**
	 * Created lazily by `getInstance`, together with the single parser that all reads reuse.
	 */
	private static RssReader instance;
	private XmlParser mXmlParser;

	private RssReader(){
		mXmlParser = new XmlParser();
	}
	
	public static RssReader getInstance(){
		if(instance == null){
			instance = new RssReader();
		}
	    return instance;
	}

	/**
	 * Uses the calendar date of `now`; its `Calendar.MONTH` value is passed to `getDateUrl`
	 * unchanged.
	 */
	public List<Event> readMatchEvents(Calendar now, long matchId){
		InputStream stream = null;
		List<Event> events = null;
		try{
			String dateUrl = UrlUtils.getDateUrl(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
			stream = NetworkUtils.downloadUrl(dateUrl);
			events = mXmlParser.readMatchEvents(matchId, stream);
			// Reverses the list in place, so events come back in the opposite order to the
			// parser's output.
			Collections.reverse(events);
		} catch (IOException e){
			e.printStackTrace();
		} catch (XmlPullParserException e){
			e.printStackTrace();
		} finally {
			IOUtils.CloseQuietly(stream);
		}
		return events;
	}
	
	/**
	 * Always reads today's feed and returns the parsed list without reordering.
	 */
	public List<GoingMatch> readGoingMatches(){
		InputStream stream = null;
		List<GoingMatch> goingMatches = null;
		Log.i("RssReader", "readGoingMatches");
		try{
			String todayUrl = UrlUtils.getTodayUrl();
			stream = NetworkUtils.downloadUrl(todayUrl);
			goingMatches = mXmlParser.readGoingMatches(stream);
		} catch (IOException e){
			e.printStackTrace();
		} catch (XmlPullParserException e){
			e.printStackTrace();
		} finally {
			IOUtils.CloseQuietly(stream);
		}
		return goingMatches;
	}
	
	public List<MatchEvent> readAllEvents(){
		Log.i("RssReader", "readAllEvents");
		InputStream stream = null;
		List<MatchEvent> allEvents = null;
		try{
			String todayUrl = UrlUtils.getTodayUrl();
			stream = NetworkUtils.downloadUrl(todayUrl);
			allEvents = mXmlParser.readAllEvents(stream);
			// Sorts with the natural ordering of `MatchEvent`.
			Collections.sort(allEvents);
		} catch (IOException e){
			e.printStackTrace();
		} catch (XmlPullParserException e){
			e.printStackTrace();
		} finally {
			IOUtils.CloseQuietly(stream);
		}
		return allEvents;
	}
	
	/**
	 * `month` is forwarded as given, while the other methods forward a `Calendar.MONTH` value, so
	 * callers should use the same convention.
	 */
	public List<Match> readMatchesInfo(String league, int year, int month, int day){
		InputStream stream = null;
		List<Match> matches = null;
		try{
			String dateUrl = UrlUtils.getDateUrl(year, month, day);
			stream = NetworkUtils.downloadUrl(dateUrl);
			matches = mXmlParser.readMatchesInfo(league, stream);
			// Reversed in place, as in `readMatchEvents`.
			Collections.reverse(matches);
		} catch (IOException e){
			e.printStackTrace();
		} catch (XmlPullParserException e){
			e.printStackTrace();
		} finally {
			IOUtils.CloseQuietly(stream);
		}
		return matches;
	}
	
	/**
	 * Looks up the match by id in the feed for the date of `now` only, so a match from another day
	 * is not found there.
	 */
	public Match readMatch(Calendar now, long matchId){
		InputStream stream = null;
		Match match = null;
		try{
			String dateUrl = UrlUtils.getDateUrl(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
			stream = NetworkUtils.downloadUrl(dateUrl);
			match = mXmlParser.readMatch(matchId, stream);
		} catch (IOException e){
			e.printStackTrace();
		} catch (XmlPullParserException e){
			e.printStackTrace();
		} finally {
			IOUtils.CloseQuietly(stream);
		}
		return match;
	}
	
	/**
	 * Uses the match's own start date rather than the current date, so statistics for a past match
	 * come from that day's feed. `match` and its start time are used outside the try block.
	 */
	public MatchStatistics readMatchStatistics(Match match){
		InputStream stream = null;
		MatchStatistics matchStatistics = null;
		Calendar startTime = match.getStartTime();
		try{
			String dateUrl = UrlUtils.getDateUrl(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH));
			stream = NetworkUtils.downloadUrl(dateUrl);
			matchStatistics = mXmlParser.readMatchStatistics(match, stream);
			List<Substitution> subs1 = matchStatistics.getFirstCommandSubstitutions();
			List<Substitution> subs2 = matchStatistics.getSecondCommandSubstitutions();
			// Players involved in a substitution are removed from the team's player lists
			for(Substitution s: subs1){
				matchStatistics.removeFirstCommandPlayer(s.getFromPlayer());
				matchStatistics.removeFirstCommandPlayer(s.getToPlayer());
			}
			for(Substitution s: subs2){
				matchStatistics.removeSecondCommandPlayer(s.getFromPlayer());
				matchStatistics.removeSecondCommandPlayer(s.getToPlayer());
			}
		} catch (IOException e){
			e.printStackTrace();
		} catch (XmlPullParserException e){
			e.printStackTrace();
		} finally {
			IOUtils.CloseQuietly(stream);
		}
		return matchStatistics;
	}
	
}
