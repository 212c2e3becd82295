/*
 * A JAXB-bound stencil holding a tid, SVG template text and a cfb value; with field access, JAXB
 * binds the three private fields as elements, and the accessors only get and set them.
 */
package com.solmeno.shape;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A stencil: its tid, the SVG template text and the optional cfb script.
 */
@XmlRootElement(name = "shapeStencil")
@XmlAccessorType(XmlAccessType.FIELD)
public class ShapeStencil {

    @XmlElement
    private String tid;
    @XmlElement
    private String template;
    /**
     * Optional, so it stays null when absent.
     */
    @XmlElement
    private String cfb;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getCfb() {
        return cfb;
    }

    public void setCfb(String cfb) {
        this.cfb = cfb;
    }
}
