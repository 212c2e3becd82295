/*
 * An Ant task that turns a set of nested resource paths into shape library ids and writes
 * JavaScript bundles of those libraries, their shapes and their stencils, each serialized to JSON
 * with Jackson. Data flows from resources to library objects, then to the libraries' shape ids,
 * the shapes, the shapes' stencil ids and the stencils. execute first builds one full bundle plus
 * a search copy that exports the arrays through module.exports. It then builds a divided set: one
 * libraries index file and one file per library. Every lookup goes through the one manager created
 * in the constructor, and add must supply resources before execute runs.
 */
package com.solmeno.shape;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.Union;
import org.codehaus.jackson.map.ObjectMapper;

public class ShapeDataConcatTask extends Task {

	/**
	 * Every library, shape and stencil lookup in both builds goes through this one instance.
	 */
	private ShapeLibraryManager shapeLibraryManager;
	private DefaultShapeLibraryInitializer defaultShapeLibraryInitializer;
	
	/**
	 * Collects every nested resource collection; listResources returns the resources of all of
	 * them together.
	 */
	private final Union resources = new Union();

	public ShapeDataConcatTask() {
		shapeLibraryManager = new DefaultShapeLibraryManager();
		defaultShapeLibraryInitializer = new DefaultShapeLibraryInitializer(
				shapeLibraryManager);
	}

	/**
	 * Ant calls this once for each nested resource collection element of the task.
	 */
	public void add(ResourceCollection rc) {
		resources.add(rc);
	}

	/**
	 * Shapes that belong to no library. The full build merges them with library shapes, while the
	 * divided build writes them only into the libraries file.
	 */
	private Set<String> getUnfiledShapeIds() {
		Set<String> shapes = new HashSet<String>();

		shapes.add("com.solmeno.shape.basic.basic_v1.default.svg");
		shapes.add("com.solmeno.shape.basic.basic_v1.default.image");
		shapes.add("com.solmeno.shape.basic.basic_v1.default.text");

		return shapes;
	}

	/**
	 * Fixed ids: nineteen marker start/end pairs plus one rectangle stencil, 39 ids in total.
	 */
	private Set<String> getUnfiledStencilIds() {
		// Custom shapes including text and images generate their own
		// stencil so we have a catch-all custom stencil here
		Set<String> stencils = new HashSet<String>();
		stencils.add("com.solmeno.stencil.marker_start.v1");
		stencils.add("com.solmeno.stencil.marker_end.v1");
		stencils.add("com.solmeno.stencil.marker_start.v2");
		stencils.add("com.solmeno.stencil.marker_end.v2");
		stencils.add("com.solmeno.stencil.marker_start.v3");
		stencils.add("com.solmeno.stencil.marker_end.v3");
		stencils.add("com.solmeno.stencil.marker_start.v4");
		stencils.add("com.solmeno.stencil.marker_end.v4");
		stencils.add("com.solmeno.stencil.marker_start.v5");
		stencils.add("com.solmeno.stencil.marker_end.v5");
		stencils.add("com.solmeno.stencil.marker_start.v6");
		stencils.add("com.solmeno.stencil.marker_end.v6");
		stencils.add("com.solmeno.stencil.marker_start.v7");
		stencils.add("com.solmeno.stencil.marker_end.v7");
		stencils.add("com.solmeno.stencil.marker_start.v8");
		stencils.add("com.solmeno.stencil.marker_end.v8");
		stencils.add("com.solmeno.stencil.marker_start.v9");
		stencils.add("com.solmeno.stencil.marker_end.v9");
		stencils.add("com.solmeno.stencil.marker_start.v10");
		stencils.add("com.solmeno.stencil.marker_end.v10");
		stencils.add("com.solmeno.stencil.marker_start.v11");
		stencils.add("com.solmeno.stencil.marker_end.v11");
		stencils.add("com.solmeno.stencil.marker_start.v12");
		stencils.add("com.solmeno.stencil.marker_end.v12");
		stencils.add("com.solmeno.stencil.marker_start.v13");
		stencils.add("com.solmeno.stencil.marker_end.v13");
		stencils.add("com.solmeno.stencil.marker_start.v14");
		stencils.add("com.solmeno.stencil.marker_end.v14");
		stencils.add("com.solmeno.stencil.marker_start.v15");
		stencils.add("com.solmeno.stencil.marker_end.v15");
		stencils.add("com.solmeno.stencil.marker_start.v16");
		stencils.add("com.solmeno.stencil.marker_end.v16");
		stencils.add("com.solmeno.stencil.marker_start.v17");
		stencils.add("com.solmeno.stencil.marker_end.v17");
		stencils.add("com.solmeno.stencil.marker_start.v18");
		stencils.add("com.solmeno.stencil.marker_end.v18");
		stencils.add("com.solmeno.stencil.marker_start.v19");
		stencils.add("com.solmeno.stencil.marker_end.v19");
		stencils.add("com.solmeno.stencil.rectangle.unknown");
		return stencils;
	}

