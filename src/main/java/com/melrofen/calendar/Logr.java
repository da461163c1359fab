package com.melrofen.calendar;

/**
 * Logging stubs; all messages are discarded.
 */
final class Logr {
	/**
	 * Discards the message so call sites can stay without producing output.
	 */
	public static void d(String message) {
	}

	public static void d(String message, Object... args) {
	}
}
