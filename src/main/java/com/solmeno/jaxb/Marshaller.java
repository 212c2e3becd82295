/*
 * Contract for writing a T to a stream and reading one back.
 */
package com.solmeno.jaxb;

import java.io.InputStream;
import java.io.OutputStream;

public interface Marshaller<T> {

    public void marshal(T jaxbObject, OutputStream outputStream) throws Exception;

    public T unmarshal(InputStream inputStream) throws Exception;
}
