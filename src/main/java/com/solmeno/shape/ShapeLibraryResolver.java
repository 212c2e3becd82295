/*
 * Declares lookups by uid for shape libraries, shapes and stencils, with list forms that take many
 * uids and locale overloads for libraries.
 */
package com.solmeno.shape;

import java.util.List;
import java.util.Locale;

public interface ShapeLibraryResolver {

	ShapeLibraryList getShapeLibraryList(String uid, Locale locale);	
	ShapeLibraryList getShapeLibraryList(String uid);	
	
	ShapeLibrary getShapeLibrary(String uid, Locale locale);
	ShapeLibrary getShapeLibrary(String uid);
	
	Shape getShape(String uid);
	List<Shape> getShapes(List<String> uids);

	ShapeStencil getStencil(String uid);

    List<ShapeStencil> getStencils(List<String> uids);

}
