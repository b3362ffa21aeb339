package com.soltafen.company.access.cassandra;

import com.datastax.driver.core.TimestampGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a {@link TimestampGenerator} that a client application can
 * control.
 *
 */
public enum ControllableTimestampGenerator implements TimestampGenerator {

	/**
	 * The unique instance.
	 */
	INSTANCE;

	private static final Logger LOGGER = LoggerFactory
			.getLogger(ControllableTimestampGenerator.class);

	private final ThreadLocal<Long> lastRef = new ThreadLocal<Long>();
	private final ThreadLocal<Long> nextRef = new ThreadLocal<Long>();

	/**
	 * Timestamps are microseconds: last 1234567 splits into millisecond 1234 and sub-millisecond
	 * counter 567.
	 */
	private long computeNext(long last) {
		long millis = last / 1000;
		long counter = last % 1000;

		long now = System.currentTimeMillis();
		if (millis >= now) {
			// At counter 999 the same value is returned again instead of rolling into the next
			// millisecond.
			if (counter == 999) {
				LOGGER.warn("Sub-millisecond counter overflowed, some query timestamps will not be distinct");
				return 1000 * millis + counter;
			} else {
				return 1000 * millis + counter + 1;
			}
		} else {
			return 1000 * now;
		}
	}

	@Override
	public long next() {
		// A reserved value is used once, only on this thread, and then becomes the last timestamp.
		Long reserved = nextRef.get();
		if (reserved != null) {
			LOGGER.trace("using reserved next timestamp: {}", reserved);
			nextRef.remove();
			lastRef.set(reserved);
			return reserved;
		}

		LOGGER.trace("reserved timestamp not found; generating anew.");
		Long last = lastRef.get();
		// With no earlier value on this thread, last 0 is behind the clock, so the current time is
		// used.
		if (last == null) {
			last = 0L;
		}
		long next = computeNext(last);
		LOGGER.trace("generated timestamp: {}", next);
		lastRef.set(next);
		return next;
	}

	public long getLast() {
		Long last = lastRef.get();
		if (last == null) {
			LOGGER.warn("no timestamp is generated before; returning current time.");
			return 1000 * System.currentTimeMillis();
		} else {
			return last;
		}
	}

	/**
	 * Sets the timestamp that will be returned in the next call to
	 * {@link #next()}, or a subsequent call to {@link #next()} after an
	 * invocation to {@link #getLast()}.
	 *
	 * @param timestamp
	 *            the timestamp to be the next timestamp
	 */
	public void reserveNext(long timestamp) {
		LOGGER.trace("reserving next timestamp: {}", timestamp);
		nextRef.set(timestamp);
	}
}
