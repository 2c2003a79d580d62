/*
 * Builds cubic Bézier paths between two headed poses and judges them by curvature.
 * calculateArcCoordinate asks kMatch for control-point distances, samples interior points along
 * the curve and gives each point a heading. getCurvatureList folds the gaps between those points
 * into grouped curvature values, which validateArcCurvature or getMaxCurvature reduce to a
 * maximum. calculateOptimalArc checks that maximum against ProgramConstant.ARC_CURVATURE_THRESHOLD
 * and, when the check fails, tries flipped or edge-aligned headings through arcAdjustment. Heading
 * changes are written into the caller's Coordinate objects, so the returned points match the
 * thetas left on them.
 */
package com.raltafen.rcs.core.utils;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.NavigationModeEnum;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Edge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ArcUtil {

    /**
     * Number of point-to-point gaps summed into one curvature value; validateArcCurvature also
     * uses it to map a group index back to a position along the arc.
     */
    private static final int PART_NUM = 10;
    /**
     * Point spacing used whenever an arc is sampled only for curvature checks, instead of the
     * caller-chosen spacing of the public overload.
     */
    private static final double VALIDATE_INSERT_POINT_DISTANCE = 0.01;

    /**
     * 计算出圆弧中所有的插补点坐标
     *
     * @param start 起点坐标
     * @param end   终点坐标
     */
    public static List<Coordinate > calculateArcCoordinate(Coordinate start, Coordinate end){
        // Falls back to the project-wide default spacing from ProgramConstant.
        return calculateArcCoordinate(start,end, ProgramConstant.INSERT_POINT_DISTANCE);
    }
    /**
     * 计算出圆弧中所有的插补点坐标
     *
     * @param start               起点坐标
     * @param end                 终点坐标
     * @param insertPointDistance 插补点间距
     */
    public static List<Coordinate> calculateArcCoordinate(Coordinate start, Coordinate end, double insertPointDistance) {
        //获取K值 k1:start节点的k  k2:endVertex的k  k表示start节点的控制点与节点的距离除以源节点与目标节点的距离，其中 0≤k≤1
        double k1 = kMatch(start, end).get(0);
        double k2 = kMatch(start, end).get(1);

        //获取到两边的start和end的欧式距离
        double dist = Math.sqrt(Math.pow(end.getX() - start.getX(), 2) +
                Math.pow(end.getY() - start.getY(), 2)
        );

        //两边的控制点坐标
        double p1x = dist * k1 * StrictMath.cos(start.getTheta()) + start.getX();
        double p1y = dist * k1 * StrictMath.sin(start.getTheta()) + start.getY();
        // p2 sits behind the end pose, along its heading plus π, while p1 sits ahead of the start
        // along its heading, so the curve leaves start and reaches end tangent to their thetas.
        double p2x = dist * k2 * StrictMath.cos(end.getTheta() + Math.PI) + end.getX();
        double p2y = dist * k2 * StrictMath.sin(end.getTheta() + Math.PI) + end.getY();
        Coordinate p1 = new Coordinate(p1x, p1y);
        Coordinate p2 = new Coordinate(p2x, p2y);

        //计算圆弧插补点坐标(除去起始点终止点)
        List<Coordinate> coordinateList = new ArrayList<>();

        double m;
        // m is the number of spacing steps along the straight chord; e.g. dist 1.0 and spacing 0.1
        // give m = 10.
        m = dist / insertPointDistance;

        // i starts at 1 and stays below m, so start (t = 0) and end (t = 1) are left out: m = 10
        // yields 9 points at t = 0.1 to 0.9, m = 10.5 yields 10 points with a last t of about
        // 0.95, and a chord no longer than the spacing (m ≤ 1) yields an empty list.
        for (int i = 1; i < m; i++) {
            double t = i / m;
            //贝塞尔曲线方程
            double x = start.getX() * Math.pow((1 - t), 3) + 3 * p1.getX() * Math.pow((1 - t), 2) * t + 3 * p2.getX() * (1 - t) * Math.pow(t, 2) + end.getX() * Math.pow(t, 3);
            double y = start.getY() * Math.pow((1 - t), 3) + 3 * p1.getY() * Math.pow((1 - t), 2) * t + 3 * p2.getY() * (1 - t) * Math.pow(t, 2) + end.getY() * Math.pow(t, 3);

            Coordinate tmp = new Coordinate(x, y);
            tmp.setX(x);
            tmp.setY(y);

            coordinateList.add(tmp);
        }

        /**
         * 计算所有坐标的theta值
         */
        for (int i = 0; i < coordinateList.size(); i++) {
            if (i == coordinateList.size() - 1) {//最后一个theta为end theta
                coordinateList.get(i).setTheta(end.getTheta());
            } else {
                // A point's heading is the direction of the step to its successor, atan2(dy, dx).
                coordinateList.get(i).setTheta(
                        Math.atan2(coordinateList.get(i + 1).getY() - coordinateList.get(i).getY(),
                                coordinateList.get(i + 1).getX() - coordinateList.get(i).getX()
                        ));
            }
        }
        return coordinateList;
    }

    /**
     * 计算出来每两个点之间的theta值的差,然后 以轨迹每个点云坐标为最小行进单位，计算每个点云单位间隔的 theta变化值
     * （例如  有10个坐标，就会有9个 坐标间隔），每 PART_NUM 个间隔汇总计算一次曲率。
     *
     * @param coordinateList 插补点坐标
     * @return curvature:曲率 theta差之和/距离之和
     */
    public static List<Double> getCurvatureList(List<Coordinate> coordinateList) {

        //每个点云坐标 间theta的 差量集合  size: n-1， n 为坐标的个数；  表示的系在经过 每个点云坐标间隔时，转向角的变化值（曲率是 转向角的变化值 / 行走位移）
        List<Double> diffThetaList = new ArrayList<>();
        //每个点云坐标 间的 距离的 集合  size: n-1， n 为坐标的个数；  表示的是 每个 点云间隔 的 长度值
        List<Double> diffDistList = new ArrayList<>();
        //圆弧曲率的 集合，每个返回的curvature 是10个 行走间隔 的曲率综合（最后一组可能不足10个）
        List<Double> curvatureList = new ArrayList<>();
        //计算diff
        for (int i = 0; i < coordinateList.size() - 1; i++) {
            Coordinate coordinate1 = coordinateList.get(i);
            Coordinate coordinate2 = coordinateList.get(i + 1);
            //角度差直接写到list中
            double deltaTheta = Math.abs(FlatUtils.angleNormalize(coordinate2.getTheta() - coordinate1.getTheta()));
            // The absolute normalized difference is used, so left and right turns both add to the
            // sum instead of cancelling.
            diffThetaList.add(deltaTheta);

            //计算距离diff
            double deltaDist = FlatUtils.getEuclideanDistance(coordinate1.getX(), coordinate1.getY(), coordinate2.getX(), coordinate2.getY());
            diffDistList.add(deltaDist);
        }

        double sumTheta = 0.0, sumDist = 0.0;
        for (int i = 0; i < diffDistList.size(); i++) {
            sumTheta += diffThetaList.get(i);
            sumDist += diffDistList.get(i);
            // A group closes after every PART_NUM gaps or at the last gap; e.g. 25 points give 24
            // gaps and groups closing at i = 9, 19 and 23, i.e. three curvatures from 10, 10 and 4
            // gaps. Fewer than two points give no gaps and an empty result.
            if ((i + 1) % PART_NUM == 0 || i == diffDistList.size() - 1) {
                // The 0.000001 floor keeps a group of coincident points from dividing by zero.
                double curvature = sumTheta / Math.max(0.000001, sumDist);
                curvatureList.add(curvature);
                sumTheta = 0;
                sumDist = 0;
            }

        }
        return curvatureList;
    }

    /**
     * 计算圆弧插补点及其最大曲率
     *
     * @param source 起点坐标
     * @param target 终点坐标
     * @return 最大曲率与插补点坐标
     */
    public static Pair<Double, List<Coordinate>> validateArcCurvature(Coordinate source, Coordinate target) {

        //圆弧坐标
        List<Coordinate> coordinateList = calculateArcCoordinate(source, target, VALIDATE_INSERT_POINT_DISTANCE);

        List<Double> curvatureList = getCurvatureList(coordinateList);

        int resultSign;

        // An empty curvature list yields Double.MAX_VALUE, so an arc too short to sample is
        // reported as maximally curved.
        double maxCurvature = getMaxCurvature(curvatureList);
        double half = 0.5;
        resultSign = 0;
        // indexOf returns the first group holding the maximum when several groups tie.
        int index = curvatureList.indexOf(maxCurvature);
        // 超过阈值时标记最大曲率位于圆弧的后半段(1)还是前半段(-1)，仅用于日志
        if (maxCurvature > ProgramConstant.ARC_CURVATURE_THRESHOLD) {
            // (index + 0.5) * PART_NUM is the middle of the group, counted in gaps, and is
            // compared with half the point count; e.g. 101 points form 10 groups, a maximum in
            // group 6 gives 65 > 50.5 (1), and one in group 4 gives 45 (-1).
            if ((index + half) * PART_NUM > coordinateList.size() * half) {
                resultSign = 1;
            } else {
                resultSign = -1;
            }
        }

        log.debug("Arc validate : source:[{}] ==> target:[{}], resultSign: [{}], maxCurvature: [{}]", source, target, resultSign, maxCurvature);
        // The sampled points are returned with the maximum, so callers can use the checked path
        // without sampling it again.
        return new Pair<>(maxCurvature, coordinateList);
    }


    /**
     * 所有 行走间隔的曲率 轨迹集合 中 最大的曲率
     * the maximum curvature of arc
     *
     * @param source source coordinate
     * @param target target coordinate
     */
    private static double getMaxCurvature(Coordinate source, Coordinate target) {

        // Same sampling and grouping as validateArcCurvature, but only the maximum is kept; used
        // when comparing candidate headings.
        List<Coordinate> coordinateList = calculateArcCoordinate(source, target, VALIDATE_INSERT_POINT_DISTANCE);
        List<Double> curvatureList = getCurvatureList(coordinateList);

        double maxCurvature = getMaxCurvature(curvatureList);
        log.debug("Arc validate : source:[{}] ==> target:[{}],  maxCurvature: [{}]", source, target, maxCurvature);
        return maxCurvature;
    }

    private static double getMaxCurvature(List<Double> curvatureList) {
        Optional<Double> max = curvatureList.stream().max(Double::compareTo);
        // With no values, the result is Double.MAX_VALUE instead of zero, so missing samples count
        // as the worst case.
        return max.orElse(Double.MAX_VALUE);
    }

    /**
     * 寻找最优控制点长度匹配方法，K一定是介于0.2到0.8之间，控制点不能太远也不能太近
     *
     * @param startPoint 第一个点的坐标
     * @param endPoint   最后一个点的坐标
     */
    private static List<Double> kMatch(Coordinate startPoint, Coordinate endPoint) {
        // Holds k1 then k2; calculateArcCoordinate reads index 0 and index 1.
        List<Double> kList = new ArrayList<>(2);

        //k1：第一个点的小k值
        //k2：最后一个点的小k值
        double diff_k = 0.05;                         //k的步长
        double m_step = 0.02;                         //弧长计算步长
        double path_dist = Math.sqrt((Math.pow((endPoint.getX() - startPoint.getX()), 2) + Math.pow((endPoint.getY() - startPoint.getY()), 2)));
        // The t step shrinks as the chord grows: 2 * 0.02 / dist, e.g. a chord of 4 gives delta_t
        // 0.01 and about 100 samples per candidate pair.
        double delta_t = m_step / path_dist * 2;
        double min_sum = 10000;                       //转角最大值与最小值之差的最小值
        Coordinate controlPoint1 = new Coordinate(0, 0);                   //控制点1
        Coordinate controlPoint2 = new Coordinate(0, 0);                   //控制点2
        double k1 = 0;
        double k2 = 0;

        // Grid search over k1 (i) and k2 (j), each starting at 0.2 and stepping by 0.05 while
        // below 0.8, scoring every pair on the same sampled curve formula used by
        // calculateArcCoordinate.
        for (double i = 0.2; i < 0.8; i = i + diff_k) {
            for (double j = 0.2; j < 0.8; j = j + diff_k) {

                double diff_length1 = i * path_dist;
                double diff_length2 = j * path_dist;
                controlPoint1.setX(diff_length1 * Math.cos(startPoint.getTheta()) + startPoint.getX());
                controlPoint1.setY(diff_length1 * Math.sin(startPoint.getTheta()) + startPoint.getY());
                controlPoint2.setX(diff_length2 * Math.cos(endPoint.getTheta() + Math.PI) + endPoint.getX());
                controlPoint2.setY(diff_length2 * Math.sin(endPoint.getTheta() + Math.PI) + endPoint.getY());

                //计算当前参数下圆弧的单位弧长转角的最大值与最小值
                double min_r = 10;
                double max_r = -10;

                // prev_temp starts at the start pose, so the direction of the first sample is
                // measured from it.
                Coordinate prev_temp = startPoint;
                double diff_prev = 0;//上一个方向角

                for (double t = delta_t; t <= 1; t = t + delta_t) {
                    Coordinate temp_point = new Coordinate(0, 0);
                    temp_point.setX(startPoint.getX() * Math.pow((1 - t), 3) + 3 * controlPoint1.getX() * Math.pow((1 - t), 2) * t +
                            3 * controlPoint2.getX() * (1 - t) * Math.pow(t, 2) + endPoint.getX() * Math.pow(t, 3));
                    temp_point.setY(startPoint.getY() * Math.pow((1 - t), 3) + 3 * controlPoint1.getY() * Math.pow((1 - t), 2) * t +
                            3 * controlPoint2.getY() * (1 - t) * Math.pow(t, 2) + endPoint.getY() * Math.pow(t, 3));

                    double temp_r;
                    // The first sample only sets the reference direction, and turns are measured
                    // from the second sample on; the 0.0001 tolerance avoids relying on exact
                    // float equality of t.
                    if (Math.abs(t - delta_t) < 0.0001) {//第一个点
                        diff_prev = Math.atan2(temp_point.getY() - prev_temp.getY(), temp_point.getX() - prev_temp.getX());
                        prev_temp = temp_point;
                    } else {                            //其他点
                        double diff = Math.atan2(temp_point.getY() - prev_temp.getY(), temp_point.getX() - prev_temp.getX());

                        // Each step's turn is the heading change wrapped by normalize, so a change
                        // from 3.1 to -3.1 counts as about 0.08, not 6.2.
                        temp_r = Math.abs(normalize(diff - diff_prev));
                        diff_prev = diff;
                        prev_temp = temp_point;
                        if (temp_r > max_r) {
                            max_r = temp_r;
                        }
                        if (temp_r < min_r) {
                            min_r = temp_r;
                        }
                    }
                }

                // Keeps the pair with the smallest spread between the largest and smallest
                // per-step turn, i.e. the most even turning, and strict < keeps the earlier pair
                // on ties. For a chord under 0.04, delta_t exceeds 1, so no samples run, the
                // spread is -20 and the first pair (0.2, 0.2) wins.
                if (max_r - min_r < min_sum) {
                    min_sum = max_r - min_r;
                    k1 = i;
                    k2 = j;
                }
            }
        }
        kList.add(k1);
        kList.add(k2);
        return kList;
    }

    /**
     * Wraps an angle into [-π, π): shift by π, reduce modulo 2π, lift negatives by 2π, shift back;
     * e.g. 3π/2 becomes -π/2, and -3π/2 becomes π/2.
     */
    private static double normalize(double theta) {
        // 将弧度转换为0°-360°
        double normalized = mod(theta + Math.PI, 2 * Math.PI);
        if (normalized < 0) {
            normalized += 2 * Math.PI;
        }
        // 弧度减去180°
        return normalized - Math.PI;
    }

    /**
     * Remainder that keeps the sign of m, since the quotient is cut toward zero (floor when
     * positive, ceil otherwise); e.g. mod(-π/2, 2π) = -π/2, which normalize then lifts by 2π, and
     * m = 0 gives 0.
     */
    private static double mod(double m, double n) {
        if (m / n > 0.0) {
            return m - Math.floor(m / n) * n;
        } else {
            return m - Math.ceil(m / n) * n;
        }
    }

    /*****************************************************
     * 1.计算输入起点和终点的 圆弧curvature值
     * 2.对于 NO_DIR 导航模式，若曲率超过阈值，则将起点角度取反后重新计算
     * 3.若曲率仍超过阈值，则尝试起点、终点角度取反或取边的角度等组合，
     *   取曲率最小的角度组合重新计算圆弧
     *****************************************************/
    public static Pair<Double, List<Coordinate>> calculateOptimalArc(Coordinate sourceCoordinate, Coordinate targetCoordinate, Edge edge) {
        // 1. 计算输入起点和终点的 圆弧curvature值
        Pair<Double, List<Coordinate>> integerListPair = validateArcCurvature(sourceCoordinate, targetCoordinate);

        // Only NO_DIR edges get this single flipped-start retry; the flip is written into
        // sourceCoordinate itself, so the caller's pose keeps it when the retry passes.
        if (Objects.equals(edge.getEdgePo().getNavigationMode(), NavigationModeEnum.NO_DIR.getStatus())) {
            if (!isArcCorrect(integerListPair)) {
                //起点角度取反后重新计算一次
                sourceCoordinate.setTheta(FlatUtils.angleNormalize(sourceCoordinate.getTheta() + Math.PI));
                integerListPair = validateArcCurvature(sourceCoordinate, targetCoordinate);
            }
        }
        if (isArcCorrect(integerListPair)) {
            return integerListPair;
        }
        // Still over the threshold: search alternative headings; in NO_DIR mode sourceCoordinate
        // already holds the flipped theta here.
        return arcAdjustment(sourceCoordinate, targetCoordinate, edge);
    }

    /**
     * Tries heading candidates on copies, each keyed by its maximum curvature, then writes the
     * lowest-curvature pair into the given coordinates and samples that arc again.
     */
    private static Pair<Double, List<Coordinate>> arcAdjustment(Coordinate sourceCoordinate, Coordinate targetCoordinate, Edge edge) {
        Coordinate sourceCopy = copyCoordinate(sourceCoordinate);
        Coordinate targetCopy = copyCoordinate(targetCoordinate);

        Map<Double, Pair<Double, Double>> curvatureAndTheta = new HashMap<>(16);
        // Four candidates are stored unconditionally: source flipped, then source set to the edge
        // angle, and after source is restored, target flipped and target set to the edge angle.
        // Equal curvatures share a map key, so a later candidate replaces an earlier one.
        adjustStartOrTarget(sourceCopy, edge, sourceCopy, targetCopy, curvatureAndTheta);
        adjustStartOrTarget(targetCopy, edge, sourceCopy, targetCopy, curvatureAndTheta);

        if (Objects.equals(edge.getEdgePo().getNavigationMode(), NavigationModeEnum.NO_DIR.getStatus())) {
            // Both ends are flipped together from the given coordinates; unlike the four
            // candidates above, this one is kept only if it passes the threshold.
            sourceCopy.setTheta(FlatUtils.angleNormalize(sourceCoordinate.getTheta() + Math.PI));
            targetCopy.setTheta(FlatUtils.angleNormalize(targetCoordinate.getTheta() + Math.PI));
            Double maxCurvature = getMaxCurvature(sourceCopy, targetCopy);
            if (isArcCorrect(maxCurvature)) {
                curvatureAndTheta.put(maxCurvature, new Pair<>(sourceCopy.getTheta(), targetCopy.getTheta()));
            }
        }

        Set<Double> curvatures = curvatureAndTheta.keySet();
        Optional<Double> max = curvatures.stream().min(Double::compareTo);
        Double minCurvature = max.orElse(Double.MAX_VALUE);
        // The four unconditional puts make the map non-empty, so a theta pair is found for the
        // smallest key.
        Pair<Double, Double> thetaPair = curvatureAndTheta.get(minCurvature);

        // The chosen thetas are written into the caller's coordinates even when the best candidate
        // still exceeds the threshold.
        sourceCoordinate.setTheta(thetaPair.getKey());
        targetCoordinate.setTheta(thetaPair.getValue());
        return validateArcCurvature(sourceCoordinate, targetCoordinate);
    }

    /**
     * sourceOrTarget is the same object as sourceCopy or targetCopy, so changing its theta changes
     * the arc measured from the copies; only theta is saved and restored, leaving the copy
     * unchanged for the next call.
     */
    private static void adjustStartOrTarget(Coordinate sourceOrTarget, Edge edge, Coordinate sourceCopy, Coordinate targetCopy, Map<Double, Pair<Double, Double>> curvatureAndTheta) {
        //save origin value
        Coordinate sourceOrTargetCopy = copyCoordinate(sourceOrTarget);
        //計算輸入的theta的 逆向theta ，然後計算曲率
        sourceOrTarget.setTheta(FlatUtils.angleNormalize(sourceOrTarget.getTheta() + Math.PI));
        double maxCurvature = getMaxCurvature(sourceCopy, targetCopy);
        curvatureAndTheta.put(maxCurvature, new Pair<>(sourceCopy.getTheta(), targetCopy.getTheta()));

        //iterate angle
        sourceOrTarget.setTheta(edge.getAngle());
        maxCurvature = getMaxCurvature(sourceCopy, targetCopy);
        curvatureAndTheta.put(maxCurvature, new Pair<>(sourceCopy.getTheta(), targetCopy.getTheta()));

        //reset origin value
        resetCoordinate(sourceOrTarget, sourceOrTargetCopy);
    }

    /**
     * Restores only theta: the first argument takes the second's theta, and x and y are untouched.
     */
    private static void resetCoordinate(Coordinate copy, Coordinate coordinate) {
        copy.setTheta(coordinate.getTheta());
    }

    /**
     * Copies x, y and theta into a new Coordinate, so candidate headings can be tried without
     * touching the caller's objects.
     */
    private static Coordinate copyCoordinate(Coordinate coordinate) {
        Coordinate copy = new Coordinate();
        copy.setX(coordinate.getX());
        copy.setY(coordinate.getY());
        copy.setTheta(coordinate.getTheta());
        return copy;
    }

    public static boolean isArcCorrect(Pair<Double, List<Coordinate>> integerListPair) {
        return isArcCorrect(integerListPair.getKey());
    }

    /**
     * The comparison is strictly below the threshold, so a curvature equal to
     * ARC_CURVATURE_THRESHOLD fails.
     */
    private static boolean isArcCorrect(Double curvature) {
        //曲率小于阈值即认为圆弧可用
        return curvature < ProgramConstant.ARC_CURVATURE_THRESHOLD;
    }
}
