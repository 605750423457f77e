package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tiny Molang evaluator for bedrock animation channels. Turns expressions
 * like {@code math.sin(query.anim_time * 90) * 0.5} or {@code 12.5} into a
 * cheap {@code double -> double} of {@code query.anim_time}.
 *
 * <p>Malformed input is logged and evaluates to 0 rather than throwing.
 *
 * <p><b>How it works.</b> Classic recursive descent — each sub-expression
 * compiles into a small lambda instead of being walked as a tree on every
 * call. The grammar, lowest precedence first:
 *
 * <pre>
 * ternary      := orExpr ( "?" ternary ":" ternary )?
 * orExpr       := andExpr ( "||" andExpr )*
 * andExpr      := comparison ( "&&" comparison )*
 * comparison   := additive ( ( "<=" | ">=" | "==" | "!=" | "<" | ">" ) additive )*
 * additive     := multiplicative ( ( "+" | "-" ) multiplicative )*
 * multiplicative := unary ( ( "*" | "/" ) unary )*
 * unary        := ( "-" | "+" | "!" ) unary | primary
 * primary      := number | identifier ( "(" args ")" )? | "(" ternary ")"
 * </pre>
 *
 * <p>Ternary is the loosest level, e.g. {@code query.anim_time == 0? 0.25*x: 1*x}
 * takes the 0.25 branch at time 0.
 *
 * <p>Identifiers are a whitelist: {@code query.anim_time}, {@code query.life_time}
 * (also as {@code q.}), {@code math.pi} and the functions {@code math.sin/cos}
 * (degrees), {@code abs/clamp/lerp/min/max/sqrt/floor/ceil/round/mod/pow/exp}.
 * Unknown identifiers evaluate to 0, unknown functions to 0. Everything is
 * case-insensitive.
 */
public final class MolangParser {

    /** A compiled expression: evaluates at animation time {@code anim_time}. */
    public interface Expr {
        double eval(double animTime);
    }

    private final String s;
    private int pos;

    private MolangParser(String s) {
        // Lower-cased once with Locale.ROOT, so the whitelist match is case-insensitive and does
        // not depend on the default locale. A null expression throws here, and compile catches it.
        this.s = s.toLowerCase(Locale.ROOT);
    }

    /** Compile an expression, falling back to the constant 0 when it's malformed. */
    public static Expr compile(String expression) {
        try {
            MolangParser parser = new MolangParser(expression);
            Expr result = parser.ternary();
            // Any character left after the top-level expression is an error. For example, "1 2"
            // compiles to the constant 0, not 1.
            parser.skipSpaces();
            if (parser.pos < parser.s.length()) {
                throw new IllegalArgumentException("unexpected '" + parser.s.charAt(parser.pos) + "'");
            }
            return result;
        } catch (RuntimeException e) {
            Client.LOGGER.warn("Ignoring Molang \"{}\": {}", expression, e.getMessage());
            return t -> 0.0;
        }
    }

    /** Convenience: a constant expression. */
    public static Expr constant(double value) {
        return t -> value;
    }

    private Expr ternary() {
        Expr cond = or();
        if (eat("?")) {
            Expr ifTrue = ternary();
            expect(":");
            Expr ifFalse = ternary();
            // Only the chosen branch is evaluated. The rule is right-associative: a ? b : c ? d :
            // e groups as a ? b : (c ? d : e).
            return t -> cond.eval(t) != 0 ? ifTrue.eval(t) : ifFalse.eval(t);
        }
        return cond;
    }

    private Expr or() {
        Expr left = and();
        while (eat("||")) {
            // left is reassigned, so it is copied into an effectively-final local for the lambda.
            // b is skipped when a is non-zero, and the result is always 1 or 0.
            Expr a = left;
            Expr b = and();
            left = t -> (a.eval(t) != 0 || b.eval(t) != 0) ? 1 : 0;
        }
        return left;
    }

    private Expr and() {
        Expr left = comparison();
        while (eat("&&")) {
            Expr a = left;
            Expr b = comparison();
            left = t -> (a.eval(t) != 0 && b.eval(t) != 0) ? 1 : 0;
        }
        return left;
    }

    private Expr comparison() {
        Expr left = additive();
        while (true) {
            Expr a = left;
            // Two-character operators must be tried before "<" and ">" because eat matches
            // prefixes. Comparisons chain left to right, so 1 < 2 < 3 is (1) < 3, which gives 1.
            if (eat("<=")) { Expr b = additive(); left = t -> a.eval(t) <= b.eval(t) ? 1 : 0; }
            else if (eat(">=")) { Expr b = additive(); left = t -> a.eval(t) >= b.eval(t) ? 1 : 0; }
            else if (eat("==")) { Expr b = additive(); left = t -> a.eval(t) == b.eval(t) ? 1 : 0; }
            else if (eat("!=")) { Expr b = additive(); left = t -> a.eval(t) != b.eval(t) ? 1 : 0; }
            else if (eat("<")) { Expr b = additive(); left = t -> a.eval(t) < b.eval(t) ? 1 : 0; }
            else if (eat(">")) { Expr b = additive(); left = t -> a.eval(t) > b.eval(t) ? 1 : 0; }
            else return left;
        }
    }

