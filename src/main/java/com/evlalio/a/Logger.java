package com.evlalio.a;

public abstract class Logger {
	/**
	 * Each level carries the matching android.util.Log priority in the field priority.
	 */
	public static enum Level {
		VERBOSE(android.util.Log.VERBOSE),
		DEBUG(android.util.Log.DEBUG),
		INFO(android.util.Log.INFO),
		WARN(android.util.Log.WARN),
		ERROR(android.util.Log.ERROR),
		ASSERT(android.util.Log.ASSERT);
		public final int priority;
		Level(final int level) {
			this.priority = level;
		}
	}
	private static Logger instance;

	/**
	 * Every new instance replaces the one held in instance, so the latest one wins.
	 */
	protected Logger() {
		instance = this;
	}

	protected Level level = Level.VERBOSE;

	public static void setInstance(final Logger instance) {
		Logger.instance = instance;
	}

}
