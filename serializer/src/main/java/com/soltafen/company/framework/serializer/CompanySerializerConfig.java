package com.soltafen.company.framework.serializer;

import java.io.IOException;

/**
 * The beans of the serializer module.
 */
public interface CompanySerializerConfig {

    /**
     * Throws IOException when a serializer.properties file cannot be read or names an unknown
     * class.
     */
    CompanySerializer companySerializer() throws IOException;

    SerializerInformationProvider serializerInformationProvider();
}