	private Set<ShapeLibrary> getShapeLibraries() {

		Resource[] resourceArray = resources.listResources();

		// A HashSet, so library order in the output follows hash order, not the order of the
		// resources.
		Set<ShapeLibrary> libraries = new HashSet<ShapeLibrary>();

		// Precondition: at least one resource, otherwise the build fails here.
		if (resourceArray.length == 0) {
			throw new BuildException("no resources specified");
		}

		for (int i = 0; i < resourceArray.length; i++) {

			Resource resource = resourceArray[i];
			// The uid comes from the resource path, e.g. "basic/basic_v1.json" becomes
			// "com.solmeno.libraries.basic.basic_v1". Every ".json" in the name is removed, not
			// only the suffix.
			String uid = resource.getName().replace(".json", "");
			uid = "com.solmeno.libraries." + uid.replace("/", ".");
			ShapeLibrary library = shapeLibraryManager.getShapeLibrary(uid);
			libraries.add(library);
		}

		return libraries;
	}

	/**
	 * Each library becomes one JSON string, so SOLMENO_LIBRARIES gets one array element per
	 * library.
	 */
	private Set<String> getShapeLibraryObjects(Set<ShapeLibrary> shapeLibraries)
			throws IOException {
		Set<String> shapeLibraryObjects = new HashSet<String>();
		for (ShapeLibrary shapeLibrary : shapeLibraries) {
			ObjectMapper objectMapper = new ObjectMapper();
			StringWriter writer = new StringWriter();
			objectMapper.writeValue(writer, shapeLibrary);
			shapeLibraryObjects.add(writer.toString());
		}
		return shapeLibraryObjects;
	}

	/**
	 * Libraries whose shape list is null are skipped, and a shape id listed by two libraries
	 * appears once.
	 */
	private Set<String> getShapeIds(Set<ShapeLibrary> shapeLibraries) {
		Set<String> shapes = new HashSet<String>();
		for (ShapeLibrary shapeLibrary : shapeLibraries) {
			if(shapeLibrary.getShapes() != null){
				shapes.addAll(shapeLibrary.getShapes());
			}
		}
		return shapes;
	}

	/**
	 * Unlike stencils, any failure to look up or serialize a shape propagates and stops the build.
	 */
	private Set<String> getShapeObjects(Set<String> shapeIds)
			throws IOException {
		Set<String> shapeObjects = new HashSet<String>();
		for (String uid : shapeIds) {
			Shape shape = shapeLibraryManager.getShape(uid);
			ObjectMapper objectMapper = new ObjectMapper();
			StringWriter writer = new StringWriter();
			objectMapper.writeValue(writer, shape);
			shapeObjects.add(writer.toString());
		}
		return shapeObjects;
	}

	/**
	 * Each shape is looked up a second time here to read its tids, and the ids are merged into one
	 * set.
	 */
	private Set<String> getStencilIds(Set<String> shapeIds) throws IOException {
		Set<String> stencils = new HashSet<String>();
		for (String uid : shapeIds) {
			Shape shape = shapeLibraryManager.getShape(uid);
			stencils.addAll(shape.getTids());
		}
		return stencils;
	}

	/**
	 * A ShapeException for one stencil is logged as a warning and that stencil is omitted, so a
	 * missing stencil does not stop the build. I/O errors from serializing still propagate.
	 */
	private Set<String> getStencilObjects(Set<String> stencilIds)
			throws IOException {
		Set<String> stencilObjects = new HashSet<String>();
		for (String stencilId : stencilIds) {
			try {
				ShapeStencil stencil = shapeLibraryManager
						.getStencil(stencilId);

				ObjectMapper objectMapper = new ObjectMapper();
				StringWriter writer = new StringWriter();
				objectMapper.writeValue(writer, stencil);
				stencilObjects.add(writer.toString());
			} catch (ShapeException e) {
				log(e.getMessage() + ", left out", Project.MSG_WARN);
			}
		}
		return stencilObjects;
	}

	/**
	 * Writes commas only between items. For example, {a, b, c} gives "a,b,c", and an empty set
	 * writes nothing, so the caller's brackets give "[]".
	 */
	private void writeCommaSeparatedStringSet(Writer w, Set<String> stringSet)
			throws IOException {
		for (Iterator<String> iter = stringSet.iterator(); iter.hasNext();) {
			String item = iter.next();
			w.write(item);
			if (iter.hasNext()) {
				w.write(",");
			}
			w.flush();
		}
		w.flush();
	}

