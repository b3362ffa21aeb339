/*
 * Turns one value into a string by testing its exact runtime class and handing it to a per-type
 * formatter. Null becomes the empty string, and any class not listed throws
 * UnsupportedOperationException. Numbers and booleans use their plain decimal text, while Date and
 * LocalDate become epoch counts and a ZonedDateTime is packed into a UUID.
 */
package com.soltafen.company.access.cassandra.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.UUID;

public class TypeConverter {
	private static final String EMPTY = "";

	public static String anyToString(Object object) {
		if (object == null) {
			return EMPTY;
		}

		Class<?> clazz = object.getClass();
		// Classes are matched by exact identity, so a subclass of a listed type reaches the
		// exception unless a branch also tests instanceof.
		if (clazz.equals(String.class)) {
			return (String) object;
		} else if (clazz.equals(Integer.class)) {
			return intToString((int) object);
		} else if (clazz.equals(Long.class)) {
			return longToString((long) object);
		} else if (clazz.equals(Double.class)) {
			return doubleToString((double) object);
		} else if (clazz.equals(Float.class)) {
			return floatToString((float) object);
		} else if (clazz.equals(Boolean.class)) {
			return boolToString((boolean) object);
		} else if (clazz.equals(Date.class)) {
			return dateToString((Date) object);
		} else if (clazz.equals(UUID.class)) {
			return uuidToString((UUID) object);
		} else if (clazz.equals(ByteBuffer.class) || (object instanceof ByteBuffer)) {
			return byteBufferToString((ByteBuffer) object);
		} else if (clazz.equals(InetAddress.class) || clazz.equals(Inet4Address.class) || clazz.equals(Inet6Address.class)) {
			return object.toString();
		} else if (clazz.equals(LocalDate.class)) {
			return localDateToString((LocalDate) object);
		} else if (clazz.equals(ZonedDateTime.class)) {
			return zonedDateTimeToString((ZonedDateTime) object);
		} else if (clazz.equals(BigInteger.class)) {
			return bigIntegerToString((BigInteger) object);
		} else if (clazz.equals(BigDecimal.class)) {
			return bigDecimalToString((BigDecimal) object);
		} else {
			throw new UnsupportedOperationException(String.format("Do not support type (%s) to string", clazz));
		}
	}

	private static String intToString(int num) {
		return "" + num;
	}

	private static String longToString(long num) {
		return "" + num;
	}

	private static String byteBufferToString(ByteBuffer bf) {
		// Only the bytes between position and limit are read, and reading through a duplicate
		// leaves the caller's buffer position untouched.
		byte[] bytes = new byte[bf.remaining()];
		bf.duplicate().get(bytes);
		return bytesToString(bytes);
	}

	private static String bytesToString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length);
		// Each byte is appended as a signed decimal with no separator, so bytes {1, -2} give
		// "1-2", and {12} and {1, 2} both give "12".
		for (Byte b : bytes) {
			sb.append(byteToString(b));
		}
		return sb.toString();
	}

	private static String byteToString(byte b) {
		return "" + b;
	}

	private static String boolToString(boolean bool) {
		return "" + bool;
	}

	private static String floatToString(float num) {
		return "" + num;
	}

	private static String doubleToString(double num) {
		return "" + num;
	}

	private static String uuidToString(UUID uuid) {
		return uuid.toString();
	}

	@Deprecated
	private static String dateToString(Date date) {
		// The result is milliseconds since the epoch.
		return longToString(date.getTime());
	}

	private static String zonedDateTimeToString(ZonedDateTime object) {
		// Epoch seconds fill the high half and nanoseconds the low half, so second 10 with nano 5
		// gives "00000000-0000-000a-0000-000000000005".
		UUID uuid = new UUID(object.toInstant().getEpochSecond(), object.toInstant().getNano());
		return uuidToString(uuid);
	}

	private static String localDateToString(LocalDate object) {
		// Days since 1970-01-01, so 1970-01-02 gives "1".
		return longToString(object.toEpochDay());
	}

	private static String bigIntegerToString(BigInteger object) {
		return object.toString();
	}

	private static String bigDecimalToString(BigDecimal object) {
		return object.toString();
	}
}
