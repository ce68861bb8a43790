/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.util;

/** Reads a string field by field, left to right. */
public class StringIterator {
	private String text;
	private int position;

	public StringIterator(String text) {
		this.text = text;
	}

	/** The next length characters, fewer at the end of the text. */
	public String nextSubString(int length) {
		String sub = text.substring(position, Math.min(position + length, text.length()));
		position += sub.length();
		return sub;
	}

	public String nextChar() {
		return nextSubString(1);
	}

	/** All that is left. */
	public String lastSubString() {
		return nextSubString(text.length() - position);
	}

	public boolean isEnd() {
		return position >= text.length();
	}
}
