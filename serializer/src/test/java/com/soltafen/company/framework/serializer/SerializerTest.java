/*
 * Tests the Kryo-based CompanySerializer in several ways. It round-trips objects with and without
 * the class tag through byte arrays and streams, and it checks custom serializers named in
 * serializer.properties and found through a given class loader. It also covers the failure on
 * bytes that hold no object and the two beans a Spring scan of the package yields. Parcel supplies
 * a mix of JDK, Guava and java.time values, and Money with MoneySerializer gives a serializer
 * whose use shows in the result.
 */
package com.soltafen.company.framework.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.common.collect.ImmutableList;
import com.soltafen.company.framework.serializer.util.CompanySerializerUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class SerializerTest {

    /**
     * equals compares all five fields, so a round trip that drops or changes any of them fails;
     * hashCode uses a subset, which stays consistent with equals.
     */
    public static class Parcel {
        String name;
        List<Integer> sizes;
        ImmutableList<String> labels;
        LocalDate sent;
        ZonedDateTime at;

        @Override
        public boolean equals(Object o) {
            Parcel other = (Parcel) o;
            return name.equals(other.name) && sizes.equals(other.sizes) && labels.equals(other.labels)
                    && sent.equals(other.sent) && at.equals(other.at);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, sizes);
        }
    }

    /** Has its serializer in serializer.properties. */
    public static class Money {
        final long cents;
        /**
         * MoneySerializer never writes this field and sets it to its own name on read, so the test
         * can tell which serializer built the result.
         */
        final String readBy;

        Money(long cents, String readBy) {
            this.cents = cents;
            this.readBy = readBy;
        }
    }

    public static class MoneySerializer extends Serializer<Money> {
        @Override
        public void write(Kryo kryo, Output output, Money money) {
            // Only the cents are written, as a long.
            output.writeLong(money.cents);
        }

        @Override
        public Money read(Kryo kryo, Input input, Class<Money> type) {
            return new Money(input.readLong(), "MoneySerializer");
        }
    }

    private static Parcel parcel() {
        Parcel parcel = new Parcel();
        parcel.name = "books";
        parcel.sizes = Arrays.asList(1, 2, 3);
        parcel.labels = ImmutableList.of("fragile");
        parcel.sent = LocalDate.of(2026, 12, 10);
        parcel.at = ZonedDateTime.of(2026, 12, 10, 9, 30, 0, 0, ZoneId.of("Asia/Tokyo"));
        return parcel;
    }

    @Test
    public void roundTripsWithAndWithoutClassThroughBytesAndStreams() throws Exception {
        CompanySerializer serializer = new CompanySerializerKryoImpl();
        Parcel parcel = parcel();

        // The untagged form needs the class at read time; the tagged form carries it, so
        // deserializeWithClass takes no class argument.
        assertEquals(parcel, serializer.deserialize(serializer.serialize(parcel), Parcel.class));
        assertEquals(parcel, serializer.deserializeWithClass(serializer.serializeWithClass(parcel)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.serializeIntoStream(parcel, out);
        assertEquals(parcel, serializer.deserialize(new ByteArrayInputStream(out.toByteArray()), Parcel.class));
        // Emptied so that the second run reads only its own bytes.
        out.reset();
        serializer.serializeWithClassIntoStream(parcel, out);
        assertEquals(parcel, serializer.deserializeWithClass(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void serializerPropertiesAddsItsSerializer() throws Exception {
        CompanySerializer serializer = new CompanySerializerKryoImpl();
        // The 1250 cents survive, and readBy changes from null to MoneySerializer, a value only
        // MoneySerializer.read sets.
        Money money = serializer.deserialize(serializer.serialize(new Money(1250, null)), Money.class);
        assertEquals(1250, money.cents);
        assertEquals("MoneySerializer", money.readBy);

        SerializerInformationProvider provider = new SerializerInformationProviderImpl();
        // The provider lists Money from the serializer.properties on the test class path, next to
        // default classes such as ZonedDateTime.
        assertTrue(provider.getSerializableClassesByProperty(getClass().getClassLoader()).contains(Money.class));
        assertTrue(provider.getDefaultSerializableClasses().contains(ZonedDateTime.class));
    }

    @Test
    public void serializerPropertiesAreReadThroughTheGivenLoader() throws Exception {
        // A temporary folder holding serializer.properties becomes the root of the plug-in loader,
        // so the file is visible through it.
        Path folder = Files.createTempDirectory("plugin");
        Files.write(folder.resolve("serializer.properties"), "plugin.Money=plugin.MoneySerializer".getBytes());
        // a plug-in's loader: only it knows the classes named plugin.*
        ClassLoader plugin = new URLClassLoader(new URL[] {folder.toUri().toURL()}, getClass().getClassLoader()) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                // Rewrites plugin. to SerializerTest$, so plugin.Money becomes the nested Money
                // class; other names go to the normal search unchanged.
                return super.loadClass(name.replace("plugin.", SerializerTest.class.getName() + "$"));
            }
        };
        // Only this loader can resolve plugin.Money, so finding a MoneySerializer here shows that
        // names are loaded through the loader given.
        assertTrue(CompanySerializerUtil.readSerializersFromProperties(plugin).get(Money.class)
                instanceof MoneySerializer);
    }

    @Test(expected = UnserializableException.class)
    public void bytesThatAreNoObjectAreRefused() throws Exception {
        // These bytes hold no object written with its class, and the test expects
        // UnserializableException.
        new CompanySerializerKryoImpl().deserializeWithClass(new byte[] {120, 1, 2, 3});
    }

    @Test
    public void springContextOverThePackageGivesBothBeans() {
        // Scanning the serializer package alone must yield both beans.
        AnnotationConfigApplicationContext context =
                new AnnotationConfigApplicationContext("com.soltafen.company.framework.serializer");
        CompanySerializer serializer = context.getBean(CompanySerializer.class);
        assertEquals("x", serializer.deserializeWithClass(serializer.serializeWithClass("x")));
        assertTrue(context.getBean(SerializerInformationProvider.class).getDefaultSerializableClasses()
                .contains(LocalDate.class));
        context.close();
    }
}
