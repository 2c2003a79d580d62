/*
 * Tracks a vehicle's planned path as parallel arrays of vertexes and edges, where edges[i] is the
 * edge arriving at vertexes[i] and slot 0 holds a shared zero-length edge. The build factories
 * create routes, and passed moves the progress index idx and the passed length forward while
 * handing elapsed time to each edge crossed. changeRoute, subRoute and the add methods rebuild the
 * arrays. passed only accepts indexes below trafficIndex, so that limit must be set before any
 * progress is recorded.
 */
package com.raltafen.rcs.core.router;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.EdgePo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 路由信息
 *
 */
public class Route {
    /**
     * Index of the last vertex the vehicle has passed; it starts at 0 and is only raised by
     * passed.
     */
    protected int idx;
    protected Vertex[] vertexes;
    protected Edge[] edges;
    protected double totalLength;
    protected double passedLength;
    protected long refTaskId;
    protected Vertex actualStart;
    protected Vertex actualTarget;
    /**
     * Shared by every route as edges[0]; its distance is 0, so sums over edges are unaffected, and
     * recordRoadConditions starts at idx + 1, so it is never recorded on.
     */
    private static final Edge DUMMY_EDGE;

    /**
     * Exclusive upper bound for the indexes that passed accepts; it defaults to 0, so passed
     * ignores every call until it is set.
     */
    protected int trafficIndex;

    static {
        EdgePo edgePo = new EdgePo();
        edgePo.setDistance(0.0);
        DUMMY_EDGE = new Edge();
        DUMMY_EDGE.setEdgePo(edgePo);
    }

    /**
     * Time of the previous accepted pass, first taken when the route object is created; the gap to
     * the next pass is split over the edges crossed.
     */
    private long lastPassedTime = System.currentTimeMillis();

    /**
     * Expects one fewer edge than vertexes, with edges[k] joining vertexes[k] and vertexes[k+1];
     * after the dummy is put in front, each edge sits at the index of the vertex it reaches. The
     * vertex array is stored as given.
     */
    public static Route build(Vertex[] vertexes, Edge[] edges) {
        Route route = new Route();
        route.vertexes = vertexes;
        route.edges = new Edge[edges.length + 1];
        route.edges[0] = DUMMY_EDGE;
        System.arraycopy(edges, 0, route.edges, 1, route.edges.length - 1);
        route.idx = 0;
        route.totalLength = Arrays.stream(edges).mapToDouble(edge -> edge.getEdgePo().getDistance()).sum();
        route.passedLength = 0;
        return route;
    }

    /**
     * 创建一个起始点和终点都相同的空路由
     */
    public static Route build(Vertex vertex) {
        // A single vertex with only the dummy edge, so isDone is already true and totalLength is
        // 0.
        Route route = new Route();
        route.vertexes = new Vertex[]{vertex};
        route.edges = new Edge[1];
        route.edges[0] = DUMMY_EDGE;
        route.idx = 0;
        route.totalLength = 0;
        route.passedLength = 0;
        route.actualStart = vertex;
        return route;
    }

    Route() {
    }

    public double getSimpleProcessRate() {
        // Counts vertexes rather than distance; since idx stops at length - 1 the value stays
        // below 1, e.g. 4 of 5 vertexes gives 0.8.
        return ((double) idx) / vertexes.length;
    }


    public double getProcessRate() {
        // For a route built from one vertex both lengths are 0, so the double division gives NaN.
        return passedLength / totalLength;
    }

    /**
     * 车辆已经经过 vertex 的第 idx 个点，返回本次经过累计的里程数
     */
    public double passed(String vertex, int index) {
        double deltaLength = 0;
        // The index must lie in [0, trafficIndex) and name the given vertex code; otherwise
        // nothing changes and 0 is returned. The loop sums the edges arriving at idx+1..index,
        // e.g. idx 2 and index 5 add edges[3], edges[4] and edges[5], while an index at or below
        // idx sums nothing.
        if (index > -1 && index < trafficIndex && vertexes[index].getVertexPo().getCode().equals(vertex)) {
            for (int i = idx + 1; i <= index; ++i) {
                deltaLength += edges[i].getEdgePo().getDistance();
            }
            if (index > idx) {
                //仅在 index变大时 才修改经过的里程
                long now = System.currentTimeMillis();
                recordRoadConditions(idx + 1, index, now - lastPassedTime);
                lastPassedTime = now;
                idx = index;
                passedLength += deltaLength;
            }
        }
        return deltaLength;
    }

