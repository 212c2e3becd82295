package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Element;

/**
 * An svg element. Its own viewBox, x, y, width and height are not written: the root takes the
 * template size, and a nested one covers its parent in the same coordinates.
 */
public class Svg extends Container {

    public Svg(Element element) {
        super(element, "viewBox:- x:- y:- width:- height:-");
    }

    /** The box of the drawing, an empty one at 0, 0 when nothing is drawn. */
    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        BoundingBox box = super.getBoundingBox(ctx);
        return box != null ? box : BoundingBox.of(0, 0, 0, 0);
    }

    @Override
    public void render(Writer w, Ctx ctx) throws IOException {
        if (isRoot()) {
            BoundingBox box = getBoundingBox(ctx);
            ctx.setOrigin(box.getX(), box.getY());
        }
        super.render(w, ctx);
    }

    @Override
    protected void writeGeometry(Writer w, Ctx ctx) throws IOException {
        if (isRoot()) {
            write(w, "width", new ExprOrNumber("{{width}}", null));
            write(w, "height", new ExprOrNumber("{{height}}", null));
        }
    }
}
