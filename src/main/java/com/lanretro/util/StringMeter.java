package com.lanretro.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * StringMeter measures a string with different rules.
 * 
 *
 */
public class StringMeter{	

	public enum MatchLevel {
		STRING_METER_NONE,
		STRING_METER_WEAK,
		STRING_METER_MEDIUM,
		STRING_METER_STRONG,
		STRING_METER_PERFECT
	}

	/**
	 * Each pattern needs only one matching character anywhere, for example any digit for
	 * regularExpDigit.
	 */
	public static final String regularExpDigit="^.*(?=.*[\\d]).*$";
	public static final String regularExpLower="^.*(?=.*[a-z]).*$";
	public static final String regularExpUpper="^.*(?=.*[A-Z]).*$";
	public static final String regularExpSpecialChar="^.*(?=.*[\\W]).*$";
	/**
	 * The lookahead needs only 8 characters somewhere and no upper bound holds, so strings longer
	 * than 20 also match.
	 */
	public static final String regularExpLength8To20="^.*(?=.{8,20}).*$";
	public static final String regularExpLength6To20="^.*(?=.{6,20}).*$";
	public static final String regularExpEmail="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	
	/**
	 * Match level ranks include STRING_METER_NONE,STRING_METER_WEAK, STRING_METER_MEDIUM, STRING_METER_STRONG, STRING_METER_PERFECT
	 */
	
	
	/** the string meter rules */
	private Set<Rule> rules  = new HashSet<Rule>();
	
	/** levels thresholds */
	private Map<MatchLevel, Integer> levelThresholds = new HashMap<MatchLevel, Integer>();
	
	
	/**
	 * Rules class, a rule could be made by a regular expression pattern and a flag indicate if it is required.
	 */
	private class Rule {
		private String pattern;
		private boolean required;
		
		Rule(String pattern, boolean required) {
			this.pattern = pattern;
			this.required = required;
		}
		
		public String getPattern() {
			return this.pattern;
		}

		public boolean isRequired() {
			return this.required;
		}

		
		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object object) {
			if (object instanceof Rule && required == ((Rule)object).required&& pattern.equals(((Rule)object).pattern)) {
				return true;
			}
			return false;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return (pattern + required).hashCode();
		}
	}
	
	/**
	 * A string meter measure the strength of the given string with some rules.
	 */
	public StringMeter() {	
		// Every level except NONE starts unreachable at Integer.MAX_VALUE, so strings rate NONE
		// until thresholds are set.
		levelThresholds.put(MatchLevel.STRING_METER_PERFECT, Integer.MAX_VALUE);
		levelThresholds.put(MatchLevel.STRING_METER_STRONG, Integer.MAX_VALUE);
		levelThresholds.put(MatchLevel.STRING_METER_MEDIUM, Integer.MAX_VALUE);
		levelThresholds.put(MatchLevel.STRING_METER_WEAK, Integer.MAX_VALUE);
		levelThresholds.put(MatchLevel.STRING_METER_NONE, Integer.MIN_VALUE);
	}

	/**
	 * Add a rule.
	 * 
	 * @param pattern The regular expression pattern 
	 * @param isRequired a flag indicate if it is required
	 */
	public void addRule(String pattern, boolean isRequired) {
		rules.add(new Rule(pattern, isRequired));
	}
	
	/**
	 * Get the match level.
	 * 
	 * @param target The string to be measured
	 * @return the match level of the given string
	 */
	public MatchLevel getMatchLevel(String target) {
		// Every rule counts toward the level whether or not it is required; required rules are
		// checked separately by matchRequiredRules.
		int matches = 0;

		for (Rule rule : rules) {
			// String.matches needs the whole string to match, and a null target throws
			// NullPointerException.
			if (target.matches(rule.getPattern())) {
				matches ++;
			}
		}
	
		// Levels are tested from highest down, so with thresholds STRONG 3 and MEDIUM 2 a string
		// matching 3 rules rates STRONG.
		if (matches  >= levelThresholds.get(MatchLevel.STRING_METER_PERFECT)) {
			return MatchLevel.STRING_METER_PERFECT;
		} else if (matches  >= levelThresholds.get(MatchLevel.STRING_METER_STRONG)) {
			return MatchLevel.STRING_METER_STRONG;
		} else if (matches  >= levelThresholds.get(MatchLevel.STRING_METER_MEDIUM)) {
			return MatchLevel.STRING_METER_MEDIUM;
		} else if (matches  >= levelThresholds.get(MatchLevel.STRING_METER_WEAK)) {
			return MatchLevel.STRING_METER_WEAK;
		} else {
			return MatchLevel.STRING_METER_NONE;
		}
	}
	
	/**
	 * Return if the given string matches all of the required rules.
	 * 
	 * @param target The string to be measured
	 * @return true if all required rules matched
	 */
	public boolean matchRequiredRules(String target) {
		for (Rule rule : this.rules) {
			if (rule.isRequired() && !target.matches(rule.getPattern())) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Set the threshold of a match level.
	 * 
	 * @param level the match level
	 * @param value the threshold for the level
	 */
	public void setLevelThreshold(MatchLevel level, int value) {
		// Nothing enforces that higher levels get higher thresholds; the first level reached from
		// the top wins.
		levelThresholds.put(level, value);
	}	
}