    protected void recordRoadConditions(int startIdx, int endIdx, long duration) {
        for (int i = startIdx; i <= endIdx; ++i) {
            // Integer division spreads the time evenly, e.g. 1000 ms over 3 edges records 333 ms
            // on each.
            edges[i].record(duration / (endIdx - startIdx + 1));
        }
    }

    /**
     * 改变路由
     *
     * @param idx      开始改变的路段索引。将idx点以前的作为路由的起始点 将idx点以后的点用参数route的点代替
     * @param route    修改的新路径
     * @return 是否成功
     */
    public synchronized boolean changeRoute(int idx, Route route) {
        // Only a point ahead of the current position can be replaced.
        if (this.idx >= idx) {
            return false;
        }
        // Vertexes before idx are kept and the new route's vertexes fill from idx on, so its first
        // vertex takes slot idx; e.g. A,B,C,D with idx 2 and route X,Y gives A,B,X,Y.
        Vertex[] tempVertexes = new Vertex[idx + route.vertexes.length];
        System.arraycopy(this.vertexes, 0, tempVertexes, 0, idx);
        System.arraycopy(route.vertexes, 0, tempVertexes, idx, route.vertexes.length);
        this.vertexes = tempVertexes;
        Edge[] tempEdges = new Edge[tempVertexes.length];
        // Keeps edges up to and including edges[idx], the edge arriving at slot idx, then appends
        // the new route's edges without its dummy; passedLength and this.idx stay as they were.
        System.arraycopy(this.edges, 0, tempEdges, 0, idx + 1);
        System.arraycopy(route.edges, 1, tempEdges, idx + 1, route.edges.length - 1);
        this.edges = tempEdges;
        totalLength = calculateLength(0, this.edges.length);
        return true;
    }

    /**
     * Sums the edges in [startIdx, endIdx); including index 0 adds nothing because of the dummy.
     */
    public double calculateLength(int startIdx, int endIdx) {
        double ret = 0;
        for (int i = startIdx; i < endIdx; ++i) {
            ret += edges[i].getEdgePo().getDistance();
        }
        return ret;
    }

    public long getRefTaskId() {
        return refTaskId;
    }

    public void setRefTaskId(long refTaskId) {
        this.refTaskId = refTaskId;
    }

    public List<Vertex> getAllVertexes() {
        return Arrays.asList(this.vertexes);
    }

    public Vertex getNextVertex() {
        return idx + 1 < this.vertexes.length ? vertexes[idx + 1] : null;
    }

    public int getIndex() {
        return idx;
    }

    public List<Vertex> getUnfinishedVertexes() {
        // View starting at the current vertex idx, so the vertex just passed is included.
        return Arrays.asList(this.vertexes).subList(idx, this.vertexes.length);
    }

    public List<Edge> getAllEdges() {
        // A new list with the dummy dropped, so element k is the edge joining vertexes k and k+1.
        return Lists.newArrayList(edges).subList(1, edges.length);
    }

    public List<Edge> getUnfinishedEdges() {
        // Edges after idx, i.e. those arriving at vertexes not yet passed, as a view over the
        // current array.
        return Arrays.asList(this.edges).subList(idx + 1, edges.length);
    }

    public Edge getNextEdge() {
        return idx + 1 < this.edges.length ? edges[idx + 1] : null;
    }

    public Vertex getTarget() {
        return vertexes[vertexes.length - 1];
    }

    public Vertex getSource() {
        return vertexes[0];
    }

    public void setActualStart(Vertex start) {
        this.actualStart = start;
    }

    public Vertex getActualStart() {
        return actualStart;
    }

