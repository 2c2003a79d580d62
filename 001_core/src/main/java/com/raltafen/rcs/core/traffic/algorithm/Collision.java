/*
 * Tests whether two vehicles could overlap while turning. Each vehicle is a LockedPoint with a
 * position, a heading and front, back, left and right extents. isCollision2 first drops pairs
 * whose bounding circles are clearly apart. It then turns each vehicle's lastTheta and nextTheta
 * into an angle interval with getLockPointRealAngle and sweeps both headings through those
 * intervals in 0.05 rad steps. At each pair of headings, calRectByRotate builds rotated
 * rectangles, and isCollisionByPolygon runs a separating-axis test on them. The sweep writes each
 * heading it tries into the LockedPoint through setAngle.
 */
package com.raltafen.rcs.core.traffic.algorithm;

import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class Collision {


    @Resource
    FleetManager fleetManager;

    @Resource
    AlgGraph algGraph;
    Logger logger = LoggerFactory.getLogger(this.getClass());


    private static class VecPoint {
        VecPoint(double tempX, double tempY) {
            x = tempX;
            y = tempY;
        }


        /**
         * Turns the vector 90 degrees clockwise, (x, y) to (y, -x), so (1, 0) becomes (0, -1);
         * calculate uses this to get an edge's normal as a projection axis.
         */
        VecPoint perP() {
            double tempX = y;
            double tempY = -x;
            return new Collision.VecPoint(tempX, tempY);
        }
        /**
         * normalize a vector;
         */
        Collision.VecPoint normalize() {
            // The length is cast to float, so the unit vector has only float precision; a
            // zero-length vector gives NaN components.
            float mag = (float) Math.sqrt(x * x + y * y);
            return new Collision.VecPoint(x / mag, y / mag);

        }
        public double x;
        public double y;


    }

    /**
     * Only dir, the vector from sourceP to targetP, is read by the collision test.
     */
    private static class Segment {
        Segment(Collision.VecPoint sourceP, Collision.VecPoint targetP, Collision.VecPoint dir) {
            this.sourceP = sourceP;
            this.targetP = targetP;
            this.dir = dir;
        }


        Collision.VecPoint sourceP;
        Collision.VecPoint targetP;
        Collision.VecPoint dir;
    }

    /**
     * 由有序顶点构成的凸多边形，每条边保存为首尾相连的向量
     */
    public static class Polygon {

        /**
         * The points must be non-empty and given in order around the outline. Edge i joins vertex
         * i to vertex i+1, and the last edge closes back to vertex 0, so an empty list throws at
         * get(0). vertices keeps the caller's list itself.
         */
        Polygon(List<Collision.VecPoint> points) {
            int pointSize = points.size();
            edges = new Collision.Segment[pointSize];
            vertices = points;
            count = pointSize;
            for (int i = 0; i < pointSize - 1; i++) {
                Collision.VecPoint dir = new Collision.VecPoint(points.get(i + 1).x -
                        points.get(i)
                                .x,
                        points.get(i + 1).y
                                - points.get(i).y);
                Collision.Segment seg = new Collision.Segment(points.get(i), points.get(i + 1), dir);
                edges[i] = seg;
            }
            // 最后一个点给出首尾相连的向量
            Collision.VecPoint dir = new Collision.VecPoint(points.get(0).x - points.get
                    (pointSize - 1).x,
                    points.get(0).y - points.get(pointSize - 1).y);
            Collision.Segment seg = new Collision.Segment(points.get(pointSize - 1), points.get(0),
                    dir);
            edges[pointSize - 1] = seg;


        }

        /**
         * 计算两个向量的内积
         */
        private double dot(Collision.VecPoint a, Collision.VecPoint b) {
            return a.x * b.x + a.y * b.y;
        }

        /**
         * Returns {min, max}, the span the polygon covers along the unit axis; for the square
         * (0,0), (2,0), (2,2), (0,2) on axis (0, -1) this gives {-2, 0}.
         */
        private double[] projection(Collision.VecPoint axis) {
            // 将坐标轴方向标准化成单位向量，防止轴方向向量过长，导致计算的投影值偏大
            axis = axis.normalize();
            // 1. 取第一个点作为标准值
            double min = dot(vertices.get(0), axis);
            double max = min;
            for (int i = 0; i < count; i++) {
                double proj = dot(vertices.get(i), axis);
                if (proj < min) {
                    min = proj;
                }
                if (proj > max) {
                    max = proj;
                }
            }
            return new double[] { min, max };
        }

        public int count;
        List<Collision.VecPoint> vertices;
        Segment[] edges;

    }

    /**
     * Returns true when the two vehicles can overlap anywhere in their turning ranges; it changes
     * both arguments' angle.
     */
    public boolean checkCollision(LockedPoint vehicleApplyShape, LockedPoint vehicleCheckingShape) {
        return isCollision2(vehicleApplyShape, vehicleCheckingShape);
    }

    /**
     * Corners in the vehicle's own frame, with front on +x, back on -x, left on +y and right on
     * -y. The order topLeft, topRight, bottomRight, bottomLeft walks round the rectangle, so
     * consecutive corners form edges and not diagonals. For example, front 1, back 0.5, left 0.4
     * and right 0.3 give (-0.5, 0.4), (1, 0.4), (1, -0.3), (-0.5, -0.3).
     */
    private List<Collision.VecPoint> getAllTopPoint(LockedPoint shale) {
        List<Collision.VecPoint> points = new ArrayList<>();
        double temp = shale.getScale().getLeft();
        Collision.VecPoint topLeft = new Collision.VecPoint(-shale.getScale().getBack(),
                temp);
        temp = shale.getScale().getLeft();
        Collision.VecPoint topRight = new Collision.VecPoint(shale.getScale().getFront(),
                temp);
        Collision.VecPoint bottomLeft = new Collision.VecPoint(-shale.getScale().getBack(), -shale.getScale().getRight());
        Collision.VecPoint bottomRight = new Collision.VecPoint(shale.getScale().getFront(),
                -shale.getScale().getRight());
        points.add(topLeft);
        points.add(topRight);
        points.add(bottomRight);
        points.add(bottomLeft);
        return points;

    }
        /*
         * 根据车辆位置点、角度和车辆属性确定车辆顶点
         */

    private Polygon calRectByRotate(LockedPoint shale) {

        // Rotates each corner counterclockwise by getAngle() radians with the rotation matrix,
        // then shifts it by the coordinate, so corner order is kept; angle π/2 turns local (1,
        // 0.4) into (-0.4, 1) before the shift.
        List<Collision.VecPoint> points = new ArrayList<>();

        for (Collision.VecPoint point : getAllTopPoint(shale)) {
            Collision.VecPoint v = new Collision.VecPoint(Math.cos(shale.getAngle()) * point.x -
                    Math.sin(shale.getAngle()) * point.y + shale.getCoordinate().getX(),
                    Math.sin(shale.getAngle()) * point.x + Math.cos(shale.getAngle()) * point.y +
                            shale.getCoordinate().getY());
            points.add(v);
        }
        return new Polygon(points);
    }

    /**
     * 判断一个值n是否在范围内
     */
    private boolean contains(double n, double[] range) {
        // Swapping the ends lets the range come in either order; both ends are inclusive.
        double a = range[0];
        double b = range[1];
        if (b < a) {
            a = b;
            b = range[0];
        }
        return n >= a && n <= b;
    }

    /**
     * 判断两个范围是否不重叠
     */
    private boolean unOverLap(double[] apply, double[] check) {
        // Two closed intervals overlap exactly when an end of one lies inside the other, so four
        // checks suffice; touching ranges such as {0, 1} and {1, 2} count as overlapping.
        if (contains(apply[0], check)) {
            return false;
        }
        if (contains(apply[1], check)) {
            return false;
        }
        if (contains(check[0], apply)) {
            return false;
        }
        return !contains(check[1], apply);
    }

    /**
     * 判断圆是否碰撞
     */
    private boolean isCollisionByCircle(LockedPoint vehicleApplyShape, LockedPoint vehicleCheckingShape) {
        double dis = Math.sqrt(Math.pow(vehicleApplyShape.getCoordinate().getX() - vehicleCheckingShape.getCoordinate().getX(), 2) + Math.pow(vehicleApplyShape.getCoordinate().getY() -
                vehicleCheckingShape.getCoordinate().getY(), 2));
        double applyR1 = getDiagonal(vehicleApplyShape, "front");
        double applyR2 = getDiagonal(vehicleApplyShape, "back");
        double applyMax = Math.max(applyR1, applyR2);
        double checkR1 = getDiagonal(vehicleCheckingShape, "front");
        double checkR2 = getDiagonal(vehicleCheckingShape, "back");
        double checkMax = Math.max(checkR1, checkR2);
        return dis < applyMax + checkMax;
    }

    private double getDiagonal(LockedPoint shape, String direction) {
        double s = 0;
        String front = "front";
        String back = "back";
        if (front.equals(direction)) {
            s = Math.sqrt(shape.getScale().getFront() * shape.getScale().getFront() + shape.getScale().getLeft() * shape.getScale().getLeft());
        } else if (back.equals(direction)) {
            s = Math.sqrt(shape.getScale().getBack() * shape.getScale().getBack() + shape.getScale().getLeft() * shape.getScale().getLeft());
        }
        return s;
    }

    public boolean isCollision2(LockedPoint vehicleApplyShape, LockedPoint vehicleCheckShape) {
        // Pairs whose circles are clearly apart skip the sweep and report no collision.
        if (checkDistance(vehicleApplyShape, vehicleCheckShape)) {
            return false;
        }
        // Each interval is {lo, hi} in radians with lo ≤ hi; hi may pass 2π, which the rotation
        // accepts because it only uses cos and sin.
        double[] applyRealAngle = getLockPointRealAngle(vehicleApplyShape);
        double[] checkRealAngle = getLockPointRealAngle(vehicleCheckShape);
        // An interval 1.0 rad wide gives about 21 headings, so two such vehicles cost about 441
        // polygon tests when no overlap is found; the first overlapping pair returns true at once.
        for (double degree = applyRealAngle[0]; degree <= applyRealAngle[1]; degree = degree + 0.05) {
            // Once this method returns, each LockedPoint keeps the last heading tried, not its
            // original angle.
            vehicleApplyShape.setAngle(degree);
            Collision.Polygon applyPolygon = calRectByRotate(vehicleApplyShape);
            for (double checkDegree = checkRealAngle[0]; checkDegree <= checkRealAngle[1]; checkDegree = checkDegree + 0.05) {
                vehicleCheckShape.setAngle(checkDegree);
                Collision.Polygon checkPolygon = calRectByRotate(vehicleCheckShape);
                if (isCollisionByPolygon(applyPolygon, checkPolygon)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkDistance(LockedPoint apply, LockedPoint check) {
        // True only when the distance between centres is more than 0.1 above the summed radii;
        // radii 1 and 1 at distance 2.05 leave 0.05, so the full test still runs.
        double radius = apply.getScale().getRadius() + check.getScale().getRadius();
        double x = Math.abs(apply.getCoordinate().getX() - check.getCoordinate().getX());
        double y = Math.abs(apply.getCoordinate().getY() - check.getCoordinate().getY());
        double distance = Math.sqrt(x * x + y * y);
        return distance - radius > 0.1;
    }

    private boolean isCollisionByPolygon(Polygon apply, Polygon check) {
        // apply's edge normals are tried first, then check's only if none separates; true means
        // neither polygon gave a separating axis.
        if (calculate(apply, check)) {
            return calculate(check, apply);
        }
        return false;
    }

    private boolean isCollision(LockedPoint vehicleApplyShape, LockedPoint vehicleCheckingShape) {
        if (vehicleApplyShape.getShape() == 1) {
            return rotateCollision(vehicleApplyShape, vehicleCheckingShape);
        } else if (vehicleCheckingShape.getShape() == 1) {
            return rotateCollision(vehicleCheckingShape, vehicleApplyShape);
        }

        Collision.Polygon vehicleApply = calRectByRotate(vehicleApplyShape);
        Collision.Polygon vehicleChecking = calRectByRotate(vehicleCheckingShape);

        if (isCollisionByPolygon(vehicleApply, vehicleChecking)) {
            return true;
        }
        return false;
    }

    private boolean rotateCollision(LockedPoint rotateShape, LockedPoint recShape) {
        Collision.Polygon vehicle = calRectByRotate(recShape);
        for (double degree = 0; degree <= 360.0; degree = degree + 5.0) {
            rotateShape.setAngle(degree / 180 * Math.PI);
            Polygon vehicleRotate = calRectByRotate(rotateShape);
            if (isCollisionByPolygon(vehicle, vehicleRotate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * calculate:两个多边形在任意一边是否碰撞
     */
    private boolean calculate(Collision.Polygon calculate, Collision.Polygon test) {
        // Returns false at the first edge normal whose two projection intervals have a gap; for a
        // rectangle, opposite edges give parallel normals, so two of the four axes repeat.
        for (int i = 0; i < calculate.count; i++) {
            Collision.VecPoint axis = calculate.edges[i].dir;
            axis = axis.perP();
            // region box A
            double[] arrApply = calculate.projection(axis);
            // region box B
            double[] arrChecking = test.projection(axis);
            if (unOverLap(arrApply, arrChecking)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Turns (lastTheta, nextTheta) into the interval that the isCollision2 sweep steps through.
     * For angles below 2π (the else branch), it picks the shorter arc. For example, 0.2 and 6.0
     * differ by 5.8 > π, giving {6.0, 0.2 + 2π ≈ 6.48}, about 0.48 rad wide; equal angles give a
     * single heading.
     */
    public double[] getLockPointRealAngle(LockedPoint lockedPoint) {
        double[] angle = new double[2];

        double applyStartAngle = lockedPoint.getLastTheta();
        double applyEndAngle = lockedPoint.getNextTheta();

        // If either angle is at least 2π, or they are exactly 2π apart, both first pass through
        // FlatUtils.angleSpecial, and this branch picks the longer arc. A gap under π gives
        // {larger, smaller + 2π}, and a gap over π gives {smaller, larger}.
        if (applyStartAngle >= 2 * Math.PI || applyEndAngle >= 2 * Math.PI || Math.abs(applyStartAngle - applyEndAngle) == 2 * Math.PI) {
            applyStartAngle = FlatUtils.angleSpecial(applyStartAngle);
            applyEndAngle = FlatUtils.angleSpecial(applyEndAngle);
            if (Math.abs(applyStartAngle - applyEndAngle) < Math.PI) {
                if (applyStartAngle <= applyEndAngle) {
                    angle[0] = applyEndAngle;
                    angle[1] = applyStartAngle + 2 * Math.PI;
                } else {
                    angle[0] = applyStartAngle;
                    angle[1] = applyEndAngle + 2 * Math.PI;
                }
            } else if (Math.abs(applyStartAngle - applyEndAngle) > Math.PI) {
                if (applyStartAngle <= applyEndAngle) {
                    angle[0] = applyStartAngle;
                    angle[1] = applyEndAngle;
                } else {
                    angle[0] = applyEndAngle;
                    angle[1] = applyStartAngle;
                }
            } else {
                // With a gap of exactly π, both branches run from start up to end, adding 2π to
                // end when it is smaller.
                if (applyStartAngle < applyEndAngle) {
                    angle[0] = applyStartAngle;
                    angle[1] = applyEndAngle;
                } else {
                    angle[0] = applyStartAngle;
                    angle[1] = applyEndAngle + 2 * Math.PI;
                }
            }
        } else {
            if (Math.abs(applyStartAngle - applyEndAngle) < Math.PI) {
                if (applyStartAngle <= applyEndAngle) {
                    angle[0] = applyStartAngle;
                    angle[1] = applyEndAngle;
                } else {
                    angle[0] = applyEndAngle;
                    angle[1] = applyStartAngle;
                }
            } else if (Math.abs(applyStartAngle - applyEndAngle) > Math.PI) {
                if (applyStartAngle <= applyEndAngle) {
                    angle[0] = applyEndAngle;
                    angle[1] = applyStartAngle + 2 * Math.PI;

                } else {
                    angle[0] = applyStartAngle;
                    angle[1] = applyEndAngle + 2 * Math.PI;
                }
            } else {
                if (applyStartAngle < applyEndAngle) {
                    angle[0] = applyStartAngle;
                    angle[1] = applyEndAngle;
                } else {
                    angle[0] = applyStartAngle;
                    angle[1] = applyEndAngle + 2 * Math.PI;

                }
            }
        }
        return angle;

    }
}
