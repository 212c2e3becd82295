package com.solmeno.shape.svg;

/**
 * The box around drawn geometry, stroke not counted. Its values are expressions where a
 * length or a comparison depends on the template size.
 */
public class BoundingBox {

    private final ExprOrNumber x;
    private final ExprOrNumber y;
    private final ExprOrNumber width;
    private final ExprOrNumber height;

    public BoundingBox(ExprOrNumber x, ExprOrNumber y, ExprOrNumber width, ExprOrNumber height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** The box of the given numeric extremes, rounded to drop floating point noise. */
    public static BoundingBox of(double minX, double minY, double maxX, double maxY) {
        return new BoundingBox(round(minX), round(minY), round(maxX - minX), round(maxY - minY));
    }

    private static ExprOrNumber round(double value) {
        // adding 0.0 turns -0.0 into 0.0
        return ExprOrNumber.of(Math.rint(value * 1e9) / 1e9 + 0.0);
    }

    /** The box around both; a null box adds nothing. */
    public BoundingBox union(BoundingBox other) {
        if (other == null) {
            return this;
        }
        ExprOrNumber minX = x.min(other.x);
        ExprOrNumber minY = y.min(other.y);
        ExprOrNumber maxX = x.add(width).max(other.x.add(other.width));
        ExprOrNumber maxY = y.add(height).max(other.y.add(other.height));
        return new BoundingBox(minX, minY, maxX.subtract(minX), maxY.subtract(minY));
    }

    public ExprOrNumber getX() {
        return x;
    }

    public ExprOrNumber getY() {
        return y;
    }

    public ExprOrNumber getWidth() {
        return width;
    }

    public ExprOrNumber getHeight() {
        return height;
    }
}
