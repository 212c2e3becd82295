/*
 * Registers x and y as coordinates and width, height, rx and ry as lengths, and measures its box
 * from x, y, width and height, each 0 when absent.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;

import org.jsoup.nodes.Element;

public class Rect extends SvgElement {

    public Rect(Element element) {
        super(element, "x:X y:Y width:w height:h rx:w ry:h");
    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        return new BoundingBox(length("x", ctx), length("y", ctx), length("width", ctx), length("height", ctx));
    }
}
