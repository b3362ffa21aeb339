/*
 * Guard helpers that throw when an argument check fails: null and false-condition checks throw
 * IllegalArgumentException, and support checks throw UnsupportedOperationException. Each
 * one-argument overload delegates to its two-argument form with a default message constant. Every
 * thrown message passes through validMessage, so a null message is replaced by EMPTY.
 */
package com.soltafen.company.access.cassandra.util;

import java.util.Collection;
import java.util.Objects;

import javax.annotation.Nonnull;

public final class ArgsValidator {
    private static final String ILL_ARG_NULL = "Argument cannot be null";
    private static final String EMPTY = "";
    private static final String ILL_ARG_FALSE = "Argument cannot be false";
    private static final String ILL_ARG_EMPTY = "Collection contains null element";

    public static void checkForNull(final Object object) {
        checkForNull(object, ILL_ARG_NULL);
    }

    public static void checkForNull(final Object object, final String exceptionMessage) {
        if (Objects.isNull(object)) {
            throw new IllegalArgumentException(validMessage(exceptionMessage));
        }
    }

    public static void checkState(final boolean truth) {
        checkState(truth, ILL_ARG_FALSE);
    }

    public static void checkState(final boolean truth, final String exceptionMessage) {
        if (!truth) {
            throw new IllegalArgumentException(validMessage(exceptionMessage));
        }
    }

    public static void checkForSupport(final boolean support) {
        checkForSupport(support, EMPTY);
    }

    public static void checkForSupport(final boolean supported, final String exceptionMessage) {
        if (!supported) {
            throw new UnsupportedOperationException(validMessage(exceptionMessage));
        }
    }

    /**
     * Only the elements are checked here; a null collection fails at collection.stream() with
     * NullPointerException, so callers that need IllegalArgumentException for that case use
     * checkForNullOrNullElement.
     */
    public static void checkForNullElement(@Nonnull final Collection<?> collection) {
        checkForNullElement(collection, ILL_ARG_EMPTY);
    }

    public static void checkForNullElement(@Nonnull final Collection<?> collection,
            final String exceptionMessage) {
        boolean nullElement = collection.stream().anyMatch(e -> e == null);
        if (nullElement) {
            throw new IllegalArgumentException(validMessage(exceptionMessage));
        }
    }

    /**
     * Checks the collection itself first, because checkForNullElement would otherwise dereference
     * a null collection; an empty collection passes both checks.
     */
    public static void checkForNullOrNullElement(final Collection<?> collection) {
        checkForNull(collection);
        checkForNullElement(collection);
    }

    /**
     * The same message is used for both the null-collection failure and the null-element failure.
     */
    public static void checkForNullOrNullElement(final Collection<?> collection, final String exceptionMessage) {
        checkForNull(collection, exceptionMessage);
        checkForNullElement(collection, exceptionMessage);
    }

    private static String validMessage(final String msg) {
        return Objects.isNull(msg) ? EMPTY : msg;
    }

    private ArgsValidator() {
        // can't construct
    }

}
