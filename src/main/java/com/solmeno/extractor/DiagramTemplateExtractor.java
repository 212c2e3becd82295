/*
 * Turns matching source templates into resource folders. It first collects a key for every
 * .solmeno file in the category subfolders of SOURCE_TEMPLATES, then reads the id, name and folder
 * of each diagram from the JSON at DIAGRAMS_LIST_JSON, and keeps the diagrams whose key is in that
 * set. For each diagram it keeps, processTemplate registers it in its category.json, writes the
 * source text as template.gon and downloads two PNG renderings from GO_SOLMENO_URL by diagram id.
 * A diagram whose target folder already exists is skipped, so a rerun only adds what is still
 * missing.
 */
package com.solmeno.extractor;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;

/**
 * Builds template resources: keys from the .solmeno files in SOURCE_TEMPLATES are matched against
 * the diagram list JSON, and each match gets a template folder and an entry in its category.json.
 */
public class DiagramTemplateExtractor
{

    /**
     * The source, list and URL settings can be overridden with -D system properties; the two
     * target folders are resolved against the working directory, because new
     * File("").getAbsolutePath() is the current directory, so the resource paths only land in the
     * project when started from its root.
     */
    private final static String SOURCE_TEMPLATES = System.getProperty("solmeno.sourceTemplates", "/Users/builder/Downloads/Updated Atlassian Templates");
    private final static String DIAGRAMS_LIST_JSON = System.getProperty("solmeno.diagramsListJson", "/Users/builder/Downloads/diagramlist.json");
    private final static String TARGET_TEMPLATE_FOLDER = new File("").getAbsolutePath() + "/src/main/resources/com/solmeno/template";
    private final static String TARGET_TEMPLATE_CATEGORY_FOLDER = new File("").getAbsolutePath() + "/src/main/resources/com/solmeno/template_category";
    private final static String GO_SOLMENO_URL = System.getProperty("solmeno.viewUrl", "https://diagrams.example/view/");

    /**
     * One shared mapper handles both the diagram list parse and the category.json read and write.
     */
    private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static void main(String[] args) throws IOException
    {

        // Both lists are built completely before anything is written, so a broken source folder or
        // diagram list stops the run before any file changes.
        List<String> sourceCategoryTemplateKeys = getSourceCategoryTemplateKeysList();

        List<DiagramTemplate> diagramTemplates = getTemplateListFromGoDotSolmeno();
        List<DiagramTemplate> diagramTemplateToProcess = new ArrayList<>();

        for (DiagramTemplate diagramTemplate : diagramTemplates)
        {
            // contains compares whole strings exactly, so a diagram is kept only when its key
            // equals one of the source keys character for character.
            if (sourceCategoryTemplateKeys.contains(diagramTemplate.categoryTemplateKey))
            {
                diagramTemplateToProcess.add(diagramTemplate);
            }
        }

        System.out.println("Total number of templates provided by the Marketing team in the /Users/builder/Downloads/Updated Atlassian Templates folder: [" + sourceCategoryTemplateKeys.size() + "]");
        System.out.println("Total number of tempates in the /Users/builder/Downloads/diagramlist.json from diagrams.example: [" + diagramTemplates.size() + "]");
        System.out.println("\n\nActual template which will be processed [" + diagramTemplateToProcess.size() + "]");

        // Templates are processed in the JSON's order; an IOException ends the loop, leaving
        // earlier templates in place.
        for (DiagramTemplate diagramTemplate : diagramTemplateToProcess)
        {
            processTemplate(diagramTemplate.getId(), diagramTemplate.getFolderName(), diagramTemplate.getName());
        }

    }

