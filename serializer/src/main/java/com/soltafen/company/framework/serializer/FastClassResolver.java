package com.soltafen.company.framework.serializer;

import com.esotericsoftware.kryo.util.DefaultClassResolver;

/**
 * A class resolver that pre-sizes its two internal maps.
 *
 * @see DefaultClassResolver
 */
public class FastClassResolver extends DefaultClassResolver {
    private static final int CAPACITY = 1_000;

    public FastClassResolver() {
        // Pre-sizes both maps for 1,000 registrations so they need not grow before that.
        this.classToRegistration.ensureCapacity(CAPACITY);
        this.idToRegistration.ensureCapacity(CAPACITY);
    }

}