	/**
	 * The search file is a copy of this file taken before the loader calls are appended, so the
	 * order below matters. Finishing this file before the copy would put the SOLMENO.shapeLibrary
	 * calls into the search file too.
	 */
	private void buildShapeFull(String shapeFullFilename,
			String shapeFullSearchFilename) throws IOException {
		// The "(function() {" written below is left open here. Each output file gets its own
		// closing "})();" appended after the copy.
		Writer shapeFullWriter = new BufferedWriter(new FileWriter(
				shapeFullFilename));
		try {

			// read all library assets and concat into a single set of resources
			Set<ShapeLibrary> shapeLibraries = getShapeLibraries();

			System.out.println("Building " + shapeFullFilename);

			// Write solmeno-shape-full.js

			shapeFullWriter.write("(function() {");

			Set<String> shapeLibraryObjects = getShapeLibraryObjects(shapeLibraries);
			shapeFullWriter.write("var SOLMENO_LIBRARIES = [");
			writeCommaSeparatedStringSet(shapeFullWriter, shapeLibraryObjects);
			shapeFullWriter.write("];");

			Set<String> shapeIds = getShapeIds(shapeLibraries);
		
			// Text and other random unfiled shapes that don't have a library
			shapeIds.addAll(getUnfiledShapeIds());
			Set<String> shapeObjects = getShapeObjects(shapeIds);
			shapeFullWriter.write("var SOLMENO_SHAPES = [");
			writeCommaSeparatedStringSet(shapeFullWriter, shapeObjects);
			shapeFullWriter.write("];");

			// shapeIds now includes the unfiled shapes, so their tids are collected too before the
			// fixed stencil ids are added.
			Set<String> stencilIds = getStencilIds(shapeIds);

			// Custom shapes including text and images generate their own
			// stencil so we have a catch-all custom stencil here
			stencilIds.addAll(getUnfiledStencilIds());

			Set<String> stencilObjects = getStencilObjects(stencilIds);
			shapeFullWriter.write("var SOLMENO_STENCILS = [");
			writeCommaSeparatedStringSet(shapeFullWriter, stencilObjects);
			shapeFullWriter.write("];");

			shapeFullWriter.flush();
		} finally {
			// Closing flushes the buffered text to disk, which must happen before FileUtils copies
			// the file.
			shapeFullWriter.close();
		}

		// Write solmeno-shape-full-search.js
		System.out.println("Building " + shapeFullSearchFilename);
		// The search file starts as an exact copy of the arrays, and then only the export line and
		// the closing of the function are added.
		FileUtils.copyFile(new File(shapeFullFilename), new File(
				shapeFullSearchFilename));
		FileWriter shapeFullSearchWriter = new FileWriter(
				shapeFullSearchFilename, true);
		shapeFullSearchWriter
				.write(" module.exports = {libraries: SOLMENO_LIBRARIES, shapes : SOLMENO_SHAPES, stencils: SOLMENO_STENCILS};");
		shapeFullSearchWriter.write("})();");
		shapeFullSearchWriter.close();

		// Finish solmeno-shape-full.js
		System.out.println("Finishing " + shapeFullFilename);
		// Opened with append set to true, so the arrays already written stay and the loader calls
		// follow them.
		shapeFullWriter = new FileWriter(shapeFullFilename, true);
		shapeFullWriter.write("SOLMENO.shapeLibrary.loadShapes(SOLMENO_SHAPES, 50);");
		shapeFullWriter.write("SOLMENO.shapeLibrary.loadStencils(SOLMENO_STENCILS, 50);");
		shapeFullWriter.write("SOLMENO.shapeLibrary.markAllLibrariesLoaded();");
		shapeFullWriter.write("})();");
		shapeFullWriter.close();

	}

