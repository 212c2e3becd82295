/*
 * Runs DiagramTemplateExtractor in a child JVM against a temporary project tree, a diagram list
 * and a stub image service started from a source file. It then checks the written template, image
 * and category files, and that a second run leaves every file as it was. A second test checks how
 * DiagramTemplate derives its keys from category and template names.
 */
package com.solmeno.extractor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiagramTemplateExtractorTest {

    /**
     * The java binary of the running JVM, so both child processes use the same runtime and the
     * same class path.
     */
    private static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

    private static void runExtractor(Path workingDirectory, int port) throws Exception {
        // Source folder, diagram list and image service URL are passed as system properties; the
        // working directory is the temporary tree, under which the resources are checked
        // afterwards.
        Process extractor = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"),
                "-Dsolmeno.sourceTemplates=" + workingDirectory.resolve("source"),
                "-Dsolmeno.diagramsListJson=" + workingDirectory.resolve("diagrams.json"),
                "-Dsolmeno.viewUrl=http://127.0.0.1:" + port + "/view/",
                DiagramTemplateExtractor.class.getName())
                .directory(workingDirectory.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // waitFor returns false on timeout, so a hung extractor fails the test after 60 seconds
        // instead of blocking it.
        assertTrue(extractor.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, extractor.exitValue());
    }

    private static Map<String, String> files(Path root) throws IOException {
        Map<String, String> files = new TreeMap<>();
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                // ISO-8859-1 maps each byte to one char, so PNG bytes survive as strings, can be
                // compared for equality and checked for the signature byte 0x89.
                files.put(root.relativize(path).toString(), new String(Files.readAllBytes(path), "ISO-8859-1"));
            }
        }
        return files;
    }

    @Test
    void extractsMatchingTemplatesOnce(@TempDir Path dir) throws Exception {
        Path resources = dir.resolve("src/main/resources/com/solmeno");
        Files.createDirectories(resources.resolve("template"));
        Files.createDirectories(resources.resolve("template_category/software_engineering"));
        // The category already lists one template, which the extractor must keep ahead of the ones
        // it adds.
        Files.writeString(resources.resolve("template_category/software_engineering/category.json"), "[\"com.solmeno.template.existing\"]");
        Path source = Files.createDirectories(dir.resolve("source/Software Engineering"));
        Files.writeString(source.resolve("org_chart.solmeno"), "{\"org\": 1}");
        Files.writeString(source.resolve("flow.solmeno"), "{\"flow\": 2}");
        // Three diagrams are listed but only two have a source file, so Mind Map must produce no
        // template.
        Files.writeString(dir.resolve("diagrams.json"), "{\"diagrams\": ["
                + "{\"id\": 1, \"name\": \"Org Chart\", \"folderName\": \"Software Engineering\"},"
                + "{\"id\": 2, \"name\": \"Flow\", \"folderName\": \"Software Engineering\"},"
                + "{\"id\": 3, \"name\": \"Mind Map\", \"folderName\": \"Software Engineering\"}]}");

        int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so the stub
        // service can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process imageService = new ProcessBuilder(JAVA, new File("stubs/DiagramImageService.java").getAbsolutePath(), String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // Polls every 200 ms until a connection succeeds; it fails once 60 seconds have passed
            // or the stub process has died.
            for (long deadline = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    assertTrue(System.currentTimeMillis() < deadline && imageService.isAlive(), "image service did not start");
                }
            }
            runExtractor(dir, port);
            Map<String, String> files = files(resources);
            assertEquals("{\"org\": 1}", files.get("template/org_chart/template.gon"));
            assertEquals("{\"flow\": 2}", files.get("template/flow/template.gon"));
            for (String template : new String[] {"org_chart", "flow"}) {
                String thumbnail = files.get("template/" + template + "/thumbnail.png");
                String preview = files.get("template/" + template + "/preview.png");
                // A PNG starts with byte 0x89 followed by "PNG"; thumbnail and preview must also
                // differ in content.
                assertTrue(thumbnail.startsWith("\u0089PNG") && preview.startsWith("\u0089PNG") && !thumbnail.equals(preview));
            }
            assertEquals("[\"com.solmeno.template.existing\",\"com.solmeno.template.org_chart\",\"com.solmeno.template.flow\"]",
                    files.get("template_category/software_engineering/category.json"));
            // Two templates with three files each, plus category.json, give 7.
            assertEquals(7, files.size());

            // Running again must change nothing; in particular category.json must not list the two
            // templates twice.
            runExtractor(dir, port);
            assertEquals(files, files(resources));
        } finally {
            // In finally, so the stub service is stopped even when an assertion fails.
            imageService.destroy();
        }
    }

    @Test
    void keysMatchSourceFilesToListedDiagrams() {
        // The key lowercases and drops spaces and underscores: "Software Engineering" with
        // "org_chart" gives "softwareengineering-orgchart".
        assertEquals("softwareengineering-orgchart", DiagramTemplateExtractor.generateCategoryTemplateKey("Software Engineering", "org_chart"));
        DiagramTemplate template = new DiagramTemplate(7, "Org Chart", "Software Engineering");
        // Built from the display name "Org Chart", the key matches the one built from the file
        // name "org_chart", which is how source files are paired with listed diagrams.
        assertEquals("softwareengineering-orgchart", template.getCategoryTemplateKey());
        assertEquals("com.solmeno.template.org_chart.desc=Org Chart", template.getPropertyKeyValueEntry());
        // Built with this constructor, the template has no key and an empty property entry.
        DiagramTemplate unkeyed = new DiagramTemplate(7, "Org Chart", 1, "2020-01-01", "Software Engineering", "2020-01-02", 1);
        assertNull(unkeyed.getCategoryTemplateKey());
        assertEquals("", unkeyed.getPropertyKeyValueEntry());
    }
}