    private static void processTemplate(int id, String folderName, String templateName) throws IOException
    {
        // The template name becomes the .solmeno file name and the target folder name, e.g. "Org
        // Chart" becomes "org_chart".
        String templateNameForShapeProject = templateName.toLowerCase().replace(" ", "_");

        // The source path uses folderName exactly as it appears in the JSON, while
        // addNewTemplateInCategory lowercases it and swaps spaces for underscores, so "Org Charts"
        // reads from "Org Charts/" but updates "org_charts/category.json".
        File pathSourceTemplateSolmenoFile = new File(SOURCE_TEMPLATES + File.separator + folderName + File.separator + (templateNameForShapeProject + ".solmeno"));

        if (pathSourceTemplateSolmenoFile.exists())
        {
            File pathTargetTemplateFolder = new File(TARGET_TEMPLATE_FOLDER + File.separator + templateNameForShapeProject);
            // An existing target folder counts as already extracted: nothing is written and no
            // message is printed.
            if (!pathTargetTemplateFolder.exists())
            {
                // The category entry is written before the folder is created. If a later step
                // throws, the entry stays and the folder is removed, so a rerun extracts it again.
                addNewTemplateInCategory(folderName, templateNameForShapeProject);
                try
                {
                    // getGonContent runs as an argument before copyTemplateGon creates the folder,
                    // so an unreadable source file fails before there is a folder to remove.
                    copyTemplateGon(pathTargetTemplateFolder, getGonContent(pathSourceTemplateSolmenoFile));
                    downloadThumbnail(id, pathTargetTemplateFolder);
                    downloadPreview(id, pathTargetTemplateFolder);
                } catch (IOException e)
                {
                    FileUtils.deleteQuietly(pathTargetTemplateFolder);
                    throw e;
                }
            }
        } else
        {
            System.out.println("-There is no template name called '" + templateName + "' inside folder '" + SOURCE_TEMPLATES + File.separator + folderName+"'");
        }

    }


    /**
     * Appends "com.solmeno.template." plus the converted template name to the JSON string array in
     * the category's category.json; when that file is missing only its path is printed, and the
     * template is still extracted without a category entry.
     */
    private static void addNewTemplateInCategory(String folderName, String templateNameForShapeProject) throws IOException
    {
        Scanner templateCategory = null;
        String convertedFolderNameFormatForShape = folderName.toLowerCase().replaceAll(" ", "_");

        String categoryTemplateABSPath = (TARGET_TEMPLATE_CATEGORY_FOLDER + File.separator + convertedFolderNameFormatForShape + File.separator + "category.json");

        if (!new File(categoryTemplateABSPath).exists())
        {
            System.out.println(categoryTemplateABSPath);
        } else
        {
            try
            {
                templateCategory = new Scanner(new File(categoryTemplateABSPath), "UTF-8");
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // file as one token; an empty file makes next() throw NoSuchElementException.
                String categoryContent = templateCategory.useDelimiter("\\A").next();
                // The file must hold a JSON array of strings; anything else fails in readValue
                // with an IOException.
                List<String> diagramTemplateList = OBJECT_MAPPER.readValue(categoryContent, new TypeReference<List<String>>()
                {
                });
                String templateNamingFormat = "com.solmeno.template." + templateNameForShapeProject;

                // Entries look like "com.solmeno.template.org_chart". An entry already present is
                // not added twice, and the file is not rewritten.
                if (!diagramTemplateList.contains(templateNamingFormat))
                {
                    diagramTemplateList.add(templateNamingFormat);
                    // The whole list is serialized back on a single line, replacing the file's
                    // previous formatting.
                    updateCategory(new File(categoryTemplateABSPath), OBJECT_MAPPER.writeValueAsString(diagramTemplateList));
                }
            } catch (final FileNotFoundException e)
            {
                System.out.println(categoryTemplateABSPath + " doesn't exist");
            }
            finally
            {
                if (templateCategory != null)
                {
                    templateCategory.close();
                }
            }
        }
    }

