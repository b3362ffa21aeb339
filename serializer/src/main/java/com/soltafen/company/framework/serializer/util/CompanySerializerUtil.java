package com.soltafen.company.framework.serializer.util;

import com.esotericsoftware.kryo.Serializer;
import com.soltafen.company.framework.serializer.CompanySerializer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Util class for Company Serializer.
 */
public final class CompanySerializerUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(CompanySerializerUtil.class);

    private static final String PROPERTIES_FILE = "serializer.properties";

    /**
     * A util method to read further Kryo Serializers from
     * {@code serializer.properties} files.
     *
     * @param classLoader
     *            the class loader to read {@code serializer.properties} from.
     * @return a map containing found serializers where key is the {@link Class}
     *         named by the property key and the value is an instance of the
     *         {@code Serializer} named by the property value.
     * @throws IOException
     *             if reading from {@code serializer.properties} isn't success
     *             or class cannot be found for specified in file.
     */
    public static Map<Class<?>, Serializer<?>> readSerializersFromProperties(
            final ClassLoader classLoader) throws IOException {
        final Map<Class<?>, Serializer<?>> externalFileSerializers = new HashMap<>();

        // Finds every serializer.properties visible to the loader, including those of its parent
        // loaders and of each jar.
        Enumeration<URL> serializerFiles = classLoader
                .getResources(PROPERTIES_FILE);

        while (serializerFiles.hasMoreElements()) {
            URL serializerFileURL = serializerFiles.nextElement();
            LOGGER.info("found {} in {}", PROPERTIES_FILE, serializerFileURL);
            // Each stream is closed even when one of its entries fails to load.
            try (InputStream stream = serializerFileURL.openStream()) {
                // When two files name the same class, the file the loader lists later wins.
                externalFileSerializers.putAll(readProperties(stream, classLoader));
            }
        }

        return externalFileSerializers;
    }

    /**
     * Util method to read properties from file and load serializer found into a
     * map.
     *
     * @param serializersStream
     *            stream from the {@code serializer.properties} file.
     * @return a map containing found serializers where key is the {@link Class}
     *         named by the property key and the value is an instance of the
     *         {@code Serializer} named by the property value.
     * @throws IOException
     *             if reading properties isn't success.
     */
    private static Map<Class<?>, Serializer<?>> readProperties(
            InputStream serializersStream, ClassLoader classLoader) throws IOException {

        Properties pps = new Properties();
        // Each line is key=value: the class to serialize, then the class of its serializer.
        pps.load(serializersStream);

        return loadSerializersFromProperties(pps.entrySet(), classLoader);
    }

    /**
     * Load serializers found in properties into a new map.
     *
     * @param properties
     *            set of properties(classNames) to be loaded.
     * @return a map containing found serializers where key is the {@link Class}
     *         named by the property key and the value is an instance of the
     *         {@code Serializer} named by the property value.
     * @throws IOException
     *             if class cannot be found for specified in file or can't
     *             initialize value of serializer.
     */
    private static Map<Class<?>, Serializer<?>> loadSerializersFromProperties(
            Set<Map.Entry<Object, Object>> properties, ClassLoader classLoader) throws IOException {
        Map<Class<?>, Serializer<?>> serializers = new HashMap<>();

        for (Map.Entry<Object, Object> entry : properties) {
            try {
                serializers.put(
                        classLoader
                                .loadClass(entry.getKey().toString()),
                        (Serializer<?>) classLoader
                                .loadClass(entry.getValue().toString())
                                .newInstance());
            } catch (ClassNotFoundException | InstantiationException
                    | IllegalAccessException e) {
                // One bad entry fails the whole read, and no partial map is returned.
                throw new IOException(
                        "Could not read properly from " + PROPERTIES_FILE
                                + " file on entry : " + entry,
                        e);
            }
        }
        return serializers;
    }

}
