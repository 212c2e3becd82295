/*
 * Parses the d attribute into segments, one per command occurrence, and uses them twice.
 * getBoundingBox walks them in absolute coordinates, tracking the current point, the subpath start
 * and the last control point, and widens a min/max array with end points, curve turning points and
 * arc extremes; it uses the raw numbers, not the context. writeGeometry rebuilds d with every
 * coordinate passed through the context. Both reparse d, so malformed data throws
 * IllegalArgumentException from either.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

/**
 * A path with every command, absolute (upper case) and relative (lower case). Its box is exact
 * for curves and arcs.
 */
public class Path extends SvgElement {

    /**
     * A letter's index here picks its pattern in ARGUMENTS, so both must stay in the same order.
     */
    private static final String COMMANDS = "MLHVCSQTAZ";
    /**
     * The arguments of each command: x and y coordinates, w and h radii, a an angle and f a flag
     * that are kept as they are.
     */
    private static final String[] ARGUMENTS = {"xy", "xy", "x", "y", "xyxyxy", "xyxy", "xyxy", "xy", "whaffxy", ""};
    /**
     * "10-5" reads as 10 and -5, and "1.5.5" as 1.5 and .5.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    /** One command with its arguments; a repeated command gets a segment of its own. */
    private record Segment(char command, double[] values) {
    }

    public Path(Element element) {
        super(element, "d:X");
    }

    private List<Segment> segments() {
        String d = element.attr("d");
        List<Segment> segments = new ArrayList<>();
        Matcher number = NUMBER.matcher(d);
        char command = 0;
        int pos = 0;
        while ((pos = skipSeparators(d, pos)) < d.length()) {
            char c = d.charAt(pos);
            if (COMMANDS.indexOf(Character.toUpperCase(c)) >= 0) {
                command = c;
                pos++;
                if (Character.toUpperCase(c) == 'Z') {
                    segments.add(new Segment(c, new double[0]));
                }
                continue;
            }
            // Numbers before any command, or after Z, have no argument pattern and are rejected.
            String arguments = command == 0 ? "" : arguments(command);
            if (arguments.isEmpty()) {
                throw new IllegalArgumentException("Unexpected path data at " + pos + ": " + d);
            }
            double[] values = new double[arguments.length()];
            for (int i = 0; i < values.length; i++) {
                pos = skipSeparators(d, pos);
                // A flag is one 0 or 1 character, so packed flags such as "11" give two flags.
                if (arguments.charAt(i) == 'f' && pos < d.length() && (d.charAt(pos) == '0' || d.charAt(pos) == '1')) {
                    values[i] = d.charAt(pos++) - '0';
                } else if (number.region(pos, d.length()).lookingAt()) {
                    values[i] = Double.parseDouble(number.group());
                    pos = number.end();
                } else {
                    throw new IllegalArgumentException("Expected a number at " + pos + ": " + d);
                }
            }
            // an opening relative moveto is absolute; the linetos after it stay relative
            segments.add(new Segment(segments.isEmpty() && command == 'm' ? 'M' : command, values));
            // coordinate pairs after a moveto are linetos
            command = command == 'M' ? 'L' : command == 'm' ? 'l' : command;
        }
        return segments;
    }

    private static String arguments(char command) {
        return ARGUMENTS[COMMANDS.indexOf(Character.toUpperCase(command))];
    }

