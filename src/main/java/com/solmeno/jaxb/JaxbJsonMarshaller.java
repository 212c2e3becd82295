/*
 * Converts objects of one root class to and from JSON through a single static Jackson
 * ObjectMapper. The mapper is set up once when the class loads and is shared by every instance. It
 * reads JAXB annotations and also honors Jackson's JsonInclude and JsonIgnore. Each instance keeps
 * only its root class and whether output is pretty-printed.
 */
package com.solmeno.jaxb;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import java.io.InputStream;
import java.io.OutputStream;

public class JaxbJsonMarshaller<T> implements Marshaller<T> {

    private static final ObjectMapper mapper;
    static {
        mapper = new ObjectMapper();
        // Unknown JSON properties are skipped instead of making unmarshal throw.
        mapper.setAnnotationIntrospector(new JaxbJsonAnnotationIntrospector(mapper.getTypeFactory()))
              .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    // Jackson annotation introspector which honors JSON annotations too
    private static class JaxbJsonAnnotationIntrospector extends JaxbAnnotationIntrospector {

        public JaxbJsonAnnotationIntrospector(TypeFactory typeFactory) {
            super(typeFactory);
        }

        @Override
        public JsonInclude.Value findPropertyInclusion(Annotated annotated) {
            // A JsonInclude annotation on the member takes precedence; otherwise the JAXB-derived
            // inclusion rule applies.
            JsonInclude jsonInclude = annotated.getAnnotation(JsonInclude.class);
            if(jsonInclude != null) {
                return JsonInclude.Value.from(jsonInclude);
            } else {
                return super.findPropertyInclusion(annotated);
            }
        }

        @Override
        public boolean hasIgnoreMarker(AnnotatedMember member) {
            // A member is dropped if it carries JsonIgnore or if the JAXB introspector already
            // treats it as ignored.
            return member.getAnnotation(JsonIgnore.class) != null || super.hasIgnoreMarker(member);
        }
    }

    private final Class<T> rootClass;
    /**
     * False by default, giving compact single-line JSON.
     */
    private boolean formattedOutput = false;

    public JaxbJsonMarshaller(Class<T> rootClass) {
        this.rootClass = rootClass;
    }

    @Override
    public void marshal(T jsonObject, OutputStream outputStream) throws Exception {
        if(formattedOutput) {
            mapper.writerWithDefaultPrettyPrinter().writeValue(outputStream, jsonObject);
        } else {
            mapper.writeValue(outputStream, jsonObject);
        }
    }

    @Override
    public T unmarshal(InputStream inputStream) throws Exception {
        // Any Jackson read or mapping error propagates to the caller.
        return mapper.readValue(inputStream, rootClass);
    }

    public boolean isFormattedOutput() {
        return formattedOutput;
    }

    public void setFormattedOutput(boolean formattedOutput) {
        this.formattedOutput = formattedOutput;
    }
}
