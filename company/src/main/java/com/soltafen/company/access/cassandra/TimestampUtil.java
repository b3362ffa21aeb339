package com.soltafen.company.access.cassandra;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TimestampUtil {
    private TimestampUtil() {}

    private static final Logger LOGGER = LoggerFactory.getLogger(TimestampUtil.class);

    /**
     * Convert an instant to a custom timestamp.
     *
     * @param t instance
     * @return converted result in microseconds
     */
    public static long convertInstant(Instant t) {
        long nano = t.getNano();
        long sec = t.getEpochSecond();
        // Microseconds since the epoch, with sub-microsecond digits dropped: 5 s and 1,500 ns give
        // 5,000,001.
        long timestamp = (sec * 1000000) + (nano / 1000);
        LOGGER.trace("{} -> {}", t, timestamp);
        return timestamp;
    }

}
