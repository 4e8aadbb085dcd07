package com.evlalio.a;

public abstract class a {
	/**
	 * Each level carries the matching android.util.Log priority in g.
	 */
	public static enum a_2 {
		VERBOSE(android.util.Log.VERBOSE),
		DEBUG(android.util.Log.DEBUG),
		INFO(android.util.Log.INFO),
		WARN(android.util.Log.WARN),
		ERROR(android.util.Log.ERROR),
		ASSERT(android.util.Log.ASSERT);
		public final int g;
		a_2(final int level) {
			this.g = level;
		}
	}
	private static a b;

	/**
	 * Every new instance replaces the one held in b, so the latest one wins.
	 */
	protected a() {
		b = this;
	}

	protected a_2 a_4 = a_2.VERBOSE;

	public static void a(final a instance) {
		a.b = instance;
	}

}
