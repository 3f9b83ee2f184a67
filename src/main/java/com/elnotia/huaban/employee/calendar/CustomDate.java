package com.elnotia.huaban.employee.calendar;

/**
 * A calendar day; month is 1-based.
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * yyyy-MM-dd, zero-padded, as DateUtils.getNowDate() and the month lists give it.
	 */
	public String toStandardString() {
		// Zero-padded; for example, month 3, day 7 ends in "-03-07".
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	@Override
	public String toString() {
		return toStandardString();
	}
}
