/*
 * Fixed table of football competitions, mapping short aliases to Russian display names. The map is
 * built once on first use and then shared. A reverse lookup turns a display name back into its
 * alias.
 */
package com.rendalix.core;

import java.util.HashMap;

public final class LeaguesData{

	/**
	 * Display names, used as the values of the alias map.
	 */
	public static final String ENGLAND_PREMIER_LEAGUE = "Чемпионат Англии. Премьер-лига";
	public static final String SPAIN_PRIMERA = "Чемпионат Испании. Примера";
	public static final String ITALY_SERIA_A = "Чемпионат Италии. Серия А";
	public static final String RUSSIA_PREMIER_LEAGUE = "Чемпионат России. Премьер-лига";
	public static final String FRANCE_LEAGUE_ONE = "Чемпионат Франции. Первая лига";
	public static final String UKRAINE_PREMIER_LEAGUE = "Чемпионат Украины. Премьер-лига";
	public static final String UKRAINE_FIRST_LEAGUE = "Чемпионат Украины. Первая лига";
	public static final String UKRAINE_SECOND_LEAGUE = "Чемпионат Украины. Вторая лига";
	public static final String NETHERLANDS_EREDIVISIE = "Чемпионат Нидерландов. Эредивизи";
	public static final String GERMANY_BUNDESLIGA = "Чемпионат Германии. Бундеслига";
	public static final String EUROPA_LEAGUE = "Лига Европы";
	public static final String CHAMPIONS_LEAGUE = "Лига Чемпионов";
	public static final String UKRAINE_CUP = "Кубок Украины";
	public static final String WORLD_CUP_2014 = "ЧМ-2014";
	public static final String FUTSAL_EXTRA_LEAGUE = "Футзал. Экстра-лига";
	public static final String EURO_2016 = "Евро-2016";
	public static final String FRIENDLY_MATCHES = "Товарищеские матчи";
	
	/**
	 * Null until the first `getAllNames` call. After that, every caller gets this same map, so any
	 * change a caller makes to it is seen by later callers and by `getLeagueAlias`.
	 */
	private static HashMap<String, String> sLeagues;
	
	private LeaguesData(){
	}
	
	/**
	 * Holds 17 entries with distinct keys and distinct values, for example "cl-football" →
	 * `CHAMPIONS_LEAGUE`.
	 */
	public static HashMap<String, String> getAllNames(){
		if(sLeagues == null){
			HashMap<String, String> leagues = new HashMap<String, String>();
			leagues.put("england-football", ENGLAND_PREMIER_LEAGUE);
			leagues.put("spain-football-primera", SPAIN_PRIMERA);
			leagues.put("italy-football", ITALY_SERIA_A);
			leagues.put("russia-football-premier-league", RUSSIA_PREMIER_LEAGUE);
			leagues.put("france-football-first-league", FRANCE_LEAGUE_ONE);
			leagues.put("ukraine-football-premier-league", UKRAINE_PREMIER_LEAGUE);
			leagues.put("ukraine-football-first-league", UKRAINE_FIRST_LEAGUE);
			leagues.put("ukraine-football-second-league", UKRAINE_SECOND_LEAGUE);
			leagues.put("holland-football-Eredivisie", NETHERLANDS_EREDIVISIE);
			leagues.put("germany-football", GERMANY_BUNDESLIGA);
			leagues.put("uefa-football", EUROPA_LEAGUE);
			leagues.put("cl-football", CHAMPIONS_LEAGUE);
			leagues.put("cup-football", UKRAINE_CUP);
			leagues.put("wc-football", WORLD_CUP_2014);
			leagues.put("ukraine-futsal-high-league", FUTSAL_EXTRA_LEAGUE);
			leagues.put("euro-football", EURO_2016);
			leagues.put("friendly-football", FRIENDLY_MATCHES);
			sLeagues = leagues;
		}
		return sLeagues;
	}
	
	/**
	 * Scans every entry with no early exit and returns the matching key, or null when no value
	 * equals `leagueName`. Because the values are distinct, at most one key can match; for
	 * example, passing `CHAMPIONS_LEAGUE` returns "cl-football".
	 */
	public static String getLeagueAlias(String leagueName){
		HashMap<String, String> leagues = getAllNames();
		String leagueUrl = null;
		for(String key: leagues.keySet()){
			if(leagues.get(key).equals(leagueName)){
				leagueUrl = key;
			}
		}
		return leagueUrl;
	}

}
