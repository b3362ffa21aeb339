package com.soltafen.company.framework.serializer;

import com.esotericsoftware.kryo.util.MapReferenceResolver;

/**
 * A reference resolver that pre-sizes its two internal maps.
 *
 * @see MapReferenceResolver
 */
public class FastMapReferenceResolver extends MapReferenceResolver {
    private static final int CAPACITY = 1_000;

    /**
     * Pre-sizing spares rehashing until a graph holds more than about 1,000 references.
     */
    public FastMapReferenceResolver() {
        this.writtenObjects.ensureCapacity(CAPACITY);
        this.readObjects.ensureCapacity(CAPACITY);
    }

}
