/*
 * Serializable bean with plain getters and setters. Day and month are numbers, but the year is
 * kept as text, so an unset year is null rather than 0.
 */
package com.lanretro.mobile.idsafe.waxjs;

import java.io.Serializable;

/**
 * An identity's birthday; day and month stay 0 when the vault holds none.
 */
public class Birthday implements Serializable {

	private static final long serialVersionUID = 1L;

	private int day;

	private int month;

	private String year;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
