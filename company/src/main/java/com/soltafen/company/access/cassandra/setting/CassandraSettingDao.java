package com.soltafen.company.access.cassandra.setting;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Reads setting groups from the classpath resource {@code kva-setting.properties}.
 * <p>
 * A key is {@code <group>.<property>}, where the property is one of {@link CassandraSetting}'s bean
 * properties ({@code host} takes a comma-separated list).
 */
public class CassandraSettingDao {

    private static final String SETTING_FILE = "kva-setting.properties";

    /**
     * Reads the file on every call. Throws IOException when the file is missing or when no key
     * belongs to the group. Values are trimmed before they are set.
     */
    public CassandraSetting load(String settingGroup) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = CassandraSettingDao.class.getClassLoader().getResourceAsStream(SETTING_FILE)) {
            if (in == null) {
                throw new IOException(SETTING_FILE + " is not on the classpath");
            }
            properties.load(in);
        }

        CassandraSetting setting = new CassandraSetting();
        BeanWrapper beanWrapper = new BeanWrapperImpl(setting);
        // The trailing dot keeps groups apart: for group "prod", "prod2.host" is skipped while
        // "prod.host" sets the property "host".
        String prefix = settingGroup + ".";
        boolean found = false;
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                beanWrapper.setPropertyValue(key.substring(prefix.length()), properties.getProperty(key).trim());
                found = true;
            }
        }
        if (!found) {
            throw new IOException("No setting group '" + settingGroup + "' in " + SETTING_FILE);
        }
        return setting;
    }
}
