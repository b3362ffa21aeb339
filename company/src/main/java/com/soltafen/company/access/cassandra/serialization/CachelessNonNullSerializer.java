/*
 * Kryo serializer that writes only the fields TypeUtil does not report as default, each preceded
 * by its name, and reads them back by matching those names against the current class. Every object
 * carries its own name header, so no state is kept across objects in a graph. Write and read must
 * agree on one layout: a field count, then the names, then one chunked block per field in the same
 * order.
 */
package com.soltafen.company.access.cassandra.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.InputChunked;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.io.OutputChunked;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.soltafen.company.access.cassandra.util.TypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * More or Less the same to "NonNullCompatibleFieldSerializer", just not using graph caching to resolve fields.
 */
public class CachelessNonNullSerializer<T> extends FieldSerializer<T> {

  public CachelessNonNullSerializer(Kryo kryo, Class<T> type) {
    super(kryo, type);
  }

  @Override
  public void write(Kryo kryo, Output output, T object) {
    final CachedField[] fields = getFields();
    // Keeps the order of getFields(), and both the names and the chunked values below follow it,
    // so read can pair chunk i with name i; if only fields a and c are non-default, the stream
    // holds 2, "a", "c", then a's chunks, then c's.
    final List<CachedField> nonNullFields = getNullOrDefaultValueFields(fields, object);
    int numNonNullFields = nonNullFields.size();

    output.writeVarInt(numNonNullFields, true);

    for (CachedField field : nonNullFields) {
      output.writeString(field.getField().getName());
    }

    // Each field value gets its own run of chunks, closed by endChunks, so a reader that no longer
    // knows a field can skip it with nextChunks.
    OutputChunked outputChunked = new OutputChunked(output, 1024);

    for (CachedField field : nonNullFields) {
      field.write(outputChunked, object);
      outputChunked.endChunks();
    }
  }

  @Override
  public T read(Kryo kryo, Input input, Class<T> type) {
    final T object = create(kryo, input, type);

    kryo.reference(object);

    CachedField[] fields = null;

    final int length = input.readVarInt(true);

    final String[] names = new String[length];

    for (int i = 0; i < length; i++) {
      names[i] = input.readString();
    }

    fields = new CachedField[names.length];

    CachedField[] allFields = getFields();

    // A name with no match in the current class leaves a null slot, and the loop below skips that
    // slot's chunks.
    for (int i = 0; i < names.length; i++) {
      for (CachedField cachedField : allFields) {
        if (cachedField.getField().getName().equals(names[i])) {
          fields[i] = cachedField;
          break;
        }
      }
    }

    InputChunked inputChunked = new InputChunked(input, 1024);

    boolean hasGenerics = getGenerics() != null;

    for (CachedField cachedField : fields) {
      if (cachedField != null && hasGenerics) {
        cachedField = getField(cachedField.getField().getName());
      }
      if (cachedField == null) {
        inputChunked.nextChunks();
      } else {
        cachedField.read(inputChunked, object);
        inputChunked.nextChunks();
      }
    }

    return object;
  }

  private static List<CachedField> getNullOrDefaultValueFields(CachedField[] cachedFields, Object object) {
    List<CachedField> filtered = new ArrayList<>();

    for (CachedField cachedField : cachedFields) {
      if (!TypeUtil.isDefaultValueField(cachedField.getField(), object)) {
        filtered.add(cachedField);
      }
    }

    return filtered;
  }
}
