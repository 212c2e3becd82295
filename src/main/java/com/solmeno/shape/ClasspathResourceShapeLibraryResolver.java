/*
 * Maps dotted uids to classpath resources and loads them: a uid such as "com.solmeno.shapes.basic"
 * becomes contextPath + "/com/solmeno/shapes/basic.json". getShapeLibraryList reads a JSON array
 * of library uids and loads each one through getShapeLibrary, which unmarshals the library and
 * names it from the "solmeno-shape-libraries" bundle for the locale. Shapes use the same path
 * pattern, while a stencil pairs a required template.js with an optional cfb.js from a folder
 * named after the id. A missing resource yields null, and getShapes and getStencils leave such
 * entries out.
 */
package com.solmeno.shape;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmeno.jaxb.JaxbJsonMarshaller;
import com.solmeno.jaxb.Marshaller;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ShapeLibraryResolver that reads shape libraries, shapes and related JS resources from the
 * local resource classpath
 *
 */
public class ClasspathResourceShapeLibraryResolver implements ShapeLibraryResolver
{
    private static final Logger logger = LoggerFactory.getLogger(ClasspathResourceShapeLibraryResolver.class);
    /**
     * With the empty default, paths start with "/", so Class.getResourceAsStream resolves them
     * from the classpath root rather than from this class's package.
     */
    private String contextPath = "";

    /**
     * Both marshallers are built once in the constructor and reused for every lookup.
     */
    private final Marshaller<ShapeLibrary> shapeLibraryMarshaller;
    private final Marshaller<Shape> shapeMarshaller;

    /**
     * Constructs a new shape library resolver for resources found in the
     * classpath, with an optional prefix path. If you are storing library and/or
     * shape JSON files in a different "directory" structure than following the
     * UID pattern exactly, then you need to specify the path prefix here. It will
     * simply be prepended to the path of the resources.
     * @param contextPath - optional prefix path to prepend to resource files
     */
    public ClasspathResourceShapeLibraryResolver(String contextPath)
    {
        if (contextPath != null)
        {
            this.contextPath = contextPath;
        }
        try
        {
            shapeLibraryMarshaller = new JaxbJsonMarshaller<>(ShapeLibrary.class);
            shapeMarshaller = new JaxbJsonMarshaller<>(Shape.class);
        }
        catch (Exception e)
        {
            // A marshaller setup failure is rethrown unchecked as ShapeException, so construction
            // either yields both marshallers or fails.
            throw new ShapeException(e);
        }
    }

    @Override
    public ShapeLibraryList getShapeLibraryList(String uid)
    {
         // The overloads without a locale use English.
         return getShapeLibraryList(uid, LocaleUtils.toLocale("en"));
    }

    @Override
    public ShapeLibraryList getShapeLibraryList(String uid, Locale locale)
    {
        // A missing list resource gives an empty list, not null.
        String shapeLibraryListPath = contextPath + "/" + uid.replace(".", "/") + ".json";

        InputStream shapeLibraryListStream = this.getClass().getResourceAsStream(shapeLibraryListPath);

        final ShapeLibraryList list = new ShapeLibraryList();
        list.setUid(uid);
        list.setLibraries(new ArrayList<>());

        if (shapeLibraryListStream != null) {
            try {
                final ObjectMapper mapper = new ObjectMapper();
                final String[] librariesArray = mapper.readValue(shapeLibraryListStream, String[].class);
                for (final String libraryUid : librariesArray) {
                    // A library uid with no resource makes getShapeLibrary return null, and that
                    // null is still added to the list.
                    final ShapeLibrary library = getShapeLibrary(libraryUid, locale);
                    list.getLibraries().add(library);
                }
            } catch (final Exception e) {
                // Any failure while parsing the array or loading a library discards the partial
                // list and returns null.
                logger.warn("problems generating shape library", e);
                return null;
            } finally {
                try {
                    shapeLibraryListStream.close();
                } catch (final Exception e) {
                }
            }
        }

        return list;
    }

