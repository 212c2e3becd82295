/*
 * Turns a jsoup element tree into the SVG element model and parses number lists and lengths from
 * attribute text. createElement and addChildren recurse into each other: svg and g collect their
 * children, shapes become leaves, and an unknown tag drops out together with everything beneath
 * it.
 */
package com.solmeno.shape.svg;

import com.solmeno.shape.svg.element.Container;
import com.solmeno.shape.svg.element.Ellipse;
import com.solmeno.shape.svg.element.Line;
import com.solmeno.shape.svg.element.Path;
import com.solmeno.shape.svg.element.Poly;
import com.solmeno.shape.svg.element.Rect;
import com.solmeno.shape.svg.element.Svg;
import com.solmeno.shape.svg.element.SvgElement;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;

public class SvgUtil {

    /**
     * Builds the element tree of a parsed SVG element. An element that is not understood gives
     * null, and is left out of its parent.
     */
    public static SvgElement createElement(Element element, Ctx ctx) {
        switch (element.normalName()) {
            case "svg":
                return addChildren(new Svg(element), element, ctx);
            case "g":
                return addChildren(new Container(element), element, ctx);
            case "rect":
                return new Rect(element);
            case "circle":
            case "ellipse":
                return new Ellipse(element);
            case "line":
                return new Line(element);
            case "polyline":
            case "polygon":
                return new Poly(element);
            case "path":
                return new Path(element);
            default:
                return null;
        }
    }

    private static SvgElement addChildren(Container container, Element element, Ctx ctx) {
        // children() yields element nodes only, so text and comments inside a group never reach
        // createElement.
        for (Element child : element.children()) {
            SvgElement svgChild = createElement(child, ctx);
            if (svgChild != null) {
                container.getChildren().add(svgChild);
            }
        }
        return container;
    }

    /** Numbers separated by whitespace and/or commas, e.g. "0 0 100 50" or "0,0,100,50". */
    public static List<ExprOrNumber> toNumberArray(String value) {
        List<ExprOrNumber> numbers = new ArrayList<>();
        // Trimming first keeps a leading separator from making an empty first part, and an
        // all-blank value splits to one empty string, which is skipped below; any other non-number
        // part throws NumberFormatException.
        for (String part : value.trim().split("[\\s,]+")) {
            if (!part.isEmpty()) {
                numbers.add(ExprOrNumber.of(Double.parseDouble(part)));
            }
        }
        return numbers;
    }

    /**
     * A length: a plain number, px, or a percentage of the reference length.
     */
    public static ExprOrNumber toLength(String value, ExprOrNumber reference) {
        String length = value.trim();
        if (length.endsWith("%")) {
            // "50%" gives 0.5 times the reference: against 200 it folds to 100, and against
            // {{width}} it becomes the text 0.5*{{width}}; the reference must not be null here.
            double fraction = Double.parseDouble(length.substring(0, length.length() - 1)) / 100;
            return ExprOrNumber.of(fraction).multiply(reference);
        }
        // Only px is stripped; a value such as "2em" reaches parseDouble and throws.
        if (length.endsWith("px")) {
            length = length.substring(0, length.length() - 2);
        }
        return ExprOrNumber.of(Double.parseDouble(length));
    }
}
