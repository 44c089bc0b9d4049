/*
 * Static helpers for animation math: clamping, linear interpolation, inclusive range checks, point
 * sums and floor-based modulo. It also converts shape data into an android Path and resolves key
 * paths. addShapeToPath walks the shape's cubic curves in order and tracks the previous vertex in
 * a static scratch point. That point decides whether each segment is drawn as a line or a curve.
 */
package JalvoMex;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.FloatRange;

import com.airbnb.lottie.animation.content.KeyPathElementContent;
import com.airbnb.lottie.model.CubicCurveData;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.content.ShapeData;

import java.util.List;

public class MiscUtils {

    /**
     * A scratch point reused across calls, not allocated per curve. It holds the end of the
     * previous segment in addShapeToPath.
     */
    private static PointF lastPoint = new PointF();

    public static PointF addPoints(PointF a, PointF b) {
        return new PointF(a.x + b.x, a.y + b.y);
    }

    private static int floorMod(int x, int y) {
        // x minus y times floor(x / y) gives a result with the sign of y. For example,
        // floorMod(-7, 2) is -7 - (-4 * 2) = 1, whereas -7 % 2 would be -1. A y of 0 throws
        // ArithmeticException in floorDiv.
        return x - (floorDiv(x, y) * y);
    }

    public static void addShapeToPath(ShapeData shape, Path outPath) {
        outPath.reset();
        PointF initialPoint = shape.getInitialPoint();
        outPath.moveTo(initialPoint.x, initialPoint.y);
        lastPoint.set(initialPoint.x, initialPoint.y);
        int i = 0;
        while (i < shape.getCurves().size()) {
            CubicCurveData curveData = shape.getCurves().get(i);
            PointF cp1 = curveData.getControlPoint1();
            PointF cp2 = curveData.getControlPoint2();
            PointF vertex = curveData.getVertex();
            // A curve whose first control point sits on the previous vertex and whose second sits
            // on its own vertex is straight, so it is drawn with lineTo. This needs exact float
            // equality.
            if (cp1.equals(lastPoint) && cp2.equals(vertex)) {
                outPath.lineTo(vertex.x, vertex.y);
            } else {
                outPath.cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, vertex.x, vertex.y);
            }
            lastPoint.set(vertex.x, vertex.y);
            i++;
        }
        if (shape.isClosed()) {
            outPath.close();
        }
    }

    static int floorModFloat(float x, float y) {
        // Both values are truncated toward zero before the modulo, so floorModFloat(-7.5f, 2f)
        // works on -7 and 2 and gives 1. A y between -1 and 1 truncates to 0 and throws.
        return floorMod((int)x, (int)y);
    }

    private static int floorDiv(int a, int b) {
        int quotient = a / b;
        // True when a and b have the same sign, because the XOR then leaves the sign bit clear. In
        // that case Java's truncating division already equals the floor.
        boolean noRemainder = (a ^ b) >= 0;
        // With opposite signs and a nonzero remainder, truncation rounded up, so one is
        // subtracted. For example, floorDiv(-7, 2) has quotient -3 and remainder -1, which gives
        // -4.
        return (noRemainder || a % b == 0) ? quotient : quotient - 1;
    }

    public static int clamp(int pVal, int pMin, int pMax) {
        // pMax is applied first, so if pMin is greater than pMax the result is always pMin.
        return Math.max(pMin, Math.min(pMax, pVal));
    }

    public static float clamp(float pVal, float pMin, float pMax) {
        return Math.max(pMin, Math.min(pMax, pVal));
    }

    public static void resolveKeyPath(KeyPath keyPath, int depth,
                                      List<KeyPath> accumulator,
                                      KeyPath currentPartialKeyPath,
                                      KeyPathElementContent callback) {
        // Adds a resolved key path only when keyPath fully resolves to this content's name at this
        // depth, so a parent that only matches its first element is not taken for the target.
        if (keyPath.fullyResolvesTo(callback.getName(), depth)) {
            accumulator.add(currentPartialKeyPath.addKey(callback.getName()).resolve(callback));
        }
    }
    public static double lerp(double a, double b, @FloatRange(from = 0.0D, to = 1.0D) double percentage) {
        return a + percentage * (b - a);
    }

    public static int lerp(int a, int b, @FloatRange(from = 0.0D, to = 1.0D) float percentage) {
        // The cast truncates toward zero. lerp(0, 10, 0.55f) gives 5, and lerp(10, 0, 0.55f) gives
        // (int) 4.5, which is 4.
        return (int)(a + percentage * (b - a));
    }

    public static boolean isInRange(float x, float min, float max) {
        // Both bounds are inclusive, so x equal to min or max counts as in range.
        return x >= min  && x <= max;
    }

    public static float lerp(float a, float b, @FloatRange(from = 0.0D, to = 1.0D) float percentage) {
        return a + percentage * (b - a);
    }
}