    @Override
    public ShapeLibrary getShapeLibrary(String uid)
    {
        return getShapeLibrary(uid, LocaleUtils.toLocale("en"));
    }

    @Override
    public ShapeLibrary getShapeLibrary(String uid, Locale locale)
    {
        String shapeLibraryPath = contextPath + "/" + uid.replace(".", "/") + ".json";
        ResourceBundle bundle = null;

        try
        {
            // The bundle is optional; when it is absent it stays null and every name below falls
            // back to the uid.
            bundle = ResourceBundle.getBundle("solmeno-shape-libraries", locale);
        }
        catch (MissingResourceException e)
        {
            logger.debug("Missing i18n strings.  This is OK if running shape projects / tests standalone.");
        }

        try
        {
            InputStream shapeLibraryStream = this.getClass().getResourceAsStream(shapeLibraryPath);

            if (shapeLibraryStream != null)
            {
                try
                {
                    final ShapeLibrary library = shapeLibraryMarshaller.unmarshal(shapeLibraryStream);
                    try {
                        // With a null bundle this throws NullPointerException, and with a missing
                        // key MissingResourceException; both land in the catch.
                        library.setName(bundle.getString(uid));
                    } catch (Exception e) {
                        // fall back to the uid when no localized name is available
                        logger.debug("Missing library localization: " + uid);
                        library.setName(uid);
                    }
                    return library;
                }
                catch (Exception e)
                {
                    // The wrapped error is caught by the outer catch, so an unreadable library is
                    // logged as a warning and returns null instead of throwing.
                    throw new RuntimeException(e);
                }
                finally
                {
                    try
                    {
                        shapeLibraryStream.close();
                    }
                    catch (Exception e) { }
                }
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            logger.warn("problems reading shape library " + uid, e);
            return null;
        }
    }

    @Override
    public Shape getShape(String id)
    {
        String shapePath = contextPath + "/" + id.replace(".", "/") + ".json";
        InputStream shapeStream = this.getClass().getResourceAsStream(shapePath);

        if (shapeStream == null)
        {
            return null;
        }

        try
        {
            // Unlike getShapeLibrary, an unparsable shape throws RuntimeException to the caller,
            // and getShapes lets it propagate.
            return shapeMarshaller.unmarshal(shapeStream);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

    }

    @Override
    public List<Shape> getShapes(List<String> ids)
    {
        List<Shape> shapes = new ArrayList<>();
        for (String id : ids)
        {
            Shape shape = getShape(id);
            if (shape != null)
            {
                shapes.add(shape);
            }
        }
        return shapes;
    }

    @Override
    public ShapeStencil getStencil(String id)
    {
        // Stencil files live in a folder per id: with an empty context path, "a.b" gives
        // "/a/b/template.js" and "/a/b/cfb.js".
        String templatePath = contextPath + "/" + id.replace(".", "/") + "/template.js";
        String cfbPath = contextPath + "/" + id.replace(".", "/") + "/cfb.js";
        InputStream templateStream = this.getClass().getResourceAsStream(templatePath);

        if (templateStream == null)
        {
            // Without template.js there is no stencil, even when cfb.js exists.
            return null;
        }

        try (templateStream)
        {
            final ShapeStencil stencil = new ShapeStencil();
            stencil.setTid(id);
            stencil.setTemplate(IOUtils.toString(templateStream, "UTF-8"));

            final InputStream cfbStream = this.getClass().getResourceAsStream(cfbPath);

            // When cfb.js is absent, the stencil's cfb is left unset.
            if (cfbStream != null)
            {
                try (cfbStream)
                {
                    stencil.setCfb(IOUtils.toString(cfbStream, "UTF-8"));
                }
            }

            return stencil;
        }
        catch (IOException e)
        {
            // Read errors from either file are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<ShapeStencil> getStencils(List<String> ids)
    {
        List<ShapeStencil> stencils = new ArrayList<>();
        for (String id : ids)
        {
            ShapeStencil stencil = getStencil(id);
            if (stencil != null)
            {
                stencils.add(stencil);
            }
        }
        return stencils;
    }




}
