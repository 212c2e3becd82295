/*
 * Extends the stencil with the x, y, width and height of the drawing as doubles, which JAXB binds
 * as elements next to the inherited tid, template and cfb fields. The example reads all four
 * alongside the template text.
 */
package com.solmeno.shape;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A stencil compiled from a user's SVG, with the position and size of its drawing.
 */
@XmlRootElement(name = "svgShapeStencil")
@XmlAccessorType(XmlAccessType.FIELD)
public class SvgShapeStencil extends ShapeStencil {

    /**
     * Plain doubles default to 0.0, so an unset position or size reads as the origin or as empty.
     */
    @XmlElement
    private double x;
    @XmlElement
    private double y;
    @XmlElement
    private double width;
    @XmlElement
    private double height;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
