/*
 * Exercises a DefaultShapeLibraryManager filled by DefaultShapeLibraryInitializer from classpath
 * resources of one basic library with a rectangle and an ellipse. It covers library lists,
 * libraries, shapes, stencils, plain and gzipped bundle files, the localized shape index, JSON
 * marshalling and error answers. JUnit makes a new instance per test, so each test gets a freshly
 * initialized manager.
 */
package com.solmeno.shape;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solmeno.jaxb.JaxbJsonMarshaller;
import com.solmeno.jaxb.MarshalUtils;
import com.sun.management.UnixOperatingSystemMXBean;

import java.io.ByteArrayInputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

class ShapeLibraryManagerTest {

    private static final String LIBRARY = "com.solmeno.libraries.basic.basic_v1";
    private static final String RECTANGLE = "com.solmeno.shape.basic.basic_v1.rectangle";
    private static final String ELLIPSE = "com.solmeno.shape.basic.basic_v1.ellipse";

    private final ShapeLibraryManager manager = new DefaultShapeLibraryManager();

    ShapeLibraryManagerTest() {
        // Only the initializer's effect on the manager matters; the instance itself is not kept.
        new DefaultShapeLibraryInitializer(manager);
    }

    private static String gunzip(byte[] bytes) throws Exception {
        // Decompresses the gzipped variant of a file so it can be compared with the plain one.
        return new String(new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes(), StandardCharsets.UTF_8);
    }

    private String shapeFile(String name) {
        // The flag true gives the plain bytes; false gives the gzipped ones, as the gunzip
        // comparisons below show.
        return new String(manager.getShapeFile(true, name), StandardCharsets.UTF_8);
    }

    @Test
    void libraryListLooksUpEachLibrary() {
        // The list resolves each library uid it names into a library with its shape uids, in
        // order.
        ShapeLibraryList list = manager.getShapeLibraryList("com.solmeno.library_list.default");
        assertEquals(1, list.getLibraries().size());
        assertEquals(LIBRARY, list.getLibraries().get(0).getUid());
        assertEquals(List.of(RECTANGLE, ELLIPSE), list.getLibraries().get(0).getShapes());
        // a list without a resource is empty
        assertTrue(manager.getShapeLibraryList("com.solmeno.library_list.none").getLibraries().isEmpty());
    }

    @Test
    void libraryFromClasspathOrCustomPseudoLibrary() {
        // With a French locale the name still comes back as "Basic".
        ShapeLibrary library = manager.getShapeLibrary(LIBRARY, Locale.FRENCH);
        assertEquals("Basic", library.getName());
        assertEquals(4, library.getColumns());
        assertEquals(List.of(RECTANGLE, ELLIPSE), library.getShapes());

        // A uid with no library resource gives a custom pseudo library with fixed name, type and 3
        // columns and no shape list.
        ShapeLibrary custom = manager.getShapeLibrary("com.solmeno.libraries.mine");
        assertEquals("Custom Library", custom.getName());
        assertEquals("ShapeLibraryCustomPanel", custom.getType());
        assertEquals(3, custom.getColumns());
        assertNull(custom.getShapes());
    }

    @Test
    void shapesByUid() {
        Shape rectangle = manager.getShape(RECTANGLE);
        assertEquals(List.of("com.solmeno.stencil.basic.rectangle"), rectangle.getTids());
        assertEquals(Map.of("width", 120, "height", 80), rectangle.getDefaults());
        // The unknown uid is skipped without error and the rest keep the requested order.
        List<Shape> shapes = manager.getShapes(List.of(ELLIPSE, "com.solmeno.shape.none", RECTANGLE));
        assertEquals(List.of(ELLIPSE, RECTANGLE), shapes.stream().map(Shape::getUid).toList());
    }