	/**
	 * The libraries file is not wrapped in a function, so its vars sit at the top level of that
	 * script. Each per-library file is wrapped and calls the loader on its own arrays.
	 */
	private void buildShapeDivided(String librariesFilename,
			String shapeFilePrefix, String shapeFileSuffix) throws IOException {

		// Write solmeno-shape-libraries.js, which contains library metadata and general stencils and shapes
		Writer librariesWriter = new BufferedWriter(new FileWriter(
				librariesFilename));
		// Declared outside the try so the loop after finally can use it. If the try throws, the
		// exception leaves the method before the loop.
		Set<ShapeLibrary> shapeLibraries;
		try {

			// read all library assets and concat into a single set of resources
			shapeLibraries = getShapeLibraries();
			Set<String> shapeLibraryObjects = getShapeLibraryObjects(shapeLibraries);

			System.out.println("Building " + librariesFilename);

			librariesWriter.write("var SOLMENO_LIBRARIES = [");
			writeCommaSeparatedStringSet(librariesWriter, shapeLibraryObjects);
			librariesWriter.write("];");

			// Only the fixed unfiled stencils go here, and library stencils go into each library's
			// own file.
			Set<String> unfiledStencilIds = getUnfiledStencilIds();
			Set<String> unfiledShapeIds = getUnfiledShapeIds();

			Set<String> unfiledStencilObjects = getStencilObjects(unfiledStencilIds);
			librariesWriter.write("var SOLMENO_STENCILS = [");
			writeCommaSeparatedStringSet(librariesWriter, unfiledStencilObjects);
			librariesWriter.write("];");

			Set<String> unfiledShapeObjects = getShapeObjects(unfiledShapeIds);
			librariesWriter.write("var SOLMENO_UNFILED_SHAPES = [");
			writeCommaSeparatedStringSet(librariesWriter, unfiledShapeObjects);
			librariesWriter.write("];");

			librariesWriter.write("SOLMENO.shapeLibrary.loadShapeLibrariesIndex(SOLMENO_LIBRARIES);");
			librariesWriter.write("SOLMENO.shapeLibrary.loadStencils(SOLMENO_STENCILS);");
			librariesWriter.write("SOLMENO.shapeLibrary.loadShapes(SOLMENO_UNFILED_SHAPES);");
		} finally {
			librariesWriter.close();
		}

		// A separate shape library file per shape library to be loaded as
		// needed

		for (ShapeLibrary shapeLibrary : shapeLibraries) {

			// The uid's dots become hyphens, e.g. prefix + "com-solmeno-libraries-basic-basic_v1" +
			// ".js".
			String shapeFilename = shapeFilePrefix
					+ shapeLibrary.getUid().replaceAll("\\.", "-")
					+ shapeFileSuffix;

			System.out.println("Building " + shapeFilename);
			Writer shapeFileWriter = new BufferedWriter(new FileWriter(
					shapeFilename));
			try {

				// The library is wrapped in a one-element set so getShapeIds can be reused
				// unchanged.
				Set<ShapeLibrary> singleLibraryInSet = new HashSet<ShapeLibrary>();
				singleLibraryInSet.add(shapeLibrary);

				Set<String> shapeIds = getShapeIds(singleLibraryInSet);
				Set<String> shapeObjects = getShapeObjects(shapeIds);
				// A stencil used by shapes of two libraries is written into both library files.
				Set<String> stencilIds = getStencilIds(shapeIds);
				Set<String> stencilObjects = getStencilObjects(stencilIds);

				shapeFileWriter.write("(function() {");

				shapeFileWriter.write("var SOLMENO_SHAPES = [");
				writeCommaSeparatedStringSet(shapeFileWriter, shapeObjects);
				shapeFileWriter.write("];");

				shapeFileWriter.write("var SOLMENO_STENCILS = [");
				writeCommaSeparatedStringSet(shapeFileWriter, stencilObjects);
				shapeFileWriter.write("];");

				shapeFileWriter.write("SOLMENO.shapeLibrary.loadShapes(SOLMENO_SHAPES);");
				shapeFileWriter.write("SOLMENO.shapeLibrary.loadStencils(SOLMENO_STENCILS);");
				// The loader gets the dotted uid, not the hyphenated form used in the file name.
				shapeFileWriter.write("SOLMENO.shapeLibrary.markLibraryLoaded('"
						+ shapeLibrary.getUid() + "');");
				shapeFileWriter.write("})();");

			} finally {
				shapeFileWriter.close();
			}
		}
	}
	
	/**
	 * Entry point Ant calls. It runs the full build first and the divided build second, and each
	 * reads and looks up the libraries afresh.
	 */
	@Override
	public void execute() {

		try {
			Resource[] resourceArray = resources.listResources();
			// Output goes under the first resource's project base dir. With base dir /work, the
			// full bundle is /work/target/classes/com/solmeno/shape/solmeno-shape-full.js. With no
			// resources, indexing [0] fails and the catch below turns that into a BuildException.
			String baseDir = resourceArray[0].getProject().getBaseDir().toString() + "/target/classes/com/solmeno/shape/";

			buildShapeFull(baseDir + "solmeno-shape-full.js", baseDir
					+ "solmeno-shape-full-search.js");
			// Per-library files are named prefix + hyphenated uid + suffix, e.g.
			// solmeno-shape-com-solmeno-libraries-basic-basic_v1.js.
			buildShapeDivided(baseDir + "solmeno-shape-libraries.js", baseDir
					+ "solmeno-shape-", ".js");

		} catch (Exception e) {
			// Any failure, including IOException, is printed and rethrown as a BuildException so
			// Ant marks the build failed.
			e.printStackTrace();
			throw new BuildException(e);
		}
	}

}
