/*
 * Kryo serializer that writes only non-default fields by name, but keeps per-graph state in the
 * Kryo graph context so the name header is sent once per graph. On write, the first object handled
 * by this serializer marks the context and emits the count and names of its non-default fields;
 * later objects in the same graph write every field with no header. On read, the first object
 * parses the header and then stores the full field array in the context, so later objects read
 * every field, matching what the writer sends.
 */
package com.soltafen.company.access.cassandra.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.InputChunked;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.io.OutputChunked;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.esotericsoftware.kryo.util.ObjectMap;
import com.soltafen.company.access.cassandra.util.TypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NonNullCompatibleFieldSerializer<T> extends FieldSerializer<T> {

    public NonNullCompatibleFieldSerializer(Kryo kryo, Class<T> type) {
        super(kryo, type);
    }

    @Override
    public void write(Kryo kryo, Output output, T object) {
        final CachedField[] fields = getFields();

        final ObjectMap context = kryo.getGraphContext();
        // Used by objects after the first in a graph: every field, in getFields() order, with no
        // header.
        List<CachedField> nonNullFields = Arrays.asList(fields);

        // Only the first object of this type in a graph writes the field names
        if (!context.containsKey(this)) {
            // A null value is enough here, since only the key's presence is checked.
            context.put(this, null);
            nonNullFields = getNullOrDefaultValueFields(fields, object);
            int numNonNullFields = nonNullFields.size();

            output.writeVarInt(numNonNullFields, true);

            for (CachedField field : nonNullFields) {
                output.writeString(field.getField().getName());
            }
        }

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

        final ObjectMap context = kryo.getGraphContext();

        // Null for the first object in a graph, which means a name header follows in the stream.
        CachedField[] fields = (CachedField[]) context.get(this);

        if (fields == null) {
            final int length = input.readVarInt(true);

            final String[] names = new String[length];

            for (int i = 0; i < length; i++) {
                names[i] = input.readString();
            }

            fields = new CachedField[names.length];

            CachedField[] allFields = getFields();

            for (int i = 0; i < names.length; i++) {
                for (CachedField cachedField : allFields) {
                    if (cachedField.getField().getName().equals(names[i])) {
                        fields[i] = cachedField;
                        break;
                    }
                }
            }

            // Stores all fields, not the filtered list just built, so later objects in the graph
            // read every field, the same set that write sends once the header is out.
            context.put(this, allFields);
        }

        InputChunked inputChunked = new InputChunked(input, 1024);

        final boolean hasGenerics = getGenerics() != null;

        for (CachedField cachedField : fields) {
            if (cachedField != null && hasGenerics) {
                // When generics are set, the field is fetched again by name from the serializer
                // instead of using the entry from the array.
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
