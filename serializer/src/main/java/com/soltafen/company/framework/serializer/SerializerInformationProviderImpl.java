/*
 * Holds the default map from Guava, JDK and java.time classes to Kryo serializers, which the main
 * Kryo serializer merges into each pooled instance. It also reports which classes have
 * serializers, taken either from that map or from the properties files read through a given class
 * loader. The nested serializers write fixed field sequences. Some of them hand their parts to
 * kryo.writeObject, so they rely on the serializers for those part types. Each read must consume
 * fields in exactly the order its write produced them.
 */
package com.soltafen.company.framework.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.soltafen.company.framework.serializer.util.CompanySerializerUtil;

import de.javakaffee.kryoserializers.ArraysAsListSerializer;
import de.javakaffee.kryoserializers.CollectionsEmptyListSerializer;
import de.javakaffee.kryoserializers.CollectionsEmptyMapSerializer;
import de.javakaffee.kryoserializers.CollectionsEmptySetSerializer;
import de.javakaffee.kryoserializers.GregorianCalendarSerializer;
import de.javakaffee.kryoserializers.JdkProxySerializer;
import de.javakaffee.kryoserializers.UnmodifiableCollectionsSerializer;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.MonthDay;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Map;

final class SerializerInformationProviderImpl implements SerializerInformationProvider {

    @Override
    public Collection<Class<?>> getDefaultSerializableClasses() {
        // Returns the key view of an immutable map, so callers cannot change the defaults through
        // it.
        return DEFAULT_SERIALIZER_MAP.keySet();
    }

    @Override
    public Collection<Class<?>> getSerializableClassesByProperty(ClassLoader cl) throws IOException {
        // The properties are read again on every call, with no caching, and any IOException from
        // reading them propagates.
        Map<Class<?>, Serializer<?>> externalFileSerializers = CompanySerializerUtil.readSerializersFromProperties(cl);
        return externalFileSerializers.keySet();
    }

    /**
     * Guava's builder rejects duplicate keys at build time, so a second entry for a class already
     * listed makes class initialization fail. Each Serializer here is a single object shared by
     * every Kryo that uses the map.
     */
    static final Map<Class<?>, Serializer<?>> DEFAULT_SERIALIZER_MAP = new ImmutableMap.Builder<Class<?>, Serializer<?>>()
            .put(ImmutableList.class, new ImmutableListSerializer())
            .put(ZonedDateTime.class, new ZonedDateTimeSerializer())
            .put(LocalDateTime.class, new LocalDateTimeSerializer())
            .put(OffsetDateTime.class, new OffsetDateTimeSerializer())
            .put(MonthDay.class, new MonthDaySerializer())
            .put(YearMonth.class, new YearMonthSerializer())
            .put(ZoneOffset.class, new ZoneOffsetSerializer())
            .put(ZoneId.class, new ZoneIdSerializer())
            .put(Arrays.asList("").getClass(), new ArraysAsListSerializer())
            .put(Collections.unmodifiableList(Collections.emptyList()).getClass(), new UnmodifiableCollectionsSerializer())
            .put(Collections.unmodifiableSet(Collections.emptySet()).getClass(), new UnmodifiableCollectionsSerializer())
            .put(Collections.EMPTY_LIST.getClass(), new CollectionsEmptyListSerializer())
            .put(Collections.EMPTY_MAP.getClass(), new CollectionsEmptyMapSerializer())
            .put(Collections.EMPTY_SET.getClass(), new CollectionsEmptySetSerializer())
            .put(GregorianCalendar.class, new GregorianCalendarSerializer())
            .put(InvocationHandler.class, new JdkProxySerializer())
            .put(LocalDate.class, new LocalDateSerializer())
            .build();

    /**
     * Writes the count, then each element with its class, so mixed types round-trip: ["a", 1]
     * becomes 2, then a String entry, then an Integer entry. Reading always yields an
     * ImmutableList, whatever concrete subclass was written.
     */
    private static class ImmutableListSerializer extends Serializer<ImmutableList<?>> {
        @Override
        public void write(final Kryo kryo, final Output output, final ImmutableList<?> xs) {
            if (xs.isEmpty()) {
                output.writeInt(0);
                return;
            }
            output.writeInt(xs.size());
            for (Object x : xs) {
                kryo.writeClassAndObject(output, x);
            }
        }

        @Override
        public ImmutableList<?> read(final Kryo kryo, final Input input, final Class<ImmutableList<?>> type) {
            int size = input.readInt();
            // A count of zero returns the shared empty list without creating a builder.
            if (size == 0) {
                return ImmutableList.of();
            }
            ImmutableList.Builder<Object> builder = ImmutableList.builder();
            for (int i = 0; i < size; i++) {
                // ImmutableList rejects nulls, which the written list could not hold either.
                builder.add(kryo.readClassAndObject(input));
            }
            return builder.build();
        }
    }

    /**
     * Writes seven fixed four-byte ints, 28 bytes per value, in the order year, month, day, hour,
     * minute, second, nanosecond.
     */
    private static class LocalDateTimeSerializer extends Serializer<LocalDateTime> {
        @Override
        public void write(Kryo kryo, Output output, LocalDateTime object) {
            output.writeInt(object.getYear());
            output.writeInt(object.getMonthValue());
            output.writeInt(object.getDayOfMonth());
            output.writeInt(object.getHour());
            output.writeInt(object.getMinute());
            output.writeInt(object.getSecond());
            output.writeInt(object.getNano());
        }

