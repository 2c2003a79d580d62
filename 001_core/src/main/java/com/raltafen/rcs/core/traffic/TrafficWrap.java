/*
 * Wraps the traffic strategy's point locking for one AMR. It asks the strategy which points to
 * lock, and when a task is running it lets an after-traffic extension cancel the lock. It then
 * trims off the points the route's traffic index has already passed. On a cancel it records the
 * waiting cause, releases the AMR's other locked points, drops the AMR from the dead-lock conflict
 * points and returns an empty list.
 */
package com.raltafen.rcs.core.traffic;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.traffic.expand.AfterTrafficExpand;
import com.raltafen.rcs.core.traffic.expand.TrafficRuleExpand;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TrafficWrap {
    private static final Logger logger = LoggerFactory.getLogger(TrafficWrap.class);

    /**
     * Separate named logger; here it only receives the full route vertex list on each trim.
     */
    private static final Logger videoLogger = LoggerFactory.getLogger("videoLog");
    @Resource
    private ITrafficStrategy trafficStrategy;

    @Resource
    private TrafficRuleExpand trafficRuleExpand;

    /**
     * locked point
     *
     * @param abstractAmr
     * @return
     */
    public List<String> lockPoints(AbstractAmr abstractAmr) {
        RunningTask runningTask = abstractAmr.getRunningTask();
        Route route = abstractAmr.getRoute();
        // The overload below trims this list in place through subList, so the strategy must return
        // a mutable list.
        List<String> result = trafficStrategy.lockPoints(abstractAmr);
        logger.info("amr [{}] traffic response result :{}", abstractAmr.getId(), result);
        if (null != runningTask) {
            // Each code is checked in turn, and the waiting cause is overwritten on every pass, so
            // the cause from the last checked code remains when none cancels.
            for (String code : result) {
                AfterTrafficExpand afterTrafficExpand = trafficRuleExpand.getAfterTrafficExpand();
                // A true answer for any single code cancels the whole lock. The AMR gives up its
                // other locked points, is removed by id from the dead-lock conflict points, and
                // receives nothing this round.
                if (afterTrafficExpand.expand(abstractAmr, code)) {
                    abstractAmr.setWaitingCause(afterTrafficExpand.getCause());
                    trafficStrategy.releaseOtherLockedPoints(abstractAmr);
                    trafficStrategy.getDeadLockConflictPoint().remove(abstractAmr.getId());
                    return new ArrayList<>();
                }
                abstractAmr.setWaitingCause(afterTrafficExpand.getCause());
            }
        }
        return lockPoints(route, result, abstractAmr.getId());
    }

    public void releaseOtherLockedPoints(AbstractAmr abstractAmr) {
        trafficStrategy.releaseOtherLockedPoints(abstractAmr);
    }

    /**
     * 查找列表2在列表1中首次出现的下标，未找到返回-1
     */
    private static <T> int indexOf(final List<T> list1, final List<T> list2) {
        //如果列表2长度为0，直接返回0
        if (list2.size() == 0) {
            return 0;
        }
        //列表2长度大于列表1长度，直接返回-1
        if (list1.size() >= list2.size()) {
            //取出列表2的第一个元素作为标记
            final T t2 = list2.get(0);
            // k is the start position being tried. Scanning stops once fewer than list2.size()
            // elements remain from k, so list1.get(i + k) stays in range.
            int k = 0;
            //进入循环
            for (T t1 : list1) {
                //对列表1排除部分位置（列表1的长度减去遍历列表1的下标大于列表2的长度）进行查找
                if (list1.size() - k >= list2.size()) {
                    //相等的前提为列表2的0元素与当前列表1的元素相等，否则不进行操作
                    if (t1.equals(t2)) {
                        // Compares list2 element by element against list1 from position k; for
                        // example, list1 [A,B,C] and list2 [B,C] skip k=0 because A differs from
                        // B, and match at k=1.
                        boolean flag = true;
                        for (int i = 0; i < list2.size(); i++) {
                            if (!list1.get(i + k).equals(list2.get(i))) {
                                flag = false;
                                break;
                            }
                        }
                        //如果分离的子列表与列表2相等，则返回当前的下标
                        if (flag) {
                            return k;
                        }
                    }
                    k++;
                } else {
                    break;
                }
            }
            return -1;
        } else {
            return -1;
        }

    }

    /**
     * Removes leading points whose route position lies below the traffic index, then advances the
     * index by the points that remain. Example: vertices [A,B,C,D,E], result [B,C,D], index 2. The
     * match starts at 1, repeat = min(2-1, 3) = 1, so B is removed, [C,D] is returned and the
     * index becomes 2 + 2 = 4.
     */
    public List<String> lockPoints(Route route, List<String> result, String amrId) {
        if (route != null && result.size() > 0) {
            int index = route.getTrafficIndex();
            logger.info("amr [{}] route index = {} ", amrId, index);
            List<String> vertexList = route.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList());
            videoLogger.info("amr [{}] route is : {}", amrId, vertexList);
            if (result.size() > 0 && vertexList.size() > 0) {
                // The search gives -1 when result is not a contiguous run of the route, and then
                // nothing is trimmed.
                int i = indexOf(vertexList, result);
                if (i != -1) {
                    if (index >= i) {
                        // Capping at result.size() keeps subList in range when the index lies
                        // beyond the matched run; index >= i already keeps repeat non-negative.
                        int repeat = Math.min(index - i, result.size());
                        if (repeat >= 0) {
                            logger.info("result:{},repeat:{},vertex list:{}", result, repeat, vertexList);
                            // Clearing the sublist removes those entries from result itself.
                            result.subList(0, repeat).clear();
                        }

                    }
                }
            }
            // The index stays unchanged when every point was trimmed away.
            if (result.size() > 0) {
                route.setTrafficIndex(index + result.size());
            }
            return result;
        }
        logger.info("traffic warp route is null or result is null!");
        // A null route or an empty result gives a fresh empty list and leaves the traffic index
        // untouched.
        return new ArrayList<>();
    }

}
