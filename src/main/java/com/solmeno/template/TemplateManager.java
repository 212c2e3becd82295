/*
 * Contract for a registry that maps uids to TemplateResolver instances and answers library,
 * category, template, content and image lookups across them, with a locale where offered.
 */
package com.solmeno.template;

import java.io.InputStream;
import java.util.Locale;

public interface TemplateManager {

    /**
     * A resolver is only reached by lookups made after it has been registered.
     */
    public abstract void register(String uid, TemplateResolver templateResolver);

    public abstract TemplateLibrary getTemplateLibrary(String uid);

    public abstract TemplateLibrary getTemplateLibrary(String uid, Locale locale);

    public abstract TemplateCategory getTemplateCategory(String uid);

    public abstract TemplateCategory getTemplateCategory(String uid, Locale locale);

    public abstract Template getTemplate(String uid);

    public abstract Template getTemplate(String uid, Locale locale);

    public abstract String getTemplateContent(String uid);

    public abstract InputStream getPreviewImage(String uid);

    public abstract InputStream getThumbnailImage(String uid);

}
