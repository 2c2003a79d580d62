/*
 * Edge filter that can bar or cheapen an edge by the path width stored in the edge's extend JSON.
 * The one-argument filterEdge is the RouteFilter default. The two-argument form looks up the
 * vehicle's width through FleetManager and compares it with the edge's path_width entry. It falls
 * back to the default whenever the vehicle, its scale, the entry or a positive width is missing.
 */
package com.raltafen.rcs.core.router;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.model.EdgePo;

import java.util.HashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class PathWidthRouteFilter implements RouteFilter {

    private static final Logger log = LoggerFactory.getLogger(PathWidthRouteFilter.class);
    @Resource
    private FleetManager fleetManager;

    /**
     * 返回正数 可以通行
     * -1 表示不能通行
     */
    @Override
    public double filterEdge(Edge edge) {
        return RouteFilter.super.filterEdge(edge);
    }

    /**
     * @return -1 edgeWidth <= amrWidth (不能通行)
     * 路径宽度有效时 返回 filterEdge(edge) * (1 / edgeWidth)
     * 其余情况 返回 filterEdge(edge)
     */
    public double filterEdge(Edge edge, String amrId) {
        AbstractAmr abstractAmr = fleetManager.getAmr(amrId);
        // Set before the try block so the error log in the catch can read path_width even when
        // parsing failed.
        HashMap<String,String> extendMap = new HashMap<>(16);
        try {
            EdgePo edgePo = edge.getEdgePo();

            if (!StringUtils.hasLength(amrId) || abstractAmr == null || abstractAmr.getScale() == null) {
                return filterEdge(edge);
            }

            Scale scale = abstractAmr.getScale();
            double amrWidth = scale.getWidth();

            String extend = edgePo.getExtend();
            if (StringUtils.hasText(extend)) {

                extendMap = JSON.parseObject(extend, new TypeReference<HashMap<String, String>>() {
                });
                if (extendMap.containsKey("path_width")) {

                    String pathWidth = extendMap.get("path_width");
                    if (pathWidth == null) {
                        return filterEdge(edge);
                    }
                    // A non-numeric value throws NumberFormatException, which is caught below, and
                    // the default is returned.
                    double edgeWidth = Double.parseDouble(pathWidth);
                    if (edgeWidth <= 0) {
                        log.warn("set invalid edgeWidth edge={},edgeWidth={}", edgePo.getId(), edgeWidth);
                        return filterEdge(edge);
                    }
                    // Path too narrow: -1 makes the graph builder drop the edge.
                    if (edgeWidth <= amrWidth) {
                        log.warn("PathWidthRouteFilter edgeWidth <= amrWidth or  edgeWidth < 0  amrId={},amrWidth={} edgeWidth={}", amrId, amrWidth, edgeWidth);
                        return -1;
                    }
                    // The weight shrinks as the path widens: a default of 10 with width 2 gives 5,
                    // and with width 4 gives 2.5.
                    return filterEdge(edge) * (1d / edgeWidth);
                }
            }
        } catch (Exception e) {

            // Any parse or lookup failure is logged with the edge and vehicle scale, then the
            // default result is returned.
            log.error("PathWidthRouteFilter edge={},amrId = {},amr scale={},path_Width={}", JSON.toJSONString(edge), amrId, abstractAmr == null ? "amr数据错误" : JSON.toJSONString(abstractAmr.getScale()), extendMap.get("path_width"));
            log.error("PathWidthRouteFilter exception", e);
        }
        return filterEdge(edge);
    }


}
