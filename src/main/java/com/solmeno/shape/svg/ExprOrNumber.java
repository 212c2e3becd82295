package com.solmeno.shape.svg;

import java.math.BigDecimal;

/**
 * A value that is either a number or the text of an arithmetic expression over the template
 * placeholders, e.g. "{{width}}/100". Two numbers fold to a number; anything with an expression
 * gives expression text, with parentheses only where the text would otherwise evaluate wrong.
 */
public class ExprOrNumber {

    // how tightly the text binds: a number, placeholder or call, a product or quotient, a sum
    private static final int ATOM = 2;
    private static final int PRODUCT = 1;
    private static final int SUM = 0;

    private final String expr;
    private final Double number;
    private final int precedence;

    /**
     * Exactly one of expr and number is given. An expression text that is not a single token is
     * taken as a sum, so that it gets parentheses wherever it could need them.
     */
    public ExprOrNumber(String expr, Double number) {
        this(expr, number, expr != null && !expr.matches("[\\w{}.]+") ? SUM : ATOM);
    }

    private ExprOrNumber(String expr, Double number, int precedence) {
        this.expr = expr;
        this.number = number;
        this.precedence = precedence;
    }

    public static ExprOrNumber of(double number) {
        return new ExprOrNumber(null, number);
    }

    public boolean isNumber() {
        return number != null;
    }

    public Double getNumber() {
        return number;
    }

    private boolean is(double value) {
        return isNumber() && number == value;
    }

    public ExprOrNumber add(ExprOrNumber other) {
        if (isNumber() && other.isNumber()) {
            return of(number + other.number);
        }
        if (is(0)) {
            return other;
        }
        if (other.is(0)) {
            return this;
        }
        if (other.isNumber() && other.number < 0) {
            return subtract(of(-other.number));
        }
        return new ExprOrNumber(this + "+" + other, null, SUM);
    }

    public ExprOrNumber subtract(ExprOrNumber other) {
        if (isNumber() && other.isNumber()) {
            return of(number - other.number);
        }
        if (other.is(0)) {
            return this;
        }
        if (other.isNumber() && other.number < 0) {
            return add(of(-other.number));
        }
        // a leading minus is wrapped too, since "--" would not read as two minus signs
        String right = other.toString().startsWith("-") ? "(" + other + ")" : other.wrap(SUM);
        return new ExprOrNumber(this + "-" + right, null, SUM);
    }

    public ExprOrNumber multiply(ExprOrNumber other) {
        if (isNumber() && other.isNumber()) {
            return of(number * other.number);
        }
        if (is(0) || other.is(0)) {
            return of(0);
        }
        if (is(1)) {
            return other;
        }
        if (other.is(1)) {
            return this;
        }
        return new ExprOrNumber(wrap(SUM) + "*" + other.wrap(SUM), null, PRODUCT);
    }

    public ExprOrNumber divide(ExprOrNumber other) {
        if (isNumber() && other.isNumber()) {
            return of(number / other.number);
        }
        if (is(0)) {
            return of(0);
        }
        if (other.is(1)) {
            return this;
        }
        return new ExprOrNumber(wrap(SUM) + "/" + other.wrap(PRODUCT), null, PRODUCT);
    }

    public ExprOrNumber min(ExprOrNumber other) {
        return isNumber() && other.isNumber() ? of(Math.min(number, other.number)) : call("Math.min", this, other);
    }

    public ExprOrNumber max(ExprOrNumber other) {
        return isNumber() && other.isNumber() ? of(Math.max(number, other.number)) : call("Math.max", this, other);
    }

    public ExprOrNumber sqrt() {
        return isNumber() ? of(Math.sqrt(number)) : call("Math.sqrt", this);
    }

    private static ExprOrNumber call(String function, ExprOrNumber... arguments) {
        StringBuilder text = new StringBuilder(function).append('(');
        for (int i = 0; i < arguments.length; i++) {
            text.append(i > 0 ? "," : "").append(arguments[i]);
        }
        return new ExprOrNumber(text.append(')').toString(), null, ATOM);
    }

    /**
     * The text, in parentheses when it binds no tighter than the given precedence.
     */
    private String wrap(int precedence) {
        if (this.precedence <= precedence) {
            return "(" + this + ")";
        }
        return toString();
    }

    @Override
    public String toString() {
        if (!isNumber()) {
            return expr;
        }
        if (number.isNaN() || number.isInfinite()) {
            return number.toString();
        }
        return new BigDecimal(number.toString()).stripTrailingZeros().toPlainString();
    }
}
