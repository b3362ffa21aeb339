/*
 * Turns objects into bytes or streams and back using Kryo, with Kryo instances taken from a pool
 * that each constructor builds once. A factory lambda sets up every pooled instance with the same
 * serializer map. The main constructor merges serializers from properties files with
 * DEFAULT_SERIALIZER_MAP, while the older one uses only the properties entries plus fixed
 * registrations. Writers must be paired with their readers: serialize and deserialize leave out
 * class information, so the caller names the type, and serializeWithClass and deserializeWithClass
 * write and read a class header first.
 */
package com.soltafen.company.framework.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.pool.KryoPool;
import com.esotericsoftware.minlog.Log;
import com.soltafen.company.framework.serializer.util.CompanySerializerUtil;
import com.soltafen.company.framework.version.annotations.BackwardUntil;

import de.javakaffee.kryoserializers.ArraysAsListSerializer;
import de.javakaffee.kryoserializers.CollectionsEmptyListSerializer;
import de.javakaffee.kryoserializers.CollectionsEmptyMapSerializer;
import de.javakaffee.kryoserializers.CollectionsEmptySetSerializer;
import de.javakaffee.kryoserializers.CollectionsSingletonListSerializer;
import de.javakaffee.kryoserializers.CollectionsSingletonMapSerializer;
import de.javakaffee.kryoserializers.CollectionsSingletonSetSerializer;
import de.javakaffee.kryoserializers.GregorianCalendarSerializer;
import de.javakaffee.kryoserializers.JdkProxySerializer;
import de.javakaffee.kryoserializers.SynchronizedCollectionsSerializer;
import de.javakaffee.kryoserializers.UnmodifiableCollectionsSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CompanySerializerKryoImpl implements CompanySerializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(CompanySerializerKryoImpl.class);

    /**
     * Kryo instances are not thread-safe, so each call below borrows one instance for its own use.
     */
    private final KryoPool pool;
    //CHECKSTYLE:OFF
    private final Log minlog = null; /** for kryo logging`setLevel` */
    //CHECKSTYLE:ON

    public CompanySerializerKryoImpl() throws IOException {
        //get serializers from the mapping property files
        Map<Class<?>, Serializer<?>> externalFileSerializers = CompanySerializerUtil
                .readSerializersFromProperties(CompanySerializerKryoImpl.class.getClassLoader());

        //default serializers
        externalFileSerializers.putAll(SerializerInformationProviderImpl.DEFAULT_SERIALIZER_MAP); //better be happening AFTER reading external files for overriding
        // The logged map already holds the defaults, because putAll replaced any properties entry
        // for a class that also has a default serializer.
        LOGGER.info("registered serializers: {}", externalFileSerializers);

        // The factory runs each time the pool needs a new Kryo, so every instance gets the same
        // settings, and all of them share the Serializer objects in the captured map.
        pool = new KryoPool.Builder(() -> {
            Kryo kryo = new Kryo(new FastClassResolver(), new FastMapReferenceResolver());
            // Auto-reset clears per-operation state, such as tracked references, after each
            // top-level read or write, so one pooled instance can be reused across calls.
            kryo.setAutoReset(true);
            // Objects are built through a no-argument constructor when one exists; otherwise
            // Objenesis creates them without running a constructor, so classes that lack one can
            // still be read.
            kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(
                    new org.objenesis.strategy.StdInstantiatorStrategy()));

            // addDefaultSerializer also matches subclasses of the key class, so the ImmutableList
            // entry covers Guava's concrete list classes.
            for(Map.Entry<Class<?>, Serializer<?>> e : externalFileSerializers.entrySet()) {
                kryo.addDefaultSerializer(e.getKey(), e.getValue());
            }

            return kryo;
        }).build();
        // Sets the minlog level for all Kryo logging in the JVM to warnings and above.
        Log.WARN(); /** for kryo logging`setLevel` */
    }


    /** Constructor kept for backward compatibility.
     *
     * The given serializer class, if not null, is set as kryo's default serializer,
     * and a fixed set of serializers for common JDK objects is registered.
     */
    @BackwardUntil("0.2.4")
    public CompanySerializerKryoImpl(Class<? extends Serializer> defaultSerializer) throws IOException {
        //get serializers from the mapping property files
        Map<Class<?>, Serializer<?>> externalFileSerializers = CompanySerializerUtil
                .readSerializersFromProperties(CompanySerializerKryoImpl.class.getClassLoader());

        LOGGER.info("registered serializers: {}", externalFileSerializers);

        // Instances here use Kryo's stock resolvers and get only the properties-file serializers,
        // not DEFAULT_SERIALIZER_MAP.
        pool = new KryoPool.Builder(() -> {
            Kryo kryo = new Kryo();
            kryo.setAutoReset(true);

            // When the argument is null, Kryo's built-in default serializer stays in place for
            // types that no other entry matches.
            if (defaultSerializer != null) {
                kryo.setDefaultSerializer(defaultSerializer);
            }

            kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(
                    new org.objenesis.strategy.StdInstantiatorStrategy()));

            for(Map.Entry<Class<?>, Serializer<?>> e : externalFileSerializers.entrySet()) {
                kryo.addDefaultSerializer(e.getKey(), e.getValue());
            }

            /*
                Be aware that registration changes the strategy kryo deal. Use it when necessary.
            */
            //register serializers that can be used for default Objects
            kryo.register(Arrays.asList("").getClass(), new ArraysAsListSerializer());
            // Registration hands out ids in call order, so data written here can only be read by a
            // Kryo that registers the same classes in the same order.
            kryo.register(Collections.EMPTY_LIST.getClass(), new CollectionsEmptyListSerializer());
            kryo.register(Collections.EMPTY_MAP.getClass(), new CollectionsEmptyMapSerializer());
            kryo.register(Collections.EMPTY_SET.getClass(), new CollectionsEmptySetSerializer());
            // The sample values exist only to reach the private JDK implementation classes, which
            // cannot be named directly.
            kryo.register(Collections.singletonList("").getClass(), new CollectionsSingletonListSerializer());
            kryo.register(Collections.singleton("").getClass(), new CollectionsSingletonSetSerializer());
            kryo.register(Collections.singletonMap("", "").getClass(), new CollectionsSingletonMapSerializer());
            kryo.register(GregorianCalendar.class, new GregorianCalendarSerializer());
            kryo.register(InvocationHandler.class, new JdkProxySerializer());
            UnmodifiableCollectionsSerializer.registerSerializers(kryo);
            SynchronizedCollectionsSerializer.registerSerializers(kryo);

            return kryo;
        }).build();
        Log.WARN(); /** for kryo logging`setLevel` */
    }

    @Override
    public byte[] serialize(Object o) {
        // Collects the whole result in memory. No class is written, so reading it back needs the
        // exact class passed to deserialize.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        serializeIntoStream(o, baos);
        return baos.toByteArray();
    }

    @Override
    public void serializeIntoStream(@Nonnull Object o, @Nonnull OutputStream os) {
        // run borrows a Kryo, applies the callback, returns the instance to the pool and passes
        // the callback's result through.
        pool.run(kryo -> {
            // Output buffers its writes. The flush in finally pushes whatever was buffered into os
            // even after a failure, and os itself stays open.
            Output output = new Output(os);
            try {
                kryo.writeObject(output, o);
            } catch (KryoException e) {
                throw new UnserializableException(e);
            } finally {
                output.flush();
            }
            return null;
        });
    }

    @Override
    public byte[] serializeWithClass(Object o) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        serializeWithClassIntoStream(o, baos);
        return baos.toByteArray();
    }

    @Override
    public void serializeWithClassIntoStream(@Nonnull Object o, @Nonnull OutputStream os) {
        pool.run(kryo -> {
            Output output = new Output(os);
            try {
                // The class goes ahead of the object, so deserializeWithClass can rebuild it
                // without being told the type.
                kryo.writeClassAndObject(output, o);
            } catch (KryoException e) {
                throw new UnserializableException(e);
            } finally {
                output.flush();
            }
            return null;
        });
    }

    @Override
    public <M> M deserialize(byte[] bytes, Class<M> clazz) {
        return pool.run(kryo -> {
            // Expects the class-less format that serialize produces; bytes from serializeWithClass
            // start with a class header and do not match it.
            Input input = new Input(bytes);
            try {
                return kryo.readObject(input, clazz);
            } finally {
                input.close();
            }
        });
    }

    @Override
    public <M> M deserialize(@Nonnull InputStream is, @Nonnull Class<M> clazz) {
        return pool.run(kryo -> {
            // Input reads the stream in buffered chunks, and closing it also closes the given
            // stream.
            Input input = new Input(is);
            try {
                return kryo.readObject(input, clazz);
            } finally {
                input.close();
            }
        });
    }

    @Override
    public Object deserializeWithClass(byte[] bytes) {
        return pool.run(kryo -> {
            Input input = new Input(bytes);
            try {
                // Returns null when a null was written with serializeWithClass, because the class
                // header records nulls.
                return kryo.readClassAndObject(input);
            } catch (KryoException e) {
                throw new UnserializableException(e);
            } finally {
                input.close();
            }
        });
    }

    @Override
    public Object deserializeWithClass(@Nonnull InputStream is) {
        return pool.run(kryo -> {
            Input input = new Input(is);
            try {
                return kryo.readClassAndObject(input);
            } catch (KryoException e) {
                throw new UnserializableException(e);
            } finally {
                input.close();
            }
        });
    }
}