    private static int skipSeparators(String d, int pos) {
        while (pos < d.length() && (Character.isWhitespace(d.charAt(pos)) || d.charAt(pos) == ',')) {
            pos++;
        }
        return pos;
    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        // Min x, min y, max x and max y start at opposite infinities, so the first point sets both
        // extremes.
        double[] box = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        double x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
        char previous = 'M';
        for (Segment segment : segments()) {
            char c = Character.toUpperCase(segment.command());
            String arguments = arguments(c);
            double[] v = segment.values().clone();
            // Only lower-case commands get offsets: x arguments add the current x and y arguments
            // the current y, while other kinds add nothing; at (10, 5), l 3 4 becomes 13, 9.
            for (int i = 0; i < v.length && c != segment.command(); i++) {
                v[i] += arguments.charAt(i) == 'x' ? x : arguments.charAt(i) == 'y' ? y : 0;
            }
            double endX = c == 'Z' ? startX : c == 'V' ? x : c == 'H' ? v[0] : v[v.length - 2];
            double endY = c == 'Z' ? startY : c == 'H' ? y : c == 'V' ? v[0] : v[v.length - 1];
            // The current point is added before each drawing segment, so a moveto counts only once
            // something is drawn from it: M 5 5 M 10 10 L 20 20 gives the box 10, 10 to 20, 20.
            if (c != 'M') {
                include(box, x, y);
            }
            switch (c) {
                case 'M':
                    startX = endX;
                    startY = endY;
                    break;
                case 'C':
                case 'S':
                    boolean smooth = c == 'S';
                    // S mirrors the last control point about the current point only after C or S;
                    // after a C ending at (10, 0) with second control point (8, 2), it is (12,
                    // -2).
                    double firstX = !smooth ? v[0] : "CS".indexOf(previous) >= 0 ? 2 * x - controlX : x;
                    double firstY = !smooth ? v[1] : "CS".indexOf(previous) >= 0 ? 2 * y - controlY : y;
                    controlX = v[v.length - 4];
                    controlY = v[v.length - 3];
                    cubic(box, x, y, firstX, firstY, controlX, controlY, endX, endY);
                    break;
                case 'Q':
                case 'T':
                    boolean reflect = c == 'T' && "QT".indexOf(previous) >= 0;
                    // After anything but Q or T, a T's control point is the current point.
                    controlX = c == 'Q' ? v[0] : reflect ? 2 * x - controlX : x;
                    controlY = c == 'Q' ? v[1] : reflect ? 2 * y - controlY : y;
                    // the quadratic curve as the cubic that draws it
                    cubic(box, x, y, x + 2 * (controlX - x) / 3, y + 2 * (controlY - y) / 3,
                            endX + 2 * (controlX - endX) / 3, endY + 2 * (controlY - endY) / 3, endX, endY);
                    break;
                case 'A':
                    arc(box, x, y, v[0], v[1], v[2], v[3] != 0, v[4] != 0, endX, endY);
                    break;
                default:
                    include(box, endX, endY);
            }
            x = endX;
            y = endY;
            previous = c;
        }
        return box[0] > box[2] ? null : BoundingBox.of(box[0], box[1], box[2], box[3]);
    }

    /** Widens the box {minX, minY, maxX, maxY} to the point. */
    static void include(double[] box, double x, double y) {
        box[0] = Math.min(box[0], x);
        box[1] = Math.min(box[1], y);
        box[2] = Math.max(box[2], x);
        box[3] = Math.max(box[3], y);
    }

    /** Adds a cubic Bézier curve from its start point, c holding the four points x, y. */
    private static void cubic(double[] box, double... c) {
        include(box, c[6], c[7]);
        for (int axis = 0; axis < 2; axis++) {
            // where the derivative a t^2 + b t + k is 0, the curve turns on this axis
            double a = -c[axis] + 3 * c[axis + 2] - 3 * c[axis + 4] + c[axis + 6];
            double b = 2 * (c[axis] - 2 * c[axis + 2] + c[axis + 4]);
            double k = c[axis + 2] - c[axis];
            double discriminant = b * b - 4 * a * k;
            // A near-zero a leaves the linear root -k/b, with -1 meaning none when b is 0 too.
            // From (0, 0) via (0, 10) and (10, 10) to (10, 0), the y axis gives a = 0, b = -20 and
            // k = 10, so t = 0.5 and the box reaches y 7.5, not 10.
            double[] roots = Math.abs(a) < 1e-12 ? new double[] {b == 0 ? -1 : -k / b}
                    : discriminant < 0 ? new double[0]
                    : new double[] {(-b + Math.sqrt(discriminant)) / (2 * a), (-b - Math.sqrt(discriminant)) / (2 * a)};
            for (double t : roots) {
                // The ends are excluded, since the end point is added above and the start point by
                // the caller.
                if (t > 0 && t < 1) {
                    include(box, cubicAt(c, 0, t), cubicAt(c, 1, t));
                }
            }
        }
    }

    private static double cubicAt(double[] c, int axis, double t) {
        double m = 1 - t;
        return m * m * m * c[axis] + 3 * m * m * t * c[axis + 2] + 3 * m * t * t * c[axis + 4] + t * t * t * c[axis + 6];
    }

