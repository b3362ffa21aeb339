package com.soltafen.company.framework.serializer;

import java.io.IOException;
import java.util.Collection;

/**
 * Tells which classes have a serializer of their own.
 */
public interface SerializerInformationProvider {

    /**
     * @return the classes the serializer module registers serializers for by default.
     */
    Collection<Class<?>> getDefaultSerializableClasses();

    /**
     * @param cl the class loader to read {@code serializer.properties} from.
     * @return the classes named in the {@code serializer.properties} files.
     * @throws IOException if a file cannot be read or names an unknown class.
     */
    Collection<Class<?>> getSerializableClassesByProperty(ClassLoader cl) throws IOException;
}
