/*
 * Spring configuration that supplies two beans: a Kryo-based CompanySerializer built with its
 * no-argument constructor, and a SerializerInformationProviderImpl that reports which classes have
 * serializers.
 */
package com.soltafen.company.framework.serializer;

import com.soltafen.company.framework.core.spring.GuardedConfiguration;

import java.io.IOException;

import org.springframework.context.annotation.Bean;

@GuardedConfiguration(CompanySerializerConfigImpl.class)
class CompanySerializerConfigImpl implements CompanySerializerConfig {
    @Bean
    @Override
    public CompanySerializer companySerializer() throws IOException {
        return new CompanySerializerKryoImpl();
    }

    @Bean
    @Override
    public SerializerInformationProvider serializerInformationProvider() {
        return new SerializerInformationProviderImpl();
    }
}