    /**
     * Adds an elliptical arc from (x1, y1): its center is found from the end points, and the
     * extremes of the ellipse that lie within the swept angle are added.
     */
    private static void arc(double[] box, double x1, double y1, double rx, double ry, double angle,
                            boolean large, boolean sweep, double x2, double y2) {
        // The end point is added before any return, so a degenerate arc still counts as a line to
        // it.
        include(box, x2, y2);
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        if (rx == 0 || ry == 0 || (x1 == x2 && y1 == y2)) {
            // a straight line, or no arc at all
            return;
        }
        double cos = Math.cos(Math.toRadians(angle));
        double sin = Math.sin(Math.toRadians(angle));
        double x1p = cos * (x1 - x2) / 2 + sin * (y1 - y2) / 2;
        double y1p = -sin * (x1 - x2) / 2 + cos * (y1 - y2) / 2;
        // From (0, 0) to (10, 0) with rx = ry = 1, x1p is -5 and lambda is 25, so both radii
        // become 5.
        double lambda = x1p * x1p / (rx * rx) + y1p * y1p / (ry * ry);
        if (lambda > 1) {
            // radii too small to reach the end point are scaled up
            rx *= Math.sqrt(lambda);
            ry *= Math.sqrt(lambda);
        }
        double numerator = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
        double denominator = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
        // large == sweep picks the center on the other side of the chord; in that example the
        // numerator is 0, so the center is the midpoint (5, 0).
        double coefficient = (large == sweep ? -1 : 1) * Math.sqrt(Math.max(0, numerator / denominator));
        double cxp = coefficient * rx * y1p / ry;
        double cyp = -coefficient * ry * x1p / rx;
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2;
        double cy = sin * cxp + cos * cyp + (y1 + y2) / 2;
        double start = Math.atan2((y1p - cyp) / ry, (x1p - cxp) / rx);
        // Start and end angles are taken on the unit circle, and the swept angle is moved by a
        // full turn to be non-positive for sweep 0 and non-negative for sweep 1.
        double swept = Math.atan2((-y1p - cyp) / ry, (-x1p - cxp) / rx) - start;
        if (!sweep && swept > 0) {
            swept -= 2 * Math.PI;
        } else if (sweep && swept < 0) {
            swept += 2 * Math.PI;
        }
        // These are the parameters where the x and the y derivatives vanish; each plus π gives the
        // opposite extreme.
        double extremeX = Math.atan2(-ry * sin, rx * cos);
        double extremeY = Math.atan2(ry * cos, rx * sin);
        for (double t : new double[] {extremeX, extremeX + Math.PI, extremeY, extremeY + Math.PI}) {
            // The angle from start to t in the sweep's direction, held in 0 to 2π because % keeps
            // the sign. With sweep 1, start π and swept π, t = 3π/2 passes and adds (5, -5), while
            // π/2 does not.
            double along = (((swept >= 0 ? t - start : start - t) % (2 * Math.PI)) + 2 * Math.PI) % (2 * Math.PI);
            if (along <= Math.abs(swept)) {
                include(box, cx + rx * cos * Math.cos(t) - ry * sin * Math.sin(t),
                        cy + rx * sin * Math.cos(t) + ry * cos * Math.sin(t));
            }
        }
    }

    @Override
    protected void writeGeometry(Writer w, Ctx ctx) throws IOException {
        StringBuilder d = new StringBuilder();
        for (Segment segment : segments()) {
            boolean relative = Character.isLowerCase(segment.command());
            String arguments = arguments(segment.command());
            d.append(d.length() > 0 ? " " : "").append(segment.command());
            for (int i = 0; i < arguments.length(); i++) {
                ExprOrNumber value = ExprOrNumber.of(segment.values()[i]);
                switch (arguments.charAt(i)) {
                    case 'x':
                        // A relative x is an offset, so it is only scaled; an absolute x is also
                        // shifted by the box origin, which is why an opening m became M.
                        value = relative ? ctx.width(value) : ctx.x(value);
                        break;
                    case 'y':
                        value = relative ? ctx.height(value) : ctx.y(value);
                        break;
                    case 'w':
                        value = ctx.width(value);
                        break;
                    case 'h':
                        value = ctx.height(value);
                        break;
                    default:
                        break;
                }
                // The first value follows its letter directly and the rest are separated by
                // spaces, e.g. "M20 20 L40 40 Z".
                d.append(i > 0 ? " " : "").append(value);
            }
        }
        write(w, "d", d);
    }
}
