/*
 * Holds the child elements that SvgUtil adds through getChildren, in document order. The box is
 * folded from the children's boxes, and rendering writes the start tag, each child in order, then
 * the end tag.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;

/**
 * A group (g): its box is the union of its children's.
 */
public class Container extends SvgElement {

    private final List<SvgElement> children = new ArrayList<>();

    public Container(Element element) {
        this(element, "");
    }

    protected Container(Element element, String geometry) {
        super(element, geometry);
    }

    public List<SvgElement> getChildren() {
        return children;
    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        BoundingBox box = null;
        for (SvgElement child : children) {
            BoundingBox childBox = child.getBoundingBox(ctx);
            // A null child box is skipped wherever it comes, since union returns the box unchanged
            // for null, so a group whose children have no box yields null.
            box = box == null ? childBox : box.union(childBox);
        }
        return box;
    }

    @Override
    public void render(Writer w, Ctx ctx) throws IOException {
        writeStartTag(w, ctx);
        w.write(">");
        for (SvgElement child : children) {
            child.render(w, ctx);
        }
        w.write("</" + getTagName() + ">");
    }
}
