/*
 * Pairs a library-list uid with its ShapeLibrary entries as a JAXB bean bound through its fields,
 * and is what the manager's list lookups return.
 */
package com.solmeno.shape;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "shapeLibraryList")
@XmlAccessorType(XmlAccessType.FIELD)
public class ShapeLibraryList {

    /**
     * Either field may be null when unset; the libraries list is handed back as stored.
     */
    @XmlElement
    private String uid;
    @XmlElement
    private List<ShapeLibrary> libraries;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<ShapeLibrary> getLibraries() {
        return libraries;
    }

    public void setLibraries(List<ShapeLibrary> libraries) {
        this.libraries = libraries;
    }
}
