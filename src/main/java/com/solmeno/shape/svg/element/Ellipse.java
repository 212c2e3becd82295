/*
 * Models circle and ellipse elements as one class. The box is the center minus the radius, with
 * twice the radius as its size. Writing passes the center through the context's origin shift and
 * scale, while the radii are only scaled.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Element;

/**
 * An ellipse, or a circle. A circle is written as an ellipse, since the template may scale x and
 * y apart.
 */
public class Ellipse extends SvgElement {

    public Ellipse(Element element) {
        super(element, "cx:X cy:Y rx:w ry:h r:r");
    }

    private ExprOrNumber radius(String name, Ctx ctx) {
        // A present r wins over rx and ry, so a circle with r 5 gets both radii 5.
        return element.hasAttr("r") ? length("r", ctx) : length(name, ctx);
    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        ExprOrNumber rx = radius("rx", ctx);
        ExprOrNumber ry = radius("ry", ctx);
        ExprOrNumber two = ExprOrNumber.of(2);
        // For example, cx 50, cy 20 and r 5 give x 45, y 15, and a width and height of 10.
        return new BoundingBox(length("cx", ctx).subtract(rx), length("cy", ctx).subtract(ry), rx.multiply(two), ry.multiply(two));
    }

    @Override
    protected String getTagName() {
        return "ellipse";
    }

    @Override
    protected void writeGeometry(Writer w, Ctx ctx) throws IOException {
        write(w, "cx", ctx.x(length("cx", ctx)));
        write(w, "cy", ctx.y(length("cy", ctx)));
        write(w, "rx", ctx.width(radius("rx", ctx)));
        write(w, "ry", ctx.height(radius("ry", ctx)));
    }
}