    @Test
    void stencilsWithOptionalCfb() {
        // The rectangle stencil has no cfb, while the ellipse below has one starting with
        // "function".
        ShapeStencil rectangle = manager.getStencil("com.solmeno.stencil.basic.rectangle");
        assertTrue(rectangle.getTemplate().contains("width=\"{{width}}\""));
        assertNull(rectangle.getCfb());
        List<ShapeStencil> stencils = manager.getStencils(List.of("com.solmeno.stencil.basic.ellipse", "com.solmeno.stencil.none"));
        assertEquals(1, stencils.size());
        assertTrue(stencils.get(0).getCfb().startsWith("function"));
        // reading a stencil closes its template and cfb resources
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long open = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 200; i++) {
            manager.getStencil("com.solmeno.stencil.basic.ellipse");
        }
        // 200 reads may raise the count by fewer than 50, so a resource left open on each read
        // would fail the test.
        assertTrue(os.getOpenFileDescriptorCount() - open < 50);
    }

    @Test
    void shapeFilesPlainAndGzipped() throws Exception {
        String libraries = shapeFile("solmeno-shape-libraries");
        assertEquals(libraries, gunzip(manager.getShapeFile(false, "solmeno-shape-libraries")));
        // Asking for the "js" extension returns the same bytes as asking without one.
        assertArrayEquals(manager.getShapeFile(true, "solmeno-shape-full"), manager.getShapeFile(true, "solmeno-shape-full", "js"));
        assertEquals(shapeFile("solmeno-shape-full"), gunzip(manager.getShapeFile(false, "solmeno-shape-full", "js")));
        // An unknown file name throws instead of returning empty bytes.
        assertThrows(RuntimeException.class, () -> manager.getShapeFile(true, "solmeno-shape-none"));
    }

    @Test
    void shapeIndexFallsBackToEnglish() throws Exception {
        String english = new String(manager.getShapeIndex(Locale.ENGLISH, true), StandardCharsets.UTF_8);
        assertTrue(english.contains(RECTANGLE));
        // German and a null locale both fall back to the English index, plain and gzipped alike.
        assertEquals(english, new String(manager.getShapeIndex(Locale.GERMAN, true), StandardCharsets.UTF_8));
        assertEquals(english, new String(manager.getShapeIndex(null, true), StandardCharsets.UTF_8));
        assertEquals(english, gunzip(manager.getShapeIndex(Locale.GERMAN, false)));
    }

    @Test
    void bundleFilesHoldLibrariesShapesAndStencils() {
        String full = shapeFile("solmeno-shape-full");
        // Besides the library, the full bundle carries the default svg, image and text shapes and
        // their stencils.
        for (String uid : List.of(LIBRARY, RECTANGLE, ELLIPSE, "default.svg", "default.image", "default.text",
                "\"com.solmeno.stencil.basic.ellipse\"", "\"com.solmeno.stencil.image\"", "\"com.solmeno.stencil.text\"")) {
            assertTrue(full.contains(uid), uid);
        }
        // The full bundle ends by marking all libraries loaded; the search bundle instead exports
        // the three collections as a module and does not mention SOLMENO.shapeLibrary.
        assertTrue(full.endsWith("SOLMENO.shapeLibrary.markAllLibrariesLoaded();})();"));
        String search = shapeFile("solmeno-shape-full-search");
        assertTrue(search.endsWith("module.exports = {libraries: SOLMENO_LIBRARIES, shapes : SOLMENO_SHAPES, stencils: SOLMENO_STENCILS};})();"));
        assertFalse(search.contains("SOLMENO.shapeLibrary"));

        String libraries = shapeFile("solmeno-shape-libraries");
        // The libraries file carries library metadata and the unfiled default shapes but not the
        // rectangle's tags.
        assertTrue(libraries.contains("\"name\":\"Basic\"") && libraries.contains("\"columns\":4") && libraries.contains("SOLMENO_UNFILED_SHAPES = [{\"uid\":\"com.solmeno.shape.basic.basic_v1.default."));
        assertFalse(libraries.contains(RECTANGLE + "\",\"tags\""));
        // The per-library file name is the uid with dots turned into dashes, the underscore kept.
        String library = shapeFile("solmeno-shape-com-solmeno-libraries-basic-basic_v1");
        assertTrue(library.contains("\"tid\":\"com.solmeno.stencil.basic.rectangle\"") && library.contains("\"uid\":\"" + ELLIPSE + "\""));
        assertFalse(library.contains("default.text"));
        assertTrue(library.endsWith("markLibraryLoaded('" + LIBRARY + "');})();"));
    }

    @Test
    void marshalsShapesAsJson() throws Exception {
        JaxbJsonMarshaller<Shape> marshaller = new JaxbJsonMarshaller<>(Shape.class);
        String json = MarshalUtils.marshal(manager.getShape(RECTANGLE), marshaller);
        assertTrue(json.contains("\"defaults\":{\"width\":120,\"height\":80}"), json);
        // An unknown property is inserted before uid; unmarshalling must skip it and still read
        // uid and tags.
        Shape shape = MarshalUtils.unmarshal(json.replace("{\"uid\"", "{\"unknown\":1,\"uid\""), marshaller);
        assertEquals(RECTANGLE, shape.getUid());
        assertEquals(List.of("rectangle", "box"), shape.getTags());
    }

    @Test
    void errorAnswers() {
        // A missing shape answers 404, and the quotes in the uid are escaped in the JSON message.
        ShapeException shape = assertThrows(ShapeException.class, () -> manager.getShape("com.solmeno.shape.\"none\""));
        assertEquals(404, shape.getResponseCode());
        assertEquals("{\"error\":\"No shape found with id=com.solmeno.shape.\\\"none\\\"\"}", shape.toJson());
        assertEquals(404, assertThrows(ShapeException.class, () -> manager.getStencil("com.solmeno.stencil.none")).getResponseCode());
        // A plain ShapeException answers 500, and its newline is written as \n in the JSON.
        assertEquals(500, new ShapeException("line\nbreak").getResponseCode());
        assertEquals("{\"error\":\"line\\nbreak\"}", new ShapeException("line\nbreak").toJson());
    }
}
