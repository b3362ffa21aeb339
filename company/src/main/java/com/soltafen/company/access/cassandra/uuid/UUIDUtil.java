package com.soltafen.company.access.cassandra.uuid;

import com.datastax.driver.core.utils.UUIDs;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.UUID;

public class UUIDUtil {

	public static UUID getTimeUUID() {
		return UUIDs.timeBased();
	}

	public static UUID startOf(ZonedDateTime zonedDateTime) {
		return startOf(zonedDateTime.toInstant().toEpochMilli());
	}

	public static UUID startOf(LocalDate localDate, ZoneId zoneId) {
		LocalDateTime localDateTime = LocalDateTime.of(localDate, LocalTime.of(0, 0, 0, 0));
		return startOf(ZonedDateTime.of(localDateTime, zoneId));
	}

	private static UUID startOf(long unixTimestampMillisecond) {
		return UUIDs.startOf(unixTimestampMillisecond);
	}

	public static UUID endOf(ZonedDateTime zonedDateTime) {
		return endOf(zonedDateTime.toInstant().toEpochMilli());
	}

	public static UUID endOf(LocalDate localDate, ZoneId zoneId) {
		// toEpochMilli drops the sub-millisecond nanos, so this bound is the day's last
		// millisecond.
		LocalDateTime localDateTime = LocalDateTime.of(localDate, LocalTime.of(23, 59, 59, 999999999));
		return endOf(ZonedDateTime.of(localDateTime, zoneId));
	}

	private static UUID endOf(long unixTimestampMillisecond) {
		return UUIDs.endOf(unixTimestampMillisecond);
	}

	public static int compare(UUID uuid1, UUID uuid2) {
		long msb1 = uuid1.getMostSignificantBits();
		long msb2 = uuid2.getMostSignificantBits();

		// For example, 0xAAAAAAAA_BBBB_1CCC becomes 0x1CCC_BBBB_AAAAAAAA, putting time_hi and the
		// version nibble first.
		msb1 = reorderTimestampBytes(msb1);
		msb2 = reorderTimestampBytes(msb2);

		// The timestamp decides the order; the least significant bits only break ties.
		int c = Long.compare(msb1, msb2);
		if (c != 0) {
			return c;
		}

		long lsb1 = uuid1.getLeastSignificantBits();
		long lsb2 = uuid2.getLeastSignificantBits();

		lsb1 = signedBytesToNativeLong(lsb1);
		lsb2 = signedBytesToNativeLong(lsb2);

		return Long.compare(lsb1, lsb2);
	}

	/**
	 * Moves the timestamp fields of a UUID's most significant bits from
	 * time_low, time_mid, time_hi order into time_hi, time_mid, time_low
	 * order, so that comparing the results orders by time.
	 */
	protected static long reorderTimestampBytes(long input) {
		return (input << 48) | ((input << 16) & 0xFFFF00000000L) | (input >>> 32);
	}

	// flips the sign bit of every byte below the top one
	private static long signedBytesToNativeLong(long signedBytes) {
		// After the flip, Long.compare orders the value as if each byte were compared as a signed
		// byte, so a byte 0x80 sorts below 0x7F.
		return signedBytes ^ 0x0080808080808080L;
	}

	private static long toTimestamp(UUID timeUUID) {
		return UUIDs.unixTimestamp(timeUUID);
	}

	/**
	 *
	 * @return the instant encoded in the time-based UUID.
	 */
	public static Instant toInstant(UUID timeUUID) {
		// Precision is milliseconds; any finer part of the UUID timestamp is lost.
		return Instant.ofEpochMilli(toTimestamp(timeUUID));
	}

	/**
	 *
	 * @return the time encoded in the time-based UUID, in the given zone.
	 */
	public static ZonedDateTime toZonedDateTime(UUID timeUUID, ZoneId zoneId) {
		return ZonedDateTime.ofInstant(toInstant(timeUUID), zoneId);
	}

	/**
	 *
	 * @return the time encoded in the time-based UUID, in {@code ZoneId.systemDefault()}.
	 */
	public static ZonedDateTime toZonedDateTime(UUID timeUUID) {
		return toZonedDateTime(timeUUID, ZoneId.systemDefault());
	}

	public static LocalDate toLocalDate(UUID timeUUID) {
		// Uses the JVM default zone, so the same UUID can give different dates on hosts with
		// different zones.
		ZonedDateTime zonedDateTime = toZonedDateTime(timeUUID, ZoneId.systemDefault());
		return zonedDateTime.toLocalDate();
	}

	public static LocalDate toLocalDate(UUID timeUUID, ZoneId zoneId) {
		ZonedDateTime zonedDateTime = toZonedDateTime(timeUUID, zoneId);
		return zonedDateTime.toLocalDate();
	}
}
