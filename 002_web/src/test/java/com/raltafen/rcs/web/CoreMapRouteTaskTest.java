/*
 * Works on the core beans directly rather than over HTTP, except for creating the site and the
 * area: map parsing and storage through TopologyMap, a route from the RouteCalculator bean, and
 * task chain storage through TaskService and TaskManager.
 */
package com.raltafen.rcs.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.exceptions.TransactionCASUpdateFailedException;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.router.RouteCalculator;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.TaskManager;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.service.TaskService;
import com.raltafen.rcs.web.Fixtures.Site;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The core's map import, route calculation and task chain storage over the sample map and MariaDB.
 */
class CoreMapRouteTaskTest extends RcsTestBase {

    @Test
    void sampleMapIsParsedSavedAndKeepsItsVertexIdsOnReimport() throws Exception {
        // TopologyMap.parseFrom reads a file, so the sample zip bytes are first written to a
        // temporary one.
        File zip = File.createTempFile("import", ".zip");
        Files.write(zip.toPath(), Fixtures.sampleZip());
        // Parsed with map id -1; the second parse below passes the stored id instead.
        TopologyMap map = TopologyMap.parseFrom(zip, -1L);
        VertexPo cp1 = map.getVertex("CP1").getVertexPo();
        // List.equals compares boxed values, so each literal must match its getter's type: doubles
        // for the coordinates and theta, an int for the type.
        assertEquals(List.of(-2.0, 0.0, 3.1416, 2), List.of(cp1.getX(), cp1.getY(), cp1.getTheta(), cp1.getType()));
        assertNull(cp1.getDockingX());
        assertEquals(1, map.getEdge("CP1", "LM1").getEdgePo().getNavigationMode());
        assertEquals(2.5, map.getEdge("LM3", "DOOR1").getEdgePo().getDistance());
        assertEquals(List.of(-3.0, 13.0, 0.05), List.of(map.getMapPo().getOriginX(), map.getMapPo().getWeight(), map.getMapPo().getResolution()));
        map.getMapPo().setEnable(1);
        map.saveOrUpdate();
        TopologyMap stored = TopologyMap.get(map.getMapPo().getId());
        // 14 vertices and 34 edges must be read back from the database after the save.
        assertEquals(List.of(14, 34), List.of(stored.getVertexes().size(), stored.getEdges().size()));
        TopologyMap again = TopologyMap.parseFrom(zip, map.getMapPo().getId());
        // Parsing again against the stored id has to give CP1 its stored id back rather than a new
        // one.
        assertEquals(stored.getVertex("CP1").getVertexPo().getId(), again.getVertex("CP1").getVertexPo().getId());
        zip.delete();
    }

    @Test
    void routeOverTheStoredMapGoesThroughTheCrossing() throws Exception {
        Site site = Fixtures.site(admin(), "route-");
        // as the traffic planner asks it: from a vertex, for an AMR (here one that is not online)
        Route route = context.getBean(RouteCalculator.class).route("0", site.areaId(), site.mapId(), "LM8", site.mapId(), "LM4", 0, true);
        assertEquals(List.of("LM8", "LM9", "LM4"),
                route.getAllVertexes().stream().map(v -> v.getVertexPo().getCode()).collect(Collectors.toList()));
    }

    @Test
    void taskChainIsStoredReadBackAndRefusesAStaleUpdate() throws Exception {
        // A fresh area and a unique AMR id keep other chains out of what chooseTaskForAmr can
        // choose.
        long areaId = Fixtures.createArea(admin(), "chain-" + Fixtures.uniqueId());
        long amrId = Fixtures.uniqueId();
        TaskChainPo chainPo = new TaskChainPo();
        chainPo.setName("chain" + amrId);
        chainPo.setStatus(TaskChainStatusEnum.NO_EXECUTE.getStatus());
        chainPo.setPriority(1);
        chainPo.setAreaId(areaId);
        chainPo.setAmrId(amrId);
        TaskService taskService = context.getBean(TaskService.class);
        // The tasks are given out of order, sequence 2.0 before 1.0; the read below expects LM2
        // and then ST1, ordered by sequence.
        taskService.insertOrUpdateTaskChain(new TaskChain(chainPo, new ArrayList<>(List.of(task(2.0, "ST1"), task(1.0, "LM2")))));

        TaskChain read = context.getBean(TaskManager.class).chooseTaskForAmr(String.valueOf(amrId), areaId).orElseThrow();
        assertEquals(chainPo.getId(), read.getTaskChainPo().getId());
        assertEquals(List.of("LM2", "ST1"), read.getTaskPos().stream().map(TaskPo::getEndPointCode).collect(Collectors.toList()));
        // Reads a second copy of the same chain before the first copy is stored again.
        TaskChain stale = TaskChain.get(chainPo.getId()).orElseThrow();
        taskService.insertOrUpdateTaskChain(read);
        // Once read has been written back, storing the older copy must throw instead of
        // overwriting it.
        assertThrows(TransactionCASUpdateFailedException.class, () -> taskService.insertOrUpdateTaskChain(stale));
    }

    /**
     * Builds a task with action 0 and status 0; only the sequence and the target vary between
     * tasks.
     */
    private static TaskPo task(double sequence, String target) {
        TaskPo taskPo = new TaskPo();
        taskPo.setSequence(sequence);
        taskPo.setAction(0);
        taskPo.setStatus(0);
        taskPo.setEndPointCode(target);
        return taskPo;
    }
}
