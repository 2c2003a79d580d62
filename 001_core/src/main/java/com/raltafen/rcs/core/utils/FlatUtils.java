/*
 * Plane geometry helpers over Vertex coordinates: angle normalization, directions and turn angles
 * between vertices, conversion between travel direction and heading by navigation mode, rotation,
 * projection onto lines and segments, and decimal rounding. The angle helpers build on one
 * another, so each direction result lies in (-π, π] and each difference in [0, π]. All methods are
 * static and keep no state.
 */
package com.raltafen.rcs.core.utils;

import com.raltafen.rcs.core.base.enums.NavigationModeEnum;
import com.raltafen.rcs.core.graph.Vertex;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 平面几何工具, 角度均为弧度, 逆时针为正.
 */
public class FlatUtils {

    /**
     * onTheRay允许的方向偏差: 2度
     */
    private static final double RAY_ANGLE_TOLERANCE = Math.toRadians(2);

    /**
     * 平面向量(点)
     */
    public static class Vector {

        private final double x;

        private final double y;

        public Vector(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }

    /**
     * 角度归一化到(-π, π]
     */
    public static double angleNormalize(double angle) {
        // % keeps the sign of angle, so result is in (-2π, 2π) before the shift; 3π/2 becomes
        // -π/2, and -π becomes π.
        double result = angle % (2 * Math.PI);
        if (result > Math.PI) {
            result -= 2 * Math.PI;
        } else if (result <= -Math.PI) {
            result += 2 * Math.PI;
        }
        return result;
    }

    /**
     * 角度归一化后取绝对值, 范围[0, π], 用于两角之差
     */
    public static double positiveAngleNormalize(double angle) {
        return Math.abs(angleNormalize(angle));
    }

    /**
     * 角度归一化到[0, 2π)
     */
    public static double angleSpecial(double angle) {
        // % keeps the sign, so a negative remainder is lifted by 2π; -π/2 becomes 3π/2.
        double result = angle % (2 * Math.PI);
        if (result < 0) {
            result += 2 * Math.PI;
        }
        // Adding 2π to a tiny negative remainder can round up to exactly 2π, which is mapped to 0
        // to keep the range half-open.
        return result >= 2 * Math.PI ? 0 : result;
    }

    public static double getEuclideanDistance(double x1, double y1, double x2, double y2) {
        // Math.hypot avoids overflow and underflow in the squared terms.
        return Math.hypot(x2 - x1, y2 - y1);
    }

    public static double getEuclideanDistance(Vertex v1, Vertex v2) {
        return getEuclideanDistance(v1.getVertexPo().getX(), v1.getVertexPo().getY(),
                v2.getVertexPo().getX(), v2.getVertexPo().getY());
    }

    /**
     * 两个方向的夹角, 范围[0, π]
     */
    public static double getAngle(double theta1, double theta2) {
        // Wraps across ±π: theta1 0.1 and theta2 2π-0.1 give 0.2, not 2π-0.2.
        return positiveAngleNormalize(theta1 - theta2);
    }

    /**
     * 从v1指向v2的方向角, 范围(-π, π]
     */
    public static double getAngle(Vertex v1, Vertex v2) {
        // Vertices at the same spot give atan2(0, 0), which is 0.
        return Math.atan2(v2.getVertexPo().getY() - v1.getVertexPo().getY(),
                v2.getVertexPo().getX() - v1.getVertexPo().getX());
    }

    /**
     * 折线v1-v2-v3在v2处的转角, 范围[0, π], 直行为0
     */
    public static double getAngle(Vertex v1, Vertex v2, Vertex v3) {
        // v1 (0,0), v2 (1,0), v3 (1,1) give headings 0 and π/2, so the turn is π/2; going back
        // along the same line gives π.
        return getAngle(getAngle(v1, v2), getAngle(v2, v3));
    }

    /**
     * 由行驶方向角和导航模式得出车头角度(导航角度): 后退加π, 右移加π/2, 左移减π/2, 其余不变
     */
    public static double getNavigationAngle(int navigationMode, double angle) {
        // Travel direction 0 gives heading π for BACKWARD, π/2 for RIGHT_SHIFT and -π/2 for
        // LEFT_SHIFT; other modes keep the direction.
        if (navigationMode == NavigationModeEnum.BACKWARD.getStatus()) {
            return angleNormalize(angle + Math.PI);
        } else if (navigationMode == NavigationModeEnum.RIGHT_SHIFT.getStatus()) {
            return angleNormalize(angle + Math.PI / 2);
        } else if (navigationMode == NavigationModeEnum.LEFT_SHIFT.getStatus()) {
            return angleNormalize(angle - Math.PI / 2);
        }
        return angleNormalize(angle);
    }