    public Vertex getActualTarget() {
        return actualTarget;
    }

    public void setActualTarget(Vertex actualTarget) {
        this.actualTarget = actualTarget;
    }

    public boolean isDone() {
        return idx == vertexes.length - 1;
    }

    public Route subRoute(int startIdx, int endIdx) {
        // endIdx is exclusive; the edge array gets endIdx - startIdx - 1 slots, so endIdx must
        // exceed startIdx.
        if(startIdx < 0 || endIdx > vertexes.length || endIdx < startIdx) {
            throw new ArrayIndexOutOfBoundsException();
        }
        Vertex[] vertexes = new Vertex[endIdx - startIdx];
        Edge[] edges = new Edge[endIdx - startIdx - 1];
        int i = 0;
        int j = 0;
        int k = 0;
        while (i < this.vertexes.length && i < endIdx) {
            if(i >= startIdx) {
                vertexes[j] = this.vertexes[i];
                // Each vertex after the first one copied also brings edges[i], the edge arriving
                // at it; e.g. subRoute(1, 4) over A..E yields B,C,D with edges[2] and edges[3],
                // and build puts a new dummy in front. The new route starts at idx 0 with
                // trafficIndex 0.
                if(++j > 1 && k < edges.length) {
                    edges[k] = this.edges[i];
                    k++;
                }
            }
            i++;
        }
        return Route.build(vertexes, edges);
    }

    public Route subRoute(int startIdx) {
        return subRoute(startIdx, this.vertexes.length);
    }

    public void addLast(Vertex vertex, Edge edge) {
        List<Vertex> vertexList = new ArrayList<>(Arrays.asList(vertexes));
        vertexList.add(vertex);
        vertexes = vertexList.toArray(new Vertex[0]);
        List<Edge> edgeList = new ArrayList<>(Arrays.asList(edges));
        edgeList.add(edge);
        edges = edgeList.toArray(new Edge[0]);
        // Recomputes the total and resets passedLength to 0 while idx is left unchanged.
        totalLength = Arrays.stream(edges).mapToDouble(ed -> ed.getEdgePo().getDistance()).sum();
        passedLength = 0;
    }

    public void add(int index, Vertex vertex, Edge edge) {
        List<Vertex> vertexList = new ArrayList<>(Arrays.asList(vertexes));
        vertexList.add(index, vertex);
        vertexes = vertexList.toArray(new Vertex[0]);
        List<Edge> edgeList = new ArrayList<>(Arrays.asList(edges));
        // The vertex and the edge go to the same index, so the new edge becomes the one arriving
        // at the inserted vertex; index 0 would push the dummy out of the front slot.
        edgeList.add(index, edge);
        edges = edgeList.toArray(new Edge[0]);
        totalLength = Arrays.stream(edges).mapToDouble(ed -> ed.getEdgePo().getDistance()).sum();
        passedLength = 0;
    }

    public int getTrafficIndex() {
        return trafficIndex;
    }

    public void setTrafficIndex(int trafficIndex) {
        this.trafficIndex = trafficIndex;
    }

    public void addFirst(Vertex vertex, Edge edge) {
        List<Vertex> vertexList = new ArrayList<>(Arrays.asList(vertexes));
        vertexList.add(0, vertex);
        vertexes = vertexList.toArray(new Vertex[0]);
        List<Edge> edgeList = new ArrayList<>(Arrays.asList(edges));
        // Inserted after the dummy at slot 1, where it becomes the edge arriving at the old first
        // vertex, now at index 1.
        edgeList.add(1, edge);
        edges = edgeList.toArray(new Edge[0]);
        totalLength = Arrays.stream(edges).mapToDouble(ed -> ed.getEdgePo().getDistance()).sum();
        passedLength = 0;
    }

    public double getTotalLength() {
        return totalLength;
    }

    public int size() {
        return vertexes.length;
    }

    public void replaceEdge(Edge edge, int idx) {
        // idx counts in the dummy-prefixed array, so 1 is the first real edge; totalLength is not
        // recomputed.
        edges[idx] = edge;
    }
}
