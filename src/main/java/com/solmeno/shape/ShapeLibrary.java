/*
 * A JAXB-bound record of one shape library. With field access, JAXB reads and writes the private
 * fields directly, each as an element, while the getters and setters serve Java callers. The
 * shapes list holds uids, not shape objects, and is stored and returned as the same list
 * reference.
 */
package com.solmeno.shape;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A shape library: its uid, display name, panel type, column count and the uids of its shapes.
 */
@XmlRootElement(name = "shapeLibrary")
@XmlAccessorType(XmlAccessType.FIELD)
public class ShapeLibrary {

    @XmlElement
    private String uid;
    @XmlElement
    private String name;
    @XmlElement
    private String type;
    /**
     * An int, so a library read without a columns element keeps 0.
     */
    @XmlElement
    private int columns;
    @XmlElement
    private List<String> shapes;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public List<String> getShapes() {
        return shapes;
    }

    public void setShapes(List<String> shapes) {
        this.shapes = shapes;
    }
}
