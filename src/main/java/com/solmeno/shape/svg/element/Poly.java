/*
 * Reads the points attribute as a flat list of numbers and cuts it to whole x,y pairs in points(),
 * which both the box and the written geometry use. getBoundingBox widens a box over every pair,
 * and writeGeometry writes each pair back as "x,y" mapped through ctx.x and ctx.y.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.jsoup.nodes.Element;

/**
 * A polyline or polygon; its points are absolute coordinate pairs.
 */
public class Poly extends SvgElement {

    public Poly(Element element) {
        // Listing points as geometry keeps the start tag from copying the raw attribute, so only
        // the mapped pairs are written.
        super(element, "points:X");
    }

    private List<ExprOrNumber> points() {
        List<ExprOrNumber> points = SvgUtil.toNumberArray(element.attr("points"));
        // an odd last coordinate is left out
        return points.subList(0, points.size() - points.size() % 2);
    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        List<ExprOrNumber> points = points();
        // A lone number is trimmed to an empty list, so it also ends here with null, the value for
        // nothing drawn.
        if (points.isEmpty()) {
            return null;
        }
        double[] box = {points.get(0).getNumber(), points.get(1).getNumber(), points.get(0).getNumber(), points.get(1).getNumber()};
        for (int i = 0; i < points.size(); i += 2) {
            Path.include(box, points.get(i).getNumber(), points.get(i + 1).getNumber());
        }
        return BoundingBox.of(box[0], box[1], box[2], box[3]);
    }

    @Override
    protected void writeGeometry(Writer w, Ctx ctx) throws IOException {
        List<ExprOrNumber> points = points();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < points.size(); i += 2) {
            text.append(i > 0 ? " " : "").append(ctx.x(points.get(i))).append(',').append(ctx.y(points.get(i + 1)));
        }
        write(w, "points", text);
    }
}
