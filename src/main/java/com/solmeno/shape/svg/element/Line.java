/*
 * Computes a line's box from its two end points, whichever order they come in.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;

import org.jsoup.nodes.Element;

public class Line extends SvgElement {

    public Line(Element element) {
        super(element, "x1:X y1:Y x2:X y2:Y");
    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        ExprOrNumber minX = length("x1", ctx).min(length("x2", ctx));
        ExprOrNumber minY = length("y1", ctx).min(length("y2", ctx));
        ExprOrNumber maxX = length("x1", ctx).max(length("x2", ctx));
        ExprOrNumber maxY = length("y1", ctx).max(length("y2", ctx));
        // x1 10 and x2 4 give minX 4 and width 6; when an end is an expression, min and max become
        // Math.min and Math.max text.
        return new BoundingBox(minX, minY, maxX.subtract(minX), maxY.subtract(minY));
    }
}
