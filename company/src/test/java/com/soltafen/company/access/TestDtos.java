/*
 * Holds the annotated DTO classes that the tests create tables for and write. They cover a single
 * key, several ordered keys with one descending, a composite key object, a table time-to-live,
 * collections, counters, a single counter, a bundled entity, and one field of each mapped type.
 * Key position comes from the order value of @Key or @CompositeKeyProperty; CreateTableTest
 * expects the first part to be the partition key and the later parts to be clustering keys.
 * Address carries no entity annotation and is used only as a field value inside other DTOs.
 */
package com.soltafen.company.access;

import com.soltafen.company.dto.annotation.CollectionType;
import com.soltafen.company.dto.annotation.CompositeKeyProperty;
import com.soltafen.company.dto.annotation.CounterType;
import com.soltafen.company.dto.annotation.Entity;
import com.soltafen.company.dto.annotation.Key;
import com.soltafen.company.dto.annotation.SingleCounterType;
import com.soltafen.company.dto.key.AbstractKey;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/** The DTOs the tests write. */
public final class TestDtos {

    /** One key field. */
    @Entity
    public static class SimpleDto {
        @Key
        public String id;
        public String name;
        public int count;

        SimpleDto() {
        }

        public SimpleDto(String id, String name, int count) {
            this.id = id;
            this.name = name;
            this.count = count;
        }
    }

    /** Several key fields: a partition key and two clustering keys, the first descending. */
    @Entity
    public static class RankingDto {
        @Key(order = 0)
        public String groupName;
        /**
         * isAsc = false gives item_rank a descending clustering order, while itemName keeps the
         * ascending one.
         */
        @Key(order = 1, isAsc = false)
        public int itemRank;
        @Key(order = 2)
        public String itemName;
        public String note;

        RankingDto() {
        }

        public RankingDto(String groupName, int itemRank, String itemName, String note) {
            this.groupName = groupName;
            this.itemRank = itemRank;
            this.itemName = itemName;
            this.note = note;
        }
    }

    /** The key of {@link PurchaseDto}. */
    public static class PurchaseKey extends AbstractKey {
        /**
         * By these order values, shop is the partition key of PurchaseDto's table and orderNo its
         * clustering key.
         */
        @CompositeKeyProperty(order = 0)
        public String shop;
        @CompositeKeyProperty(order = 1)
        public long orderNo;

        PurchaseKey() {
        }

        public PurchaseKey(String shop, long orderNo) {
            this.shop = shop;
            this.orderNo = orderNo;
        }

        /**
         * Sets the fields by position in getSortedFields order; element 1 is cast to Long, so it
         * must be a boxed long.
         */
        @Override
        public void setSortedFields(List<?> sortedFields) {
            shop = (String) sortedFields.get(0);
            orderNo = (Long) sortedFields.get(1);
        }

        @Override
        public List<?> getSortedFields() {
            // The order must match the order values above: shop, then orderNo.
            return Arrays.asList(shop, orderNo);
        }

        @Override
        public boolean equals(Object o) {
            // Two keys are equal when their toString results match, and hashCode hashes the same
            // string, so equal keys hash alike.
            return o instanceof PurchaseKey && toString().equals(o.toString());
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }
    }

    /** A key object. */
    @Entity
    public static class PurchaseDto {
        /**
         * isCompositeKey marks this field as an object whose own annotated fields make up the key.
         */
        @Key(isCompositeKey = true)
        public PurchaseKey key;
        public String item;

        PurchaseDto() {
        }

        public PurchaseDto(PurchaseKey key, String item) {
            this.key = key;
            this.item = item;
        }
    }

    /** Rows live 100 seconds. */
    @Entity(timeToLive = 100)
    public static class SessionDto {
        /**
         * The class's timeToLive of 100 becomes the table's default time-to-live, so the fields
         * written here expire after 100 seconds.
         */
        @Key
        public String id;
        public String user;

        SessionDto() {
        }

        public SessionDto(String id, String user) {
            this.id = id;
            this.user = user;
        }
    }

    /** A value object stored with Kryo. */
    public static class Address {
        /**
         * equals and hashCode use city and zip, so an Address read back, whether alone, in a Set
         * or in an Object field, equals the one written.
         */
        public String city;
        public int zip;

        Address() {
        }

        public Address(String city, int zip) {
            this.city = city;
            this.zip = zip;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Address && Objects.equals(city, ((Address) o).city) && zip == ((Address) o).zip;
        }

        @Override
        public int hashCode() {
            return Objects.hash(city, zip);
        }
    }

    /** List, Set and Map fields of simple types and of objects. */
    @Entity
    public static class ProfileDto {
        @Key
        public String id;
        /**
         * tags maps to list<text>; simple element types keep their own column types.
         */
        @CollectionType
        public List<String> tags;
        @CollectionType
        public Set<Integer> numbers;
        @CollectionType
        public Map<String, Long> scores;
        /**
         * Object elements are stored as blobs, so this column is list<blob>.
         */
        @CollectionType
        public List<Address> addresses;
        @CollectionType
        public Map<String, Address> places;

        ProfileDto() {
        }
    }

    /** Counters. */
    @Entity
    @CounterType
    public static class PageCounterDto {
        @Key
        public String page;
        public long views;
        public long likes;

        PageCounterDto() {
        }

        public PageCounterDto(String page, long views, long likes) {
            this.page = page;
            this.views = views;
            this.likes = likes;
        }
    }

    /** A single counter per key. */
    @Entity
    @SingleCounterType(defaultValue = 0)
    public static class HitCounterDto {
        @Key(order = 0)
        public String site;
        @Key(order = 1)
        public String path;

        HitCounterDto() {
        }
    }

    /** Stored in the bundle table. */
    @Entity(bundled = true)
    public static class NoteDto {
        /**
         * Because the entity is bundled, creating its table is expected to leave BundleDto's table
         * in place as well.
         */
        @Key
        public String id;
        public String text;

        NoteDto() {
        }

        public NoteDto(String id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /** Every field type the mapping handles. */
    @Entity
    public static class EveryTypeDto {
        @Key(order = 0)
        public LocalDate day;
        /**
         * timebasedUUID marks this key part as a time UUID; the tests fill it from
         * UUIDUtil.getTimeUUID.
         */
        @Key(order = 1, timebasedUUID = true)
        public UUID eventId;
        public int primitiveInt;
        public Integer boxedInt;
        public long primitiveLong;
        public Long boxedLong;
        public float primitiveFloat;
        public Float boxedFloat;
        public double primitiveDouble;
        public Double boxedDouble;
        public boolean primitiveBoolean;
        public Boolean boxedBoolean;
        public char letter;
        public byte smallByte;
        public short smallShort;
        public String text;
        public Date date;
        public UUID uuid;
        public BigDecimal decimal;
        public BigInteger integer;
        public InetAddress address;
        public ByteBuffer bytes;
        public LocalDate localDate;
        @CollectionType
        public List<Long> longs;
        @CollectionType
        public Set<Address> addressSet;
        public Address home;
        /**
         * Declared Object; the tests put an Address here and expect it back equal.
         */
        public Object anything;

        EveryTypeDto() {
        }
    }

    /**
     * The private constructor keeps other classes from creating the holder itself.
     */
    private TestDtos() {
    }
}