        @Override
        public LocalDateTime read(Kryo kryo, Input input, Class<LocalDateTime> type) {
            int y = input.readInt();
            int m = input.readInt();
            int d = input.readInt();
            int hour = input.readInt();
            int min = input.readInt();
            int sec = input.readInt();
            int nano = input.readInt();
            // LocalDateTime.of checks every field and throws DateTimeException for an out-of-range
            // value, such as month 13.
            return LocalDateTime.of(y, m, d, hour, min, sec, nano);
        }
    }

    /**
     * Writes two four-byte ints. MonthDay.of accepts month 2 with day 29 but rejects month 2 with
     * day 30.
     */
    private static class MonthDaySerializer extends Serializer<MonthDay> {
        @Override
        public void write(Kryo kryo, Output output, MonthDay object) {
            output.writeInt(object.getMonthValue());
            output.writeInt(object.getDayOfMonth());
        }

        @Override
        public MonthDay read(Kryo kryo, Input input, Class<MonthDay> type) {
            int m = input.readInt();
            int d = input.readInt();
            return MonthDay.of(m, d);
        }
    }

    /**
     * Writes both parts through kryo.writeObject with no class headers, so read must ask for
     * LocalDateTime and then ZoneOffset, in that order.
     */
    private static class OffsetDateTimeSerializer extends Serializer<OffsetDateTime> {
        @Override
        public void write(Kryo kryo, Output output, OffsetDateTime object) {
            kryo.writeObject(output, object.toLocalDateTime());
            kryo.writeObject(output, object.getOffset());
        }

        @Override
        public OffsetDateTime read(Kryo kryo, Input input, Class<OffsetDateTime> type) {
            LocalDateTime ldt = kryo.readObject(input, LocalDateTime.class);
            ZoneOffset offset = kryo.readObject(input, ZoneOffset.class);
            return OffsetDateTime.of(ldt, offset);
        }
    }

    /**
     * Stores year and month as two four-byte ints.
     */
    private static class YearMonthSerializer extends Serializer<YearMonth> {
        @Override
        public void write(Kryo kryo, Output output, YearMonth object) {
            output.writeInt(object.getYear());
            output.writeInt(object.getMonthValue());
        }

        @Override
        public YearMonth read(Kryo kryo, Input input, Class<YearMonth> type) {
            int y = input.readInt();
            int m = input.readInt();
            return YearMonth.of(y, m);
        }
    }

    /**
     * Stores only the local date-time and the zone, not the offset, so on read ZonedDateTime.of
     * works the offset out again from the zone's rules.
     */
    private static class ZonedDateTimeSerializer extends Serializer<ZonedDateTime> {
        @Override
        public void write(Kryo kryo, Output output, ZonedDateTime object) {
            kryo.writeObject(output, object.toLocalDateTime());
            kryo.writeObject(output, object.getZone());
        }

        @Override
        public ZonedDateTime read(Kryo kryo, Input input, Class<ZonedDateTime> type) {
            LocalDateTime ldt = kryo.readObject(input, LocalDateTime.class);
            // Whichever of the two zone serializers wrote the zone, the bytes are just the id
            // string, so an offset zone such as "+02:00" reads back through ZoneId.of as a
            // ZoneOffset.
            ZoneId zone = kryo.readObject(input, ZoneId.class);
            return ZonedDateTime.of(ldt, zone);
        }
    }


    /**
     * Stores only the id string, such as "UTC", and read resolves it with ZoneId.of.
     */
    private static class ZoneIdSerializer extends Serializer<ZoneId> {
        @Override
        public void write(Kryo kryo, Output output, ZoneId object) {
            kryo.writeObject(output, object.getId());
        }

        @Override
        public ZoneId read(Kryo kryo, Input input, Class<ZoneId> type) {
            return ZoneId.of(kryo.readObject(input, String.class));
        }
    }

    /**
     * Offset ids look like "+02:00", or "Z" for zero, and ZoneOffset.of parses both.
     */
    private static class ZoneOffsetSerializer extends Serializer<ZoneOffset> {
        @Override
        public void write(Kryo kryo, Output output, ZoneOffset object) {
            kryo.writeObject(output, object.getId());
        }

        @Override
        public ZoneOffset read(Kryo kryo, Input input, Class<ZoneOffset> type) {
            return ZoneOffset.of(kryo.readObject(input, String.class));
        }
    }

    /**
     * Writes day, month and year through kryo.writeObject, so the ints use Kryo's Integer handling
     * and Month uses its enum handling, not raw four-byte ints.
     */
    private static class LocalDateSerializer extends Serializer<LocalDate> {
        @Override
        public void write(Kryo kryo, Output output, LocalDate object) {
            kryo.writeObject(output, object.getDayOfMonth());
            kryo.writeObject(output, object.getMonth());
            kryo.writeObject(output, object.getYear());
        }

        @Override
        public LocalDate read(Kryo kryo, Input input, Class<LocalDate> type) {
            // Reads in the written order of day, month, year, then reorders them for LocalDate.of,
            // which checks that the combination is valid.
            int day = kryo.readObject(input, int.class);
            Month month = kryo.readObject(input, Month.class);
            int year = kryo.readObject(input, int.class);
            return LocalDate.of(year, month, day);
        }
    }
}
