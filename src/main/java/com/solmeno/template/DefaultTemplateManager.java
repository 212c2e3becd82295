/*
 * Routes template lookups to resolvers held in a concurrent map keyed by the uid they were
 * registered under. A library lookup goes straight to the resolver registered under that uid.
 * Category, template, content and image lookups ask every resolver in turn and return the first
 * non-null answer. Each overload without a locale delegates with English. A library uid with no
 * resolver, or a scan that finds nothing, throws TemplateException with code 404.
 */
package com.solmeno.template;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.LocaleUtils;

public class DefaultTemplateManager implements TemplateManager {
 
    /**
     * ConcurrentHashMap lets registration and lookups run on different threads. Its values() order
     * is not insertion order, so when two resolvers can answer the same uid, which one wins is
     * unspecified.
     */
    private Map<String,TemplateResolver> templateResolvers = new ConcurrentHashMap<String,TemplateResolver>();
    
    /* (non-Javadoc)
	 * @see com.solmeno.template.TemplateManager#register(java.lang.String, com.solmeno.template.TemplateResolver)
	 */
    @Override
    public void register(String uid,TemplateResolver templateResolver) {
        // Registering the same uid again replaces the earlier resolver. ConcurrentHashMap rejects
        // a null uid or resolver with NullPointerException.
        templateResolvers.put(uid,templateResolver);
    }
    
    /* (non-Javadoc)
	 * @see com.solmeno.template.TemplateManager#getTemplateLibrary(java.lang.String)
	 */
    @Override
    public TemplateLibrary getTemplateLibrary(String uid) {
        // LocaleUtils.toLocale("en") gives the English locale with no country. The other
        // single-argument lookups use the same default.
        return getTemplateLibrary(uid,LocaleUtils.toLocale("en"));
    }
    
    /* (non-Javadoc)
	 * @see com.solmeno.template.TemplateManager#getTemplateLibrary(java.lang.String, java.util.Locale)
	 */
    @Override
    public TemplateLibrary getTemplateLibrary(String uid, Locale locale) {
        // Only the resolver registered under exactly this uid is asked, and that uid is passed on
        // as the library uid, so the registration key and the library uid must match. A null uid
        // makes the map throw NullPointerException.
        TemplateResolver resolver = templateResolvers.get(uid);
        if(resolver==null) {
            throw new TemplateException(404,"No Template Libarary found with uid="+uid);
        }
        return resolver.getTemplateLibrary(uid,locale);
    }
    
    /* (non-Javadoc)
	 * @see com.solmeno.template.TemplateManager#getTemplateCategory(java.lang.String)
	 */
    @Override
    public TemplateCategory getTemplateCategory(String uid) {
        return getTemplateCategory(uid,LocaleUtils.toLocale("en"));
    }
    
    /* (non-Javadoc)
	 * @see com.solmeno.template.TemplateManager#getTemplateCategory(java.lang.String, java.util.Locale)
	 */
    @Override
    public TemplateCategory getTemplateCategory(String uid, Locale locale) {
        // Category uids are not registration keys, so each resolver is asked. For example, with
        // resolvers A and B where only B knows the uid, A returns null and B's category is
        // returned.
        for(TemplateResolver resolver : templateResolvers.values()) {
            TemplateCategory category = resolver.getTemplateCategory(uid, locale);
            if(category!=null) {
                return category;
            }
        }
        // Also reached when no resolver is registered, since the loop then runs zero times.
        throw new TemplateException(404,"No Category found with the given uid="+uid);
    }
    
    /* (non-Javadoc)
	 * @see com.solmeno.template.TemplateManager#getTemplate(java.lang.String)
	 */
    @Override
    public Template getTemplate(String uid) {
        return getTemplate(uid,LocaleUtils.toLocale("en"));
    }
    
    /* (non-Javadoc)
	 * @see com.solmeno.template.TemplateManager#getTemplate(java.lang.String, java.util.Locale)
	 */
    @Override
    public Template getTemplate(String uid, Locale locale) {        
        for(TemplateResolver resolver : templateResolvers.values()) {
            Template template = resolver.getTemplate(uid, locale);
            if(template!=null) {
                return template;
            }
        }                        
        throw new TemplateException(404,"No Template found with the given uid="+uid);
    }

    /* (non-Javadoc)
	 * @see com.solmeno.template.TemplateManager#getTemplateContent(java.lang.String)
	 */
    @Override
	public String getTemplateContent(String uid) {
        // Content has no locale form and uses the same first-non-null scan as getTemplate.
        for(TemplateResolver resolver : templateResolvers.values()) {
            String template = resolver.getTemplateContent(uid);
            if(template!=null) {
                return template;
            }
        }                        
        throw new TemplateException(404,"No Template found with the given uid="+uid);
	}

    /* (non-Javadoc)
	 * @see com.solmeno.template.TemplateManager#getPreviewImage(java.lang.String)
	 */
    @Override
    public InputStream getPreviewImage(String uid) {
        for(TemplateResolver resolver : templateResolvers.values()) {
            // The manager neither reads nor closes the stream; it hands it straight to the caller.
            InputStream is = resolver.getPreviewImage(uid);
            if(is!=null) {
                return is;
            }
        }     
        throw new TemplateException(404,"No template preview found with the given uid="+uid);        
    }
    
    /* (non-Javadoc)
	 * @see com.solmeno.template.TemplateManager#getThumbnailImage(java.lang.String)
	 */
    @Override
    public InputStream getThumbnailImage(String uid) {
        for(TemplateResolver resolver : templateResolvers.values()) {
            InputStream is = resolver.getThumbnailImage(uid);
            if(is!=null) {
                return is;
            }
        }     
        throw new TemplateException(404,"No template thumbnail found with the given uid="+uid);        
    }


}
