/*
 * Compiles SVG markup through getSvgShapeStencil and checks the measured box and the template,
 * whose geometry becomes expressions over {{width}} and {{height}}. The helpers put numbers in for
 * those placeholders and evaluate the result with a small parser, so the tests compare plain
 * numbers rather than expression text. A last test checks how ExprOrNumber writes its expression
 * text.
 */
package com.solmeno.shape.svg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solmeno.shape.DefaultShapeLibraryInitializer;
import com.solmeno.shape.DefaultShapeLibraryManager;
import com.solmeno.shape.ShapeException;
import com.solmeno.shape.ShapeLibraryManager;
import com.solmeno.shape.SvgShapeStencil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SvgShapeStencilTest {

    private final ShapeLibraryManager manager = new DefaultShapeLibraryManager();

    SvgShapeStencilTest() {
        new DefaultShapeLibraryInitializer(manager);
    }

    /** The attribute of the first element with that name, width and height put in and evaluated. */
    private static List<Double> values(String template, String element, String attribute, double width, double height) {
        // Matches the first start tag of that element carrying the attribute and captures the
        // attribute's value.
        Matcher m = Pattern.compile("<" + element + "[^>]* " + attribute + "=\"([^\"]*)\"").matcher(template);
        assertTrue(m.find(), template);
        List<Double> values = new ArrayList<>();
        // Each placeholder becomes a parenthesized number, such as (160.0), so it stays one factor
        // in the expression around it.
        String text = m.group(1).replace("{{width}}", "(" + width + ")").replace("{{height}}", "(" + height + ")");
        // Letters such as path commands turn into spaces, then the text splits on spaces and
        // commas: "M0 0 L80 30" gives 0, 0, 80, 30.
        for (String part : text.replaceAll("[A-Za-z]", " ").trim().split("[ ,]+")) {
            values.add(new Arithmetic(part).sum());
        }
        return values;
    }

    private static double value(String template, String element, String attribute) {
        // A 160 by 60 shape is used when a test names no size.
        return values(template, element, attribute, 160, 60).get(0);
    }

    private static void assertBox(SvgShapeStencil stencil, double x, double y, double width, double height) {
        // Compared as one list, so a failure shows all four values at once.
        assertEquals(List.of(x, y, width, height), List.of(stencil.getX(), stencil.getY(), stencil.getWidth(), stencil.getHeight()));
    }

    @Test
    void compilesSvgIntoStencil() {
        // The rect fills 10..90 by 10..40 of the viewBox, so the box is 10, 10, 80, 30.
        SvgShapeStencil rect = manager.getSvgShapeStencil("<svg viewBox=\"0 0 100 50\"><rect x=\"10\" y=\"10\" width=\"80\" height=\"30\" fill=\"red\"/></svg>");
        assertEquals("com.solmeno.stencil.custom.svg.static", rect.getTid());
        assertBox(rect, 10, 10, 80, 30);
        String template = rect.getTemplate();
        assertTrue(template.startsWith("<svg width=\"{{width}}\" height=\"{{height}}\">") && template.contains("fill=\"red\""), template);
        // The box is mapped onto the whole shape: at 160 by 60 the rect's x and y become 0 and its
        // size 160 by 60.
        assertEquals(List.of(0.0, 0.0, 160.0, 60.0), List.of(value(template, "rect", "x"), value(template, "rect", "y"),
                value(template, "rect", "width"), value(template, "rect", "height")));

        // The circle spans 20..40 by 30..50 and the path 15..45 by 25..30; the union is 15..45 by
        // 25..50, which against the viewBox origin 10, 20 gives 5, 5, 30, 25.
        assertBox(manager.getSvgShapeStencil("<svg viewBox=\"10 20 100 50\"><circle cx=\"30\" cy=\"40\" r=\"10\"/><path d=\"M15 25 h30 v5 z\"/></svg>"), 5, 5, 30, 25);

        SvgShapeStencil percent = manager.getSvgShapeStencil("<svg><rect x=\"0\" y=\"0\" width=\"50%\" height=\"100%\"/></svg>");
        assertEquals("com.solmeno.stencil.custom.svg.static", percent.getTid());
        // Without a viewBox the percentage rect is measured as an empty box at 0, 0, yet its width
        // still evaluates to the full 160.
        assertBox(percent, 0, 0, 0, 0);
        assertEquals(160.0, value(percent.getTemplate(), "rect", "width"));

        // Markup without an svg element fails with 500 and a message quoting the input.
        ShapeException error = assertThrows(ShapeException.class, () -> manager.getSvgShapeStencil("<div>no svg</div>"));
        assertEquals(500, error.getResponseCode());
        assertEquals("Could not transform svg=<div>no svg</div>", error.getMessage());
    }

    @Test
    void pathCommandsGiveExactBoxes() {
        // a circle drawn as two arcs
        assertBox(manager.getSvgShapeStencil("<svg><path d='M10 50 A40 40 0 0 1 90 50 A40 40 0 0 1 10 50'/></svg>"), 10, 10, 80, 80);
        // a relative arc with too small radii, scaled up to a half circle, the large arc flag written without spaces
        assertBox(manager.getSvgShapeStencil("<svg><path d='m0 0a1 1 0 00 20 0'/></svg>"), 0, 0, 20, 10);
        // the curve turns inside its control points; S reflects the last control point
        assertBox(manager.getSvgShapeStencil("<svg><path d='M0 0 C0 -40 40 -40 40 0 S80 40 80 0'/></svg>"), 0, -30, 80, 60);
        // Q and T, the T control point reflected to (30, -20)
        assertBox(manager.getSvgShapeStencil("<svg><path d='M0 0 Q10 20 20 0 T40 0'/></svg>"), 0, -10, 40, 20);
        // relative commands and the implicit lineto after a moveto
        assertBox(manager.getSvgShapeStencil("<svg><path d='m5 5 10 0 v10 H0 l-5 -20'/></svg>"), -5, -5, 20, 20);
        // A lineto with one coordinate cannot be read as a pair and fails.
        assertThrows(ShapeException.class, () -> manager.getSvgShapeStencil("<svg><path d='M0 0 L1'/></svg>"));
    }

    @Test
    void relativeCoordinatesAreOnlyScaled() {
        // Points 20,20, 30,30 and 20,40 give a 10 by 20 box; at 80 by 60 the relative l10 10
        // scales by 8 and 3 to 80, 30, while L20 40 maps to 0, 60.
        String template = manager.getSvgShapeStencil("<svg viewBox='0 0 100 100'><path d='M20 20 l10 10 L20 40'/></svg>").getTemplate();
        assertEquals(List.of(0.0, 0.0, 80.0, 30.0, 0.0, 60.0), values(template, "path", "d", 80, 60));
        // an opening relative moveto is absolute, the pairs after it are relative linetos
        template = manager.getSvgShapeStencil("<svg viewBox='0 0 200 100'><path d='m20 30 40 0 0 20 z'/></svg>").getTemplate();
        // Points 20,30, 60,30 and 60,50 give a 40 by 20 box; at 300 by 150 the scale is 7.5, so 40
        // 0 becomes 300, 0 and 0 20 becomes 0, 150.
        assertEquals(List.of(0.0, 0.0, 300.0, 0.0, 0.0, 150.0), values(template, "path", "d", 300, 150));
    }

    @Test
    void otherElementsAndGroups() {
        SvgShapeStencil stencil = manager.getSvgShapeStencil("<svg><g fill='blue'><line x1='0' y1='10' x2='20' y2='0'/>"
                + "<polygon points='0,0 40,0 40 5'/></g><ellipse cx='20' cy='10' rx='20' ry='5'/><text x='500'>t</text></svg>");
        assertBox(stencil, 0, 0, 40, 15);
        assertTrue(stencil.getTemplate().contains("<g fill=\"blue\"><line ") && !stencil.getTemplate().contains("text"));
        // The polygon's second pair 40,0 lies at the box's right edge, so at 160 by 60 it becomes
        // 160, 0.
        assertEquals(List.of(160.0, 0.0), values(stencil.getTemplate(), "polygon", "points", 160, 60).subList(2, 4));
    }

    @Test
    void percentLengthsResolveAgainstTheViewport() {
        // x is 10% of 200 = 20, y is 10% of 100 = 10, width is 50% of 200 = 100 and height is 50
        // px, giving the box 20, 10, 100, 50.
        SvgShapeStencil stencil = manager.getSvgShapeStencil("<svg viewBox='0 0 200 100'><rect x='10%' y='10%' width='50%' height='50px'/></svg>");
        assertBox(stencil, 20, 10, 100, 50);
        // Without a viewBox the circle is measured as an empty box, is written as an ellipse, and
        // at 160 by 60 its cx evaluates to 80 and its ry to 30.
        SvgShapeStencil circle = manager.getSvgShapeStencil("<svg><circle cx='50%' cy='50%' r='10'/></svg>");
        assertBox(circle, 0, 0, 0, 0);
        assertEquals(80.0, value(circle.getTemplate(), "ellipse", "cx"));
        assertEquals(30.0, value(circle.getTemplate(), "ellipse", "ry"));
    }

    @Test
    void expressionText() {
        // A null number makes the value pure text, so operations on it build expressions instead
        // of computing.
        ExprOrNumber width = new ExprOrNumber("{{width}}", null);
        ExprOrNumber height = new ExprOrNumber("{{height}}", null);
        assertEquals("{{width}}/100", width.divide(ExprOrNumber.of(100)).toString());
        assertEquals(2.5, ExprOrNumber.of(10).divide(ExprOrNumber.of(4)).getNumber());
        // Parentheses appear only where needed, around a subtracted difference or a divisor that
        // is a product; constants fold, so subtracting -2 becomes +2, and multiplying by 1 or
        // adding 0 leaves the other side as it is.
        assertEquals("{{width}}-({{height}}-2)", width.subtract(height.subtract(ExprOrNumber.of(2))).toString());
        assertEquals("({{width}}+3)*{{height}}", width.add(ExprOrNumber.of(3)).multiply(height).toString());
        assertEquals("{{width}}/({{height}}*2)", width.divide(height.multiply(ExprOrNumber.of(2))).toString());
        assertEquals("{{width}}*{{height}}/2", width.multiply(height.divide(ExprOrNumber.of(2))).toString());
        assertEquals("{{width}}+2", width.subtract(ExprOrNumber.of(-2)).toString());
        assertEquals("{{width}}-(-2*{{height}})", width.subtract(ExprOrNumber.of(-2).multiply(height)).toString());
        assertEquals("Math.min(0,{{width}})", ExprOrNumber.of(0).min(width).toString());
        assertEquals("{{height}}", ExprOrNumber.of(1).multiply(height).add(ExprOrNumber.of(0)).toString());
    }

    /** Evaluates + - * / and parentheses over numbers. */
    private static class Arithmetic {
        /**
         * Recursive descent over this text, with pos as the cursor that sum, product and factor
         * share and advance.
         */
        private final String text;
        private int pos;

        Arithmetic(String text) {
            this.text = text;
        }

        /**
         * The lowest level: adds and subtracts products from left to right, so "1-2-3" gives -4.
         */
        double sum() {
            double value = product();
            while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                value += text.charAt(pos++) == '+' ? product() : -product();
            }
            return value;
        }

        /**
         * Binds tighter than sum, so "2+3*4" reads 3*4 as one product and gives 14.
         */
        double product() {
            double value = factor();
            while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
                value = text.charAt(pos++) == '*' ? value * factor() : value / factor();
            }
            return value;
        }

        /**
         * Handles a leading minus by negating the next factor, a parenthesized sum, then skips the
         * character after it as the closing parenthesis, or a number.
         */
        double factor() {
            if (text.charAt(pos) == '-') {
                pos++;
                return -factor();
            }
            if (text.charAt(pos) == '(') {
                pos++;
                double value = sum();
                pos++;
                return value;
            }
            int start = pos;
            // A number is a run of digits and dots, parsed by Double.parseDouble.
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            return Double.parseDouble(text.substring(start, pos));
        }
    }
}
