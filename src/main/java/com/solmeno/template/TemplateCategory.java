/*
 * JAXB-bound bean with field access, so the annotated fields, not the accessors, decide what is
 * marshalled; it holds a category's uid, description text and its list of Template objects.
 */
package com.solmeno.template;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A template category: its uid, localized description and templates.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateCategory {

    @XmlElement
    private String uid;

    @XmlElement
    private String desc;

    /**
     * Null until set or unmarshalled; the getter hands out this same list, so changes to it change
     * the category.
     */
    @XmlElement
    private List<Template> templates;

    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public List<Template> getTemplates() {
        return templates;
    }
    public void setTemplates(List<Template> templates) {
        this.templates = templates;
    }
}
