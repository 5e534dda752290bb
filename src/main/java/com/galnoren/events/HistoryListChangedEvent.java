/*
 * Immutable Event pairing a row number with a rating, both fixed at construction and read through
 * getters.
 */
package com.galnoren.events;

public class HistoryListChangedEvent extends Event {
	private final int rowNumber;
	private final double rating;

	public HistoryListChangedEvent(int row, double rating) {
		this.rowNumber = row;
		this.rating = rating;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public double getRating() {
		return rating;
	}
}
