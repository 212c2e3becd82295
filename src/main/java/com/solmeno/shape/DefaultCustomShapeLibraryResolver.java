/*
 * Supplies one generated library and nothing else: getShapeLibrary returns a three-column library
 * of type "ShapeLibraryCustomPanel" named "Custom Library" for whatever uid is passed, while the
 * list, shape and stencil lookups give null or empty lists.
 */
package com.solmeno.shape;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class to generate the "ShapeLibraryCustomPanel" pseudo-library for the editor left hand
 * side panel.
 */
public class DefaultCustomShapeLibraryResolver implements ShapeLibraryResolver
{
    @Override
    public ShapeLibraryList getShapeLibraryList(String uid, Locale locale)
    {
        return null;
    }

    @Override
    public ShapeLibraryList getShapeLibraryList(String uid)
    {
        return null;
    }

    @Override
    public ShapeLibrary getShapeLibrary(String uid, Locale locale)
    {
        // The locale is ignored because the name is fixed.
        return getShapeLibrary(uid);
    }

    @Override
    public ShapeLibrary getShapeLibrary(String uid)
    {
        // Each call builds a fresh instance, so changes a caller makes don't carry over to later
        // calls.
        final ShapeLibrary shapeLibrary = new ShapeLibrary();
        shapeLibrary.setColumns(3);
        shapeLibrary.setName("Custom Library");
        // Shapes stay null rather than an empty list, so code reading them has to handle null.
        shapeLibrary.setShapes(null);
        shapeLibrary.setType("ShapeLibraryCustomPanel");
        shapeLibrary.setUid(uid);
        return shapeLibrary;
    }

    @Override
    public Shape getShape(String id)
    {
        return null;
    }

    @Override
    public List<Shape> getShapes(List<String> ids)
    {
        return new ArrayList<>();
    }

    @Override
    public ShapeStencil getStencil(String id)
    {
        return null;
    }

    @Override
    public List<ShapeStencil> getStencils(List<String> ids)
    {
        return new ArrayList<>();
    }
}
