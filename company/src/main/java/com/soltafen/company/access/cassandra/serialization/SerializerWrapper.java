/*
 * Static entry point that turns objects into ByteBuffers and back with Kryo, holding four lazily
 * built serializers that differ only in the field serializer class passed to
 * CompanySerializerKryoImpl. Writing always uses the NonNullCompatibleFieldSerializer variant.
 * Reading tries that variant first, then the cacheless, compatible-field and plain field
 * serializers in that order, and returns the first success. Each serializer is built on first use
 * inside a synchronized getter and then shared by all callers.
 */
package com.soltafen.company.access.cassandra.serialization;

import com.esotericsoftware.kryo.serializers.CompatibleFieldSerializer;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.soltafen.company.framework.serializer.CompanySerializationException;
import com.soltafen.company.framework.serializer.CompanySerializer;
import com.soltafen.company.framework.serializer.CompanySerializerKryoImpl;
import com.soltafen.company.framework.version.annotations.BackwardUntil;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerializerWrapper {

    private static final Logger log = LoggerFactory.getLogger(SerializerWrapper.class);

    /**
     * These stay null until their getter builds them, and only the synchronized getters read or
     * assign them.
     */
    private static CompanySerializer companySerializer;
    private static CompanySerializer companySerializerWithCompatibleField;
    private static CompanySerializer companySerializerWithNonNullCompatibleField;
    private static CompanySerializer cacheLessSerializer;

    /**
     * The returned buffer wraps the produced byte array without copying it, with position zero and
     * limit at the array length.
     */
    public static ByteBuffer serialize(@Nonnull Object o) {
        return ByteBuffer.wrap(getOrInitializeNonNullCompatibleFieldKryo().serialize(o));
    }

    public static ByteBuffer serializeWithClass(@Nonnull Object o) {
        return ByteBuffer.wrap(getOrInitializeNonNullCompatibleFieldKryo().serializeWithClass(o));
    }


    // Tries each serializer in turn, collecting the error messages of the failed attempts
    public static <M> M deserialize(@Nonnull ByteBuffer blob, @Nonnull Class<M> clazz) {
        // The bytes are taken out once and the same array goes to every attempt, since reading the
        // buffer moves its position. Any Throwable, not just exceptions, moves on to the next
        // serializer. Each failure message is appended on a new line, so when all four fail, the
        // CompanySerializationException lists them in attempt order; a null message appears as the
        // text null.
        byte[] bytes = getBytes(blob);
        try {
            return getOrInitializeNonNullCompatibleFieldKryo().deserialize(bytes, clazz);
        } catch (Throwable e) {
            String errorMsg = e.getMessage();
            try {
                return getOrInitializeCachelessKryo().deserialize(bytes, clazz);
            } catch (Throwable e2) {
                errorMsg += ("\n" + e2.getMessage());
                try {
                    return getOrInitializeCompatibleFieldKryo().deserialize(bytes, clazz);
                } catch (Throwable e3) {
                    errorMsg += ("\n" + e3.getMessage());
                    try {
                        return getOrInitializeFieldSerializer().deserialize(bytes, clazz);
                    } catch (Throwable e4) {
                        errorMsg += ("\n" + e4.getMessage());
                        throw new CompanySerializationException(errorMsg);
                    }
                }
            }
        }

    }

    /**
     * Same fallback order and message gathering as deserialize, but no target class is passed, so
     * the result comes back as Object for the caller to cast.
     */
    public static Object deserializeWithClass(@Nonnull ByteBuffer blob) {
        byte[] bytes = getBytes(blob);
        try {
            return getOrInitializeNonNullCompatibleFieldKryo().deserializeWithClass(bytes);
        } catch (Throwable e) {
            String errorMsg = e.getMessage();
            try {
                return getOrInitializeCachelessKryo().deserializeWithClass(bytes);
            } catch (Throwable e2) {
                errorMsg += ("\n" + e2.getMessage());
                try {
                    return getOrInitializeCompatibleFieldKryo().deserializeWithClass(bytes);
                } catch (Throwable e3) {
                    errorMsg += ("\n" + e3.getMessage());
                    try {
                        return getOrInitializeFieldSerializer().deserializeWithClass(bytes);
                    } catch (Throwable e4) {
                        errorMsg += ("\n" + e4.getMessage());
                        throw new CompanySerializationException(errorMsg);
                    }
                }
            }
        }
    }


    /**
     * Copies from the buffer's position up to its limit and leaves the position at the limit, so a
     * second call on the same buffer yields an empty array.
     */
    private static byte[] getBytes(ByteBuffer blob) {
        byte[] bytes = new byte[blob.remaining()];
        blob.get(bytes, 0, blob.remaining());
        return bytes;
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; an IOException
     * from construction is rethrown unchecked, and because the field stays null, the next call
     * tries again.
     */
    @BackwardUntil("0.2.4")
    private static synchronized CompanySerializer getOrInitializeFieldSerializer() {
        if (companySerializer == null) {
            log.debug("Initialize Default FieldSerializer Kryo");
            try {
                companySerializer = new CompanySerializerKryoImpl(FieldSerializer.class);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return companySerializer;
    }

    private static synchronized CompanySerializer getOrInitializeCompatibleFieldKryo() {
        if (companySerializerWithCompatibleField == null) {
            log.debug("Initialize CompatibleFieldSerializer Kryo");
            try {
                companySerializerWithCompatibleField = new CompanySerializerKryoImpl(CompatibleFieldSerializer.class);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return companySerializerWithCompatibleField;
    }

    private static synchronized CompanySerializer getOrInitializeNonNullCompatibleFieldKryo() {
        if (companySerializerWithNonNullCompatibleField == null) {
            log.debug("Initialize CompatibleNonNullFieldSerializer Kryo");
            try {
                companySerializerWithNonNullCompatibleField = new CompanySerializerKryoImpl(NonNullCompatibleFieldSerializer.class);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return companySerializerWithNonNullCompatibleField;
    }

  private static synchronized CompanySerializer getOrInitializeCachelessKryo() {
    if (cacheLessSerializer == null) {
      log.debug("Initialize CompatibleCachelessSerializer Kryo");
      try {
        cacheLessSerializer = new CompanySerializerKryoImpl(CachelessNonNullSerializer.class);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    return cacheLessSerializer;
  }

}
