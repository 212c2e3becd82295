/*
 * Resolves template libraries, categories, templates, template text and images from classpath
 * resources under a context path, where a dotted uid becomes a slash-separated folder. A library's
 * category.json lists category uids, and each category's category.json lists template uids. Each
 * template's existence is checked by opening its template.gon, and its description comes from the
 * "solmeno-shape-templates" bundle for the requested locale. Built libraries are cached per locale
 * and uid, while categories and templates are rebuilt on every call. The overloads without a
 * locale use English.
 */
package com.solmeno.template;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClasspathResourceTemplateResolver implements TemplateResolver {
	private static final Logger logger = LoggerFactory.getLogger(ClasspathResourceTemplateResolver.class);
	/**
	 * An empty default still yields paths that begin with "/", so getResourceAsStream resolves
	 * them from the classpath root.
	 */
	private String contextPath = "";
	/**
	 * Keyed first by locale, then by library uid; entries are only added, never removed.
	 */
	private Map<Locale, Map<String, TemplateLibrary>> libraryCache;

	public ClasspathResourceTemplateResolver(String contextPath) {
		if (contextPath != null) {
			this.contextPath = contextPath;
		}
		libraryCache = new ConcurrentHashMap<>();
	}

	@Override
	public TemplateCategory getTemplateCategory(String categoryUid) {
		return getTemplateCategory(categoryUid, LocaleUtils.toLocale("en"));
	}

	@Override
	public TemplateCategory getTemplateCategory(String categoryUid, Locale locale) {
		TemplateCategory category = new TemplateCategory();
		ResourceBundle messages = null;
		try {
			// A missing bundle is tolerated, and the description then falls back to the raw key,
			// uid plus ".desc".
			messages = ResourceBundle.getBundle("solmeno-shape-templates", locale);
		} catch (MissingResourceException e) {
			logger.debug("Missing i18n strings.  This is OK if running shape projects / tests standalone.");
		}
		category.setUid(categoryUid);
		try {
			if (messages != null) {
				category.setDesc(messages.getString(categoryUid + ".desc"));
			} else {
				category.setDesc(categoryUid + ".desc");
			}
		}
		catch (MissingResourceException e) {
			// Reached when the bundle exists but lacks this key; the raw key is used as the
			// description.
			logger.debug("Missing template localization: " + categoryUid + ".desc");
			category.setDesc(categoryUid + ".desc");
		}
		category.setTemplates(new ArrayList<Template>());

		// For example, contextPath "/tpl" and uid "shapes.basic" give
		// "/tpl/shapes/basic/category.json".
		String categoryPath = contextPath + "/" + categoryUid.replace(".", "/") + "/category.json";
		InputStream cis = getClass().getResourceAsStream(categoryPath);

		if (cis == null) {
			// A missing category.json yields null rather than an empty category.
			return null;
		}

		try {
			ObjectMapper mapper = new ObjectMapper();
			String[] templateArray = mapper.readValue(cis, String[].class);
			for (String templateUid : templateArray) {
				// getTemplate returns null when template.gon is absent, and that null is added to
				// the list as is.
				Template t = getTemplate(templateUid, locale);
				category.getTemplates().add(t);
			}
		}
		catch (Exception e) {
			logger.warn("problems generating template category", e);
			// Any read or parse failure discards the whole category, not just the failing entry.
			return null;
		}
		finally {
			try {
				cis.close();
			} catch(Exception e){
			}
		}
		return category;
	}

	@Override
	public Template getTemplate(String templateUid) {
		return getTemplate(templateUid, LocaleUtils.toLocale("en"));
	}

	@Override
	public Template getTemplate(String templateUid, Locale locale) {
		String templatePath = contextPath + "/" + templateUid.replace(".", "/") + "/template.gon";
		// the stream is only opened to check that the template exists
		InputStream is = getClass().getResourceAsStream(templatePath);
		if (is == null) {
			return null;
		}
		try {
			// The existence check needs no content, so the stream is closed at once.
			is.close();
		} catch(Exception e){
		}

		ResourceBundle messages = null;
		try {
			messages = ResourceBundle.getBundle("solmeno-shape-templates", locale);
		} catch (MissingResourceException e) {
			logger.debug("Missing i18n strings.  This is OK if running shape projects / tests standalone.");
		}
		Template t = new Template();
		t.setUid(templateUid);
		try {
			if (messages != null) {
				t.setDesc(messages.getString(templateUid + ".desc"));
			} else {
				t.setDesc(templateUid + ".desc");
			}
		}
		catch (MissingResourceException e) {
			logger.debug("Missing template localization: " + templateUid + ".desc");
			t.setDesc(templateUid + ".desc");
		}
		// These locations embed the dotted uid unchanged, unlike the slash-separated classpath
		// paths.
		t.setPreviewLocation("/templates/" + templateUid + "/preview");
		t.setThumbnailLocation("/templates/" + templateUid + "/thumbnail");
		t.setTemplateLocation("/templates/" + templateUid + "/template");
		return t;
	}

	@Override
	public String getTemplateContent(String templateUid) {
		String templateContent = "";

		String templatePath = contextPath + "/" + templateUid.replace(".", "/") + "/template.gon";
		InputStream is = getClass().getResourceAsStream(templatePath);
		if (is == null) {
			return null;
		}
		try {
			// Reads the whole file into memory, decoding it as UTF-8.
			templateContent = IOUtils.toString(is, "UTF-8");
		}
		catch (IOException e) {
			logger.warn("problems generating template content", e);
			return null;
		}
		finally {
			try {
				is.close();
			} catch(Exception e){
			}
		}
		return templateContent;
	}

	@Override
	public TemplateLibrary getTemplateLibrary(String templateLibraryUid) {
		return getTemplateLibrary(templateLibraryUid, LocaleUtils.toLocale("en"));
	}

	@Override
	public TemplateLibrary getTemplateLibrary(String templateLibraryUid, Locale locale) {
		//initialize the locale map of the library cache
		if (libraryCache.get(locale) == null) {
			// The inner map is created the first time a locale is requested, so later lookups for
			// that locale share it.
			libraryCache.put(locale, new ConcurrentHashMap<String, TemplateLibrary>());
		}
		//get the library cache
		Map<String, TemplateLibrary> libraryLocaleCache = libraryCache.get(locale);

		//if the requested library is not in the cache, recreating it
		if (libraryLocaleCache.get(templateLibraryUid) == null) {
			TemplateLibrary templateLibrary = new TemplateLibrary();
			templateLibrary.setUid(templateLibraryUid);
			templateLibrary.setCategories(new ArrayList<TemplateCategory>());

			String libraryDefinitionPath = contextPath + "/" + templateLibraryUid.replace(".", "/") + "/category.json";
			InputStream is = getClass().getResourceAsStream(libraryDefinitionPath);
			if (is == null) {
				// Nothing is cached on this path, so a missing library is probed again on every
				// call.
				return null;
			}
			try {
				ObjectMapper mapper = new ObjectMapper();
				String[] categoryArray = mapper.readValue(is, String[].class);
				for (String categoryUid : categoryArray) {
					// Each category is rebuilt through getTemplateCategory with the same locale
					// and may be null.
					TemplateCategory category = getTemplateCategory(categoryUid, locale);
					templateLibrary.getCategories().add(category);
				}
			}
			catch (Exception e) {
				logger.warn("problems generating template library", e);
				// A failure returns before the put below, leaving the cache unchanged.
				return null;
			}
			finally {
				try {
					is.close();
				} catch(Exception e){
				}
			}
			libraryLocaleCache.put(templateLibraryUid, templateLibrary);
		}

		// Returns the cached instance, so repeated calls for the same uid and locale share one
		// object.
		return libraryLocaleCache.get(templateLibraryUid);
	}

	@Override
	public InputStream getPreviewImage(String uid) {
		String previewPath = contextPath + "/" + uid.replace(".", "/") + "/preview.png";
		// Returns null if the image is absent; otherwise the caller owns the stream and must close
		// it.
		return getClass().getResourceAsStream(previewPath);
	}

	@Override
	public InputStream getThumbnailImage(String uid) {
		String thumbnailPath = contextPath + "/" + uid.replace(".", "/") + "/thumbnail.png";
		return getClass().getResourceAsStream(thumbnailPath);
	}
}
