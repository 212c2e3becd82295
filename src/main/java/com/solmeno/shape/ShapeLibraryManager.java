/*
 * Declares lookups by id for shape library lists, libraries, shapes and stencils, with
 * locale-aware variants. It also declares SVG-to-stencil conversion and access to the raw bytes of
 * bundled shape files and search indexes.
 */
package com.solmeno.shape;

import java.util.List;
import java.util.Locale;

public interface ShapeLibraryManager {

    /**
     * DefaultShapeLibraryManager queries registered resolvers in the order they were added.
     */
    void register(ShapeLibraryResolver shapeLibraryResolver);

    ShapeLibraryList getShapeLibraryList(String shapeLibraryListId);

    ShapeLibraryList getShapeLibraryList(String shapeLibraryListId, Locale locale);

    ShapeLibrary getShapeLibrary(String shapeLibraryId);

    ShapeLibrary getShapeLibrary(String shapeLibraryId, Locale locale);

    Shape getShape(String shapeId);

    List<Shape> getShapes(List<String> shapeIds);

    ShapeStencil getStencil(String shapeStencilId);

    List<ShapeStencil> getStencils(List<String> shapeStencilIds);

    SvgShapeStencil getSvgShapeStencil(String svg);

    byte[] getShapeFile(boolean minimized, String fileName);

    byte[] getShapeFile(boolean minimized, String fileName, String extension);

    byte[] getShapeIndex(Locale forLocale, boolean min);
}
