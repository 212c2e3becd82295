/*
 * JAXB-bound bean with field access for a library's uid and its categories; the plain accessors
 * read and replace the fields directly.
 */
package com.solmeno.template;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A template library: its uid and its categories.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateLibrary {

    @XmlElement
    private String uid;

    /**
     * Null until set or unmarshalled; the getter returns the stored list itself.
     */
    @XmlElement
    private List<TemplateCategory> categories;

    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public List<TemplateCategory> getCategories() {
        return categories;
    }
    public void setCategories(List<TemplateCategory> categories) {
        this.categories = categories;
    }
}
