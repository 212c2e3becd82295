/*
 * Converts between strings and objects through a Marshaller, encoding the input string as UTF-8
 * bytes before unmarshalling and decoding the marshalled bytes as UTF-8, so both directions use
 * the same charset.
 */
package com.solmeno.jaxb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class MarshalUtils
{
    public static <T> T unmarshal(String string, Marshaller<T> marshaller) throws Exception
    {
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8)))
        {
            return marshaller.unmarshal(inputStream);
        }
    }

    public static <T> String marshal(T object, Marshaller<T> marshaller) throws Exception
    {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
        {
            marshaller.marshal(object, outputStream);
            return outputStream.toString("UTF-8");
        }
    }
}