    private static void updateCategory(File targetTemplatePath, String updatedCategory) throws IOException
    {
        // FileOutputStream opened without append truncates the file, so the new JSON replaces the
        // old content completely.
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetTemplatePath), StandardCharsets.UTF_8));

        writer.write(updatedCategory);
        writer.close();
        System.out.println("Category updated in :" + targetTemplatePath.getAbsolutePath() + " folder");

    }

    private static void copyTemplateGon(File targetTemplatePath, String sourceContent) throws IOException
    {
        // mkdir creates only the last path element, so TARGET_TEMPLATE_FOLDER must already exist;
        // otherwise opening template.gon throws FileNotFoundException, which reaches
        // processTemplate.
        if (!targetTemplatePath.exists())
        {
            targetTemplatePath.mkdir();

        }

        // The .solmeno text is written unchanged; only the file name differs.
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetTemplatePath.getAbsolutePath() + File.separator + "template.gon"), StandardCharsets.UTF_8));
        writer.write(sourceContent);
        writer.close();
        System.out.println("Gon file created in targetTemplatePath:" + targetTemplatePath.getAbsolutePath() + " folder");

    }

    private static void downloadThumbnail(int id, File targetTemplatePath) throws IOException
    {

        // For id 42 the request is GO_SOLMENO_URL followed by "42.png?size=template"; Files.copy
        // reads the stream to its end and throws if thumbnail.png already exists.
        try (InputStream in = new URL(GO_SOLMENO_URL + id + ".png?size=template").openStream())
        {
            Files.copy(in, Paths.get(targetTemplatePath.getAbsolutePath() + File.separator + "thumbnail.png"));
        }
        System.out.println("Thumbnail download and created in targetTemplatePath:" + targetTemplatePath.getAbsolutePath() + " folder");
    }

    private static void downloadPreview(int id, File targetTemplatePath) throws IOException
    {
        // Same as the thumbnail but with size=large, saved as preview.png.
        try (InputStream in = new URL(GO_SOLMENO_URL + id + ".png?size=large").openStream())
        {
            Files.copy(in, Paths.get(targetTemplatePath.getAbsolutePath() + File.separator + "preview.png"));
        }
        System.out.println("Prvivew download and created in targetTemplatePath:" + targetTemplatePath.getAbsolutePath() + " folder");
    }


    private static String getGonContent(File sourceTemplatePath) throws FileNotFoundException
    {
        try (Scanner sourceContentScanner = new Scanner(sourceTemplatePath, "UTF-8"))
        {
            return sourceContentScanner.useDelimiter("\\A").next();
        }
    }

    /**
     * Lowercases both parts, drops spaces from both and underscores from the template, and joins
     * them with a hyphen: category "Org Charts" and template "Org_Chart 2" give
     * "orgcharts-orgchart2".
     */
    public static String generateCategoryTemplateKey(String category, String template)
    {
        return category.toLowerCase().replaceAll(" ", "")
               + "-" + template.toLowerCase().replaceAll(" ", "").replaceAll("_", "");
    }

    private static List<DiagramTemplate> getTemplateListFromGoDotSolmeno() throws IOException
    {

        String diagramListRawContent;
        try (Scanner diagramListJSONScanner = new Scanner(new File(DIAGRAMS_LIST_JSON), "UTF-8"))
        {
            diagramListRawContent = diagramListJSONScanner.useDelimiter("\\A").next();
        }

        // The root must be an object with a "diagrams" array; without it, get returns null and
        // size() throws NullPointerException.
        JsonNode diagramsListJSON  = OBJECT_MAPPER.readTree(diagramListRawContent);
        JsonNode templateList = diagramsListJSON.get("diagrams");

        List<DiagramTemplate> templateListFromGoDotSolmeno = new ArrayList<>();

        for (int i =0; i< templateList.size(); i++)
        {
            final JsonNode template = templateList.get(i);
            // Each element needs id, name and folderName; a missing field makes get return null
            // and fails here, while a non-numeric id reads as 0 through asInt.
            templateListFromGoDotSolmeno.add(new DiagramTemplate(template.get("id").asInt(), template.get("name").asText(), template.get("folderName").asText()));
        }

        return templateListFromGoDotSolmeno;
    }

    private static List<String> getSourceCategoryTemplateKeysList()
    {
        List<String> sourceCategoryTemplateKeys = new ArrayList<>();

        // The root listing sits outside the try, so a SOURCE_TEMPLATES that is not a readable
        // directory ends the run with a NullPointerException.
        for (final String categoryFolder : new File(SOURCE_TEMPLATES).list())
        {
            try
            {
                for (String template : new File(SOURCE_TEMPLATES + File.separator + categoryFolder).list())
                {
                    if (template.endsWith(".solmeno"))
                    {
                        // replace removes every ".solmeno" in the name, not only the suffix.
                        template = template.replace(".solmeno", "");
                        // For example "Business/Org Chart.solmeno" yields "business-orgchart".
                        sourceCategoryTemplateKeys.add(generateCategoryTemplateKey(categoryFolder, template));
                    }
                }
            }
            catch (NullPointerException e) {} // entries that are not directories list as null, so skip them
        }

        return sourceCategoryTemplateKeys;
    }

}