    private Expr additive() {
        Expr left = multiplicative();
        while (true) {
            Expr a = left;
            // Left-associative: 8 - 2 - 1 = 5.
            if (eat("+")) { Expr b = multiplicative(); left = t -> a.eval(t) + b.eval(t); }
            else if (eat("-")) { Expr b = multiplicative(); left = t -> a.eval(t) - b.eval(t); }
            else return left;
        }
    }

    private Expr multiplicative() {
        Expr left = unary();
        while (true) {
            Expr a = left;
            if (eat("*")) { Expr b = unary(); left = t -> a.eval(t) * b.eval(t); }
            else if (eat("/")) {
                Expr b = unary();
                left = t -> {
                    double d = b.eval(t);
                    // A zero divisor gives 0 instead of Infinity or NaN, so 0/0 = 0.
                    return d == 0 ? 0 : a.eval(t) / d;
                };
            }
            else return left;
        }
    }

    private Expr unary() {
        // Recursion allows stacking, so --2 = 2.
        if (eat("-")) {
            Expr e = unary();
            return t -> -e.eval(t);
        }
        if (eat("+")) {
            return unary();
        }
        if (eat("!")) {
            Expr e = unary();
            return t -> e.eval(t) == 0 ? 1 : 0;
        }
        return primary();
    }

    private Expr primary() {
        skipSpaces();
        if (eat("(")) {
            Expr inner = ternary();
            expect(")");
            return inner;
        }
        if (pos >= s.length()) {
            throw new IllegalArgumentException("unexpected end");
        }
        char c = s.charAt(pos);
        // Only digits and dots are read, with no exponent. ".5" parses, but "1.2.3" throws.
        if (Character.isDigit(c) || c == '.') {
            int start = pos;
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
                pos++;
            }
            return constant(Double.parseDouble(s.substring(start, pos)));
        }
        if (Character.isLetter(c) || c == '_') {
            int start = pos;
            // Dots belong to the name, so query.anim_time is one identifier.
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_' || s.charAt(pos) == '.')) {
                pos++;
            }
            String name = s.substring(start, pos);
            if (eat("(")) {
                List<Expr> args = new ArrayList<>();
                // An empty argument list is allowed, so math.sin() is sin(0).
                if (!eat(")")) {
                    do {
                        args.add(ternary());
                    } while (eat(","));
                    expect(")");
                }
                return call(name, args);
            }
            return variable(name);
        }
        throw new IllegalArgumentException("unexpected '" + c + "'");
    }

    private static Expr variable(String name) {
        switch (name) {
            case "query.anim_time":
            case "q.anim_time":
            case "query.life_time":
            case "q.life_time":
                // Both time queries return the same single time argument.
                return t -> t;
            case "math.pi":
                return constant(Math.PI);
            default:
                return constant(0); // unknown variable: neutral 0
        }
    }

    private static Expr call(String name, List<Expr> args) {
        // Missing arguments default to 0. Extra arguments are parsed but ignored.
        Expr a0 = args.size() > 0 ? args.get(0) : constant(0);
        Expr a1 = args.size() > 1 ? args.get(1) : constant(0);
        Expr a2 = args.size() > 2 ? args.get(2) : constant(0);
        switch (name) {
            // The argument is in degrees: math.sin(90) = 1.
            case "math.sin": return t -> Math.sin(Math.toRadians(a0.eval(t)));
            case "math.cos": return t -> Math.cos(Math.toRadians(a0.eval(t)));
            case "math.abs": return t -> Math.abs(a0.eval(t));
            // Negative input is clamped first, so sqrt(-4) = 0.
            case "math.sqrt": return t -> Math.sqrt(Math.max(0, a0.eval(t)));
            case "math.floor": return t -> Math.floor(a0.eval(t));
            case "math.ceil": return t -> Math.ceil(a0.eval(t));
            // Math.round returns a long, which is widened back to double. Halves round up:
            // round(-2.5) = -2.
            case "math.round": return t -> Math.round(a0.eval(t));
            case "math.min": return t -> Math.min(a0.eval(t), a1.eval(t));
            case "math.max": return t -> Math.max(a0.eval(t), a1.eval(t));
            case "math.pow": return t -> Math.pow(a0.eval(t), a1.eval(t));
            case "math.exp": return t -> Math.exp(a0.eval(t));
            case "math.mod": return t -> {
                double d = a1.eval(t);
                // % keeps the sign of the dividend: mod(-7, 3) = -1. A divisor of 0 gives 0.
                return d == 0 ? 0 : a0.eval(t) % d;
            };
            // Argument order is (value, min, max): clamp(5, 0, 2) = 2.
            case "math.clamp": return t -> Math.max(a1.eval(t), Math.min(a2.eval(t), a0.eval(t)));
            case "math.lerp": return t -> {
                double from = a0.eval(t);
                // lerp(2, 10, 0.25) = 4. A factor outside 0..1 extrapolates.
                return from + (a1.eval(t) - from) * a2.eval(t);
            };
            default:
                return constant(0); // unknown function: neutral 0
        }
    }

    private void skipSpaces() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
    }

    private boolean eat(String token) {
        skipSpaces();
        // There is no word-boundary check, so a token matches as a prefix.
        if (s.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!eat(token)) {
            throw new IllegalArgumentException("expected '" + token + "'");
        }
    }
}
