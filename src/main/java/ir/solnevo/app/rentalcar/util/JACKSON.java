/*
 * Holds one shared Jackson ObjectMapper, created on first use, and hands out readers and writers
 * built from it.
 */
package ir.solnevo.app.rentalcar.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

public abstract class JACKSON {

    private static final String JSON_FILE_NAME = "jackson-mapper";
    private static ObjectMapper objectMapper;

    public static synchronized ObjectMapper getMapper() {
        // The synchronized lazy creation means concurrent first callers still share a single
        // mapper; readers and writers take the mapper's configuration as it stands when they are
        // created.
        if (objectMapper == null) objectMapper = new ObjectMapper();
        return objectMapper;
    }

    public static void saveConfiguration() {
    }

    public static synchronized void deleteConfiguration() {
    }

    public static ObjectReader reader(Class<?> c) {
        return getMapper().readerFor(c);
    }

    public static ObjectWriter writer() {
        return getMapper().writer();
    }
}
