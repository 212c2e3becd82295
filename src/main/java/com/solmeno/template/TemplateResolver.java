/*
 * Contract for one source of templates. It answers library, category and template lookups by uid,
 * with an optional locale, and returns raw content and preview and thumbnail image streams.
 */
package com.solmeno.template;

import java.io.InputStream;
import java.util.Locale;

public interface TemplateResolver {

    public abstract TemplateLibrary getTemplateLibrary(String templateLibraryUid);

    public abstract TemplateLibrary getTemplateLibrary(String templateLibraryUid, Locale locale);

    /**
     * DefaultTemplateManager treats a null return from the category, template, content and image
     * lookups as not found and moves on to the next resolver.
     */
    public abstract TemplateCategory getTemplateCategory(String categoryUid);

    public abstract TemplateCategory getTemplateCategory(String categoryUid, Locale locale);

    public abstract Template getTemplate(String templateUid);

    public abstract Template getTemplate(String templateUid, Locale locale);

    public abstract String getTemplateContent(String templateUid);

    public abstract InputStream getPreviewImage(String uid);

    public abstract InputStream getThumbnailImage(String uid);

}
