package com.solmeno.shape.svg;

/**
 * The state that lengths resolve against and that rendering applies: the current viewport, and
 * the box origin and scale that map the drawing onto the template.
 */
public class Ctx {

    private final Viewports viewports = new Viewports();
    private ExprOrNumber scaleX = ExprOrNumber.of(1);
    private ExprOrNumber scaleY = ExprOrNumber.of(1);
    private ExprOrNumber originX = ExprOrNumber.of(0);
    private ExprOrNumber originY = ExprOrNumber.of(0);

    public Viewports getViewports() {
        return viewports;
    }

    public void updateCurrentScale(ExprOrNumber scaleX, ExprOrNumber scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setOrigin(ExprOrNumber originX, ExprOrNumber originY) {
        this.originX = originX;
        this.originY = originY;
    }

    /** An absolute x: (x - box x) * scale x. */
    public ExprOrNumber x(ExprOrNumber x) {
        return x.subtract(originX).multiply(scaleX);
    }

    /** An absolute y: (y - box y) * scale y. */
    public ExprOrNumber y(ExprOrNumber y) {
        return y.subtract(originY).multiply(scaleY);
    }

    /** A width, x-wise radius or relative x, only scaled. */
    public ExprOrNumber width(ExprOrNumber width) {
        return width.multiply(scaleX);
    }

    /** A height, y-wise radius or relative y, only scaled. */
    public ExprOrNumber height(ExprOrNumber height) {
        return height.multiply(scaleY);
    }

    /**
     * The viewport that percentage lengths resolve against.
     */
    public static class Viewports {

        private ExprOrNumber width;
        private ExprOrNumber height;

        public void clear() {
            width = null;
            height = null;
        }

        public void setCurrent(ExprOrNumber width, ExprOrNumber height) {
            this.width = width;
            this.height = height;
        }

        public ExprOrNumber getWidth() {
            return width;
        }

        public ExprOrNumber getHeight() {
            return height;
        }
    }
}