    /**
     * getNavigationAngle的逆运算: 由车头角度和导航模式得出行驶方向角
     */
    public static double getContraryAngleByNavigation(int navigationMode, double theta) {
        // Each branch undoes the matching shift in getNavigationAngle, so RIGHT_SHIFT heading π/2
        // gives direction 0.
        if (navigationMode == NavigationModeEnum.BACKWARD.getStatus()) {
            return angleNormalize(theta + Math.PI);
        } else if (navigationMode == NavigationModeEnum.RIGHT_SHIFT.getStatus()) {
            return angleNormalize(theta - Math.PI / 2);
        } else if (navigationMode == NavigationModeEnum.LEFT_SHIFT.getStatus()) {
            return angleNormalize(theta + Math.PI / 2);
        }
        return angleNormalize(theta);
    }

    /**
     * 向量绕原点逆时针旋转theta
     */
    public static Vector spin(Vector vector, double theta) {
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);
        // Rotating (1,0) by π/2 gives (about 6e-17, 1); cos and sin are not exact, so results are
        // not exactly on the axes.
        return new Vector(vector.getX() * cos - vector.getY() * sin, vector.getX() * sin + vector.getY() * cos);
    }

    /**
     * point是否在从start出发经过through的射线上(方向偏差不超过2度), 与start重合也算在射线上
     */
    public static boolean onTheRay(Vertex start, Vertex through, Vertex point) {
        // Without this check a point at start has direction atan2(0, 0) = 0 and would pass or fail
        // only by the direction of through.
        if (getEuclideanDistance(start, point) < 1e-6) {
            return true;
        }
        // Both directions start at start, so a point behind it, at angle π, fails; start (0,0),
        // through (10,0), point (100,3) differs by about 1.7 degrees and passes.
        return getAngle(getAngle(start, through), getAngle(start, point)) <= RAY_ANGLE_TOLERANCE;
    }

    /**
     * point到直线v1v2的垂足
     */
    public static Vector getFoot(Vertex v1, Vertex v2, Vertex point) {
        Vector a = new Vector(v1.getVertexPo().getX(), v1.getVertexPo().getY());
        Vector b = new Vector(v2.getVertexPo().getX(), v2.getVertexPo().getY());
        Vector p = new Vector(point.getVertexPo().getX(), point.getVertexPo().getY());
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double lengthSquare = dx * dx + dy * dy;
        // With v1 and v2 at the same spot there is no line, so v1's coordinates are returned.
        if (lengthSquare == 0) {
            return a;
        }
        // t is the projection of p - a on b - a as a fraction of its length and may lie outside
        // [0, 1]; a (0,0), b (2,0), p (3,1) give t 1.5 and foot (3,0).
        double t = ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / lengthSquare;
        return new Vector(a.getX() + t * dx, a.getY() + t * dy);
    }

    /**
     * point到线段ab的垂足, 垂足不在线段上(含端点)时返回null
     */
    public static Vector getLineSegFoot(Vector a, Vector b, Vector point) {
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double lengthSquare = dx * dx + dy * dy;
        if (lengthSquare == 0) {
            // A zero-length segment gives null, unlike getFoot, which returns the start point.
            return null;
        }
        double t = ((point.getX() - a.getX()) * dx + (point.getY() - a.getY()) * dy) / lengthSquare;
        // Endpoints are included: t 0 gives a and t 1 gives b; a (0,0), b (2,0), p (3,1) give t
        // 1.5 and null.
        if (t < 0 || t > 1) {
            return null;
        }
        return new Vector(a.getX() + t * dx, a.getY() + t * dy);
    }

    /**
     * 四舍五入保留scale位小数
     */
    public static double round(double value, int scale) {
        // valueOf uses the double's shortest decimal string, so 2.675 at scale 2 rounds to 2.68;
        // NaN or infinite values throw NumberFormatException.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
