/*
 * Checks a TemplateManager filled by DefaultTemplateInitializer: library, category and template
 * lookups, locale caching, resource locations, content, images and error answers. JUnit builds a
 * new test instance for each test method by default, so each test starts from a freshly
 * initialized manager.
 */
package com.solmeno.template;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingSupplier;

class TemplateManagerTest {

    private static final String LIBRARY = "com.solmeno.template_library.default";
    private static final String CATEGORY = "com.solmeno.template_category.basic";
    private static final String FLOWCHART = "com.solmeno.template.flowchart";
    /**
     * These are the first four bytes of the PNG signature, which is enough to tell that a stream
     * holds a PNG image.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    private final TemplateManager manager = new DefaultTemplateManager();

    /**
     * Only the effect of constructing the initializer on manager is used; the initializer object
     * itself is not kept.
     */
    TemplateManagerTest() {
        new DefaultTemplateInitializer(manager);
    }

    /**
     * Reads the whole stream, closes it, and keeps four bytes; Arrays.copyOf pads a shorter stream
     * with zeros, so it cannot match PNG.
     */
    private static byte[] header(InputStream image) throws Exception {
        try (image) {
            return Arrays.copyOf(image.readAllBytes(), 4);
        }
    }

    @Test
    void libraryWithCategoriesCachedPerLocale() {
        TemplateLibrary library = manager.getTemplateLibrary(LIBRARY);
        assertEquals(1, library.getCategories().size());
        TemplateCategory category = library.getCategories().get(0);
        assertEquals(CATEGORY, category.getUid());
        assertEquals(List.of(FLOWCHART, "com.solmeno.template.org_chart"), category.getTemplates().stream().map(Template::getUid).toList());
        // The one-argument lookup returns the same instance as the English lookup, so libraries
        // are cached per locale and English matches the no-locale lookup.
        assertSame(library, manager.getTemplateLibrary(LIBRARY, Locale.ENGLISH));
        assertNotSame(library, manager.getTemplateLibrary(LIBRARY, Locale.FRENCH));
    }

    @Test
    void categoryByUid() {
        TemplateCategory category = manager.getTemplateCategory(CATEGORY);
        assertEquals("Basic", category.getDesc());
        assertEquals(2, category.getTemplates().size());
    }

    @Test
    void templateWithDescAndLocations() {
        // A German lookup still yields the description "Flowchart".
        Template template = manager.getTemplate(FLOWCHART, Locale.GERMAN);
        assertEquals("Flowchart", template.getDesc());
        assertEquals("/templates/" + FLOWCHART + "/template", template.getTemplateLocation());
        assertEquals("/templates/" + FLOWCHART + "/preview", template.getPreviewLocation());
        assertEquals("/templates/" + FLOWCHART + "/thumbnail", template.getThumbnailLocation());
    }

    @Test
    void templateContent() {
        assertTrue(manager.getTemplateContent(FLOWCHART).contains("com.solmeno.shape.basic.basic_v1.rectangle"));
    }

    @Test
    void previewAndThumbnailImages() throws Exception {
        assertArrayEquals(PNG, header(manager.getPreviewImage(FLOWCHART)));
        assertArrayEquals(PNG, header(manager.getThumbnailImage(FLOWCHART)));
    }

    @Test
    void errorAnswers() {
        // Each unknown uid, and a category uid passed where a library is expected, must fail with
        // 404.
        for (ThrowingSupplier<?> lookup : List.<ThrowingSupplier<?>>of(
                () -> manager.getTemplateLibrary(CATEGORY),
                () -> manager.getTemplateCategory("com.solmeno.template_category.none"),
                () -> manager.getTemplate("com.solmeno.template.none"),
                () -> manager.getTemplateContent("com.solmeno.template.none"),
                () -> manager.getPreviewImage("com.solmeno.template.none"),
                () -> manager.getThumbnailImage("com.solmeno.template.none"))) {
            assertEquals(404, assertThrows(TemplateException.class, lookup::get).getResponseCode());
        }
        TemplateException error = assertThrows(TemplateException.class, () -> manager.getTemplate("a\"b\\c"));
        // toJson escapes the quote and the backslash, so the uid a"b\c appears in the JSON as
        // a\"b\\c.
        assertEquals("{\"error\":\"No Template found with the given uid=a\\\"b\\\\c\"}", error.toJson());
        // An exception built from a message alone reports 500.
        assertEquals(500, new TemplateException("failed").getResponseCode());
    }
}
