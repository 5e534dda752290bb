/*
 * Immutable Event carrying one comment string, fixed at construction.
 */
package com.galnoren.events;

public class SetCommentEvent extends Event {
	private final String comment;

	public SetCommentEvent(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}
}
