package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.nodes.Element;

/**
 * An SVG element that is understood. Its geometry attributes are measured and rewritten so that
 * the drawing fills the template; every other attribute is copied as it is.
 */
public abstract class SvgElement {

    protected final Element element;
    /**
     * The geometry attributes with their axis: 'X' and 'Y' for absolute coordinates, 'w' and 'h'
     * for lengths that are only scaled, 'r' for a length that is neither x-wise nor y-wise.
     */
    private final Map<String, Character> geometry = new LinkedHashMap<>();
    private boolean root;

    /**
     * @param geometry - the geometry attributes as "name:axis" separated by spaces, e.g. "x:X
     *                 width:w"
     */
    protected SvgElement(Element element, String geometry) {
        this.element = element;
        for (String entry : geometry.split(" ")) {
            if (!entry.isEmpty()) {
                this.geometry.put(entry.substring(0, entry.indexOf(':')), entry.charAt(entry.length() - 1));
            }
        }
    }

    public Attribute getAttribute(String name) {
        return new Attribute(element.hasAttr(name) ? element.attr(name) : null);
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    /**
     * The box of the drawn geometry in the svg's user space, or null when nothing is drawn.
     */
    public abstract BoundingBox getBoundingBox(Ctx ctx);

    public void render(Writer w, Ctx ctx) throws IOException {
        writeStartTag(w, ctx);
        w.write("/>");
    }

    protected void writeStartTag(Writer w, Ctx ctx) throws IOException {
        w.write("<" + getTagName());
        writeGeometry(w, ctx);
        for (org.jsoup.nodes.Attribute attribute : element.attributes()) {
            if (!geometry.containsKey(attribute.getKey())) {
                write(w, attribute.getKey(), attribute.getValue());
            }
        }
    }

    protected String getTagName() {
        return element.tagName();
    }

    /**
     * Writes the geometry attributes mapped onto the template: coordinates also when they are not
     * given, since their default 0 moves with the box, and lengths only when they are given.
     */
    protected void writeGeometry(Writer w, Ctx ctx) throws IOException {
        for (Map.Entry<String, Character> entry : geometry.entrySet()) {
            if (Character.isLowerCase(entry.getValue()) && !element.hasAttr(entry.getKey())) {
                continue;
            }
            ExprOrNumber value = length(entry.getKey(), ctx);
            switch (entry.getValue()) {
                case 'X':
                    value = ctx.x(value);
                    break;
                case 'Y':
                    value = ctx.y(value);
                    break;
                case 'w':
                    value = ctx.width(value);
                    break;
                default:
                    value = ctx.height(value);
            }
            write(w, entry.getKey(), value);
        }
    }

    /**
     * A geometry attribute as a length, 0 when it is not given. A percentage is of the current
     * viewport's width for x-wise attributes, its height for y-wise ones, and its normalized
     * diagonal for the others.
     */
    protected ExprOrNumber length(String name, Ctx ctx) {
        if (!element.hasAttr(name)) {
            return ExprOrNumber.of(0);
        }
        ExprOrNumber width = ctx.getViewports().getWidth();
        ExprOrNumber height = ctx.getViewports().getHeight();
        char axis = geometry.get(name);
        ExprOrNumber reference = axis == 'X' || axis == 'w' ? width : axis == 'Y' || axis == 'h' ? height
                : width.multiply(width).add(height.multiply(height)).divide(ExprOrNumber.of(2)).sqrt();
        return SvgUtil.toLength(element.attr(name), reference);
    }

    protected static void write(Writer w, String name, Object value) throws IOException {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
        w.write(" " + name + "=\"" + text + "\"");
    }

    /**
     * An attribute of the source element, with no value when it is not given.
     */
    public static class Attribute {

        private final String value;

        public Attribute(String value) {
            this.value = value;
        }

        public boolean hasValue() {
            return value != null;
        }

        public String getValue() {
            return value;
        }
    }
}
