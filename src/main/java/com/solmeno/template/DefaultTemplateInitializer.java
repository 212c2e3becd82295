/*
 * Registers, on construction, a classpath-based template resolver with the given manager under one
 * fixed library uid.
 */
package com.solmeno.template;

public class DefaultTemplateInitializer {

    public DefaultTemplateInitializer(TemplateManager manager) {
        TemplateResolver resolver = new ClasspathResourceTemplateResolver("");
        manager.register("com.solmeno.template_library.default",resolver);
    }
    
}
