/*
 * Represents one piece of a parent task's route and tracks how much of it traffic has released,
 * the AMR has been sent and the AMR has confirmed. Three indexes into the route's vertex list move
 * forward: generateNewSubTaskOrAppend raises noSendIndex, fetch moves sentNoConfirm up to it and
 * returns the batch, and confirmed moves sentConfirmed up to sentNoConfirm and bumps seq. The
 * batch reaching the last vertex records its seq in lastSeq, and finish marks the piece done only
 * for that seq. trafficAble uses preSeq to pass each seq through traffic once.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.define.TaskDefine;
import com.raltafen.rcs.core.task.utils.SplitUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class SplitTask implements Splittable, Attachable, Nestable<Splittable>, Serializable {
    private final static Logger logger = LoggerFactory.getLogger(SplitTask.class);

    private int id;
    private final Splittable parent;
    private final Route route;

    private Route fullRouteAfterSplit;
    private final int action;
    private final String actionParam;
    private Properties attachment;

    /**
     * Count of vertices the AMR has confirmed; the next batch starts here.
     */
    private int sentConfirmed;
    /**
     * Exclusive end index of the vertices sent so far.
     */
    private int sentNoConfirm;
    /**
     * Exclusive end index of the vertices released by traffic; fetch never sends past it.
     */
    private int noSendIndex;
    /**
     * Sequence sent with each batch; it starts at 1 and rises by one per accepted confirmation.
     */
    private int seq = 1;
    // 最后一个切分任务通过保存 lastSeq，在发送的 SubTask 辨识终点切分任务 #
    private String lastSeq = "#";
    // 上一次交通判断通过时的序号，有可发送内容且序号未变化时不能发车
    private int preSeq = 0;

    private boolean finish;
    private boolean splittable = true;

    private boolean tail;

    // 为 true 时下一次交通判断跳过序号检查
    private boolean ignoreTask;

    public SplitTask(Splittable parent, Route route, int action, String actionParam) {
        this.parent = parent;
        this.route = route;
        this.action = action;
        this.actionParam = actionParam;
    }

    public SplitTask(Splittable parent, Route route, int action, String actionParam, Properties attachment) {
        this(parent, route, action, actionParam);
        this.attachment = attachment;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 需要保证id在同一个 parent 下是唯一的
     */
    @Override
    public String getId() {
        // For example, parent id 42 and id 2 give 42-2; RunningTask compares reported task ids
        // with this form.
        return parent.getId() + "-" + id;
    }

    @Override
    public Splittable getParent() {
        return parent;
    }

    @Override
    public int getAction() {
        return action;
    }

    @Override
    public String getActionParam() {
        return actionParam;
    }

    @Override
    public boolean splittable() {
        return splittable;
    }

    @Override
    public Vertex getTarget() {
        return route.getTarget();
    }

    @Override
    public Route getRoute() {
        return route;
    }

    @Override
    public Route getFullRouteAfterSplit() {
        return fullRouteAfterSplit == null ? route : fullRouteAfterSplit;
    }

    @Override
    public void setFullRouteAfterSplit(Route fullRouteAfterSplit) {
        this.fullRouteAfterSplit = fullRouteAfterSplit;
    }

    @Override
    public TaskDefine getTaskDefine() {
        return SplitUtils.searchTaskDefine(this);
    }

    @Override
    public Properties getAttachment() {
        return attachment;
    }

    public boolean isIgnoreTask() {
        return ignoreTask;
    }

    public void setIgnoreTask(boolean ignoreTask) {
        this.ignoreTask = ignoreTask;
    }

    /**
     * Creates the attachment on first put.
     */
    public void setAttachment(String key, Object value) {
        if (attachment == null) {
            attachment = new Properties();
        }
        attachment.put(key, value);
    }

    public void setSplittable(boolean splittable) {
        this.splittable = splittable;
    }

    public int getSentNoConfirm() {
        return sentNoConfirm;
    }

    /**
     * Only moves noSendIndex forward by the number of vertices given; the vertex objects are
     * logged, not stored.
     */
    protected void generateNewSubTaskOrAppend(List<Vertex> availableVertexes) {
        if (CollectionUtils.isEmpty(availableVertexes)) {
            return;
        }
        logger.info("add new available vertex = "
            + availableVertexes.stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
        noSendIndex += availableVertexes.size();
    }

    /**
     * Returns null once every vertex is confirmed, or when nothing is pending or released. Example
     * with 5 vertices: after 3 are released, the first fetch finds nothing pending, widens to
     * [0,3), sets sentNoConfirm to 3 and returns seq 1. Repeated fetches return that batch until
     * confirmed(1) moves sentConfirmed to 3. Releasing 2 more then yields [3,5) as seq 2 with end
     * true.
     */
    public AvailVertexesList fetch() {
        // 通过已确认和已发送未确认的指针获取当前可发送的停靠点
        List<Vertex> allVertexes = this.route.getAllVertexes();
        if (sentConfirmed == allVertexes.size()) {
            return null;
        }
        List<Vertex> vertices = allVertexes.subList(sentConfirmed, sentNoConfirm);
        // 已发送未确认的点不多于1个时，取出直到 noSendIndex 的所有点
        if (vertices.size() <= 1) {
            vertices = allVertexes.subList(sentConfirmed, noSendIndex);
            if (vertices.size() > 0) {
                sentNoConfirm = noSendIndex;
            }
        }
        // 有可发送的点
        if (vertices.size() > 0) {
            List<Edge> allEdges = route.getAllEdges();
            // Prepending the first edge, or null, shifts entries by one, so entry k is the edge
            // entering vertex k and vertex 0 pairs with the first edge. The edge slice can then
            // use the same bounds as the vertex slice.
            allEdges.add(0, allEdges.size() > 0 ? allEdges.get(0) : null);
            List<Edge> edges = allEdges.subList(sentConfirmed, sentNoConfirm);
            return new AvailVertexesList(seq, vertices, edges, sentNoConfirm == allVertexes.size(), sentConfirmed);
        }
        return null;
    }

    protected boolean allAvailVertexesPassed() {
        // Example: noSendIndex 3 with route index 2 means the last released vertex has been
        // reached.
        return noSendIndex == 0 || (noSendIndex - 1 == route.getIndex());
    }

    public void finish(String subTask) {
        // This is an assignment: a report with any other id, including any made while lastSeq
        // still holds its initial value, sets finish back to false.
        finish = subTask.equals(lastSeq);
    }

    public boolean isFinished() {
        return finish;
    }

    protected void confirmed(int subTaskId) {
        // Any id other than the current seq is ignored, so a duplicate or out-of-order
        // confirmation changes nothing.
        if (seq != subTaskId) {
            logger.warn("sub task id illegal!");
            return;
        }
        sentConfirmed = sentNoConfirm;
        seq++;
    }

    /**
     * Returns the length the route reports as passed for this arrival; RunningTask adds it to its
     * total.
     */
    double arrived(String reportedVertex, int index) {
        return this.route.passed(reportedVertex, index);
    }

    public void setTail(boolean tail) {
        this.tail = tail;
    }

    /**
     * Calls fetch, with its side effects. It refuses only when there is something to send,
     * ignoreTask is off and seq has not changed since the last pass. For example, seq 1 with
     * preSeq 0 passes and records 1; a second call before confirmation is refused; after
     * confirmed(1), seq 2 passes. A pass with ignoreTask set clears the flag.
     */
    public boolean trafficAble() {
        AvailVertexesList fetch = fetch();
        if (null != fetch && !isIgnoreTask() && seq == preSeq) {
            return false;
        }
        if (isIgnoreTask()) {
            setIgnoreTask(false);
        }
        preSeq = seq;
        return true;
    }

    /**
     * Non-static so its constructor can write the outer lastSeq when the batch reaches the route's
     * end; the vertex and edge slices are copied into its own lists.
     */
    public class AvailVertexesList {
        private final int startIndex;
        private final String seq;
        private final boolean end;
        private final List<Vertex> vertices;
        private final List<Edge> edges;

        public AvailVertexesList(int seq, List<Vertex> data, List<Edge> edges, boolean end, int startIndex) {
            if (end) {
                lastSeq = String.valueOf(seq);
            }
            this.seq = String.valueOf(seq);
            this.end = end;
            this.vertices = new ArrayList<>(data);
            this.edges = new ArrayList<>(edges);
            this.startIndex = startIndex;
        }

        public List<Vertex> getVertices() {
            return vertices;
        }

        public List<Edge> getEdges() {
            return edges;
        }

        public String getSubTaskId() {
            return seq;
        }

        public String getTaskId() {
            return SplitTask.this.getId();
        }

        public boolean isLastSeg() {
            return end;
        }

        public int getStartIndex() {
            return startIndex;
        }

        /**
         * Code of the batch's last vertex with every '-' replaced by '/'.
         */
        public String getTarget() {
            return vertices.get(vertices.size() - 1).getVertexPo().getCode().replace("-", "/");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SplitTask splitTask = (SplitTask)o;
        return id == splitTask.id && action == splitTask.action && sentConfirmed == splitTask.sentConfirmed
            && sentNoConfirm == splitTask.sentNoConfirm && noSendIndex == splitTask.noSendIndex && seq == splitTask.seq
            && splittable == splitTask.splittable && Objects.equals(parent, splitTask.parent)
            && Objects.equals(route, splitTask.route) && Objects.equals(actionParam, splitTask.actionParam)
            && Objects.equals(attachment, splitTask.attachment) && Objects.equals(lastSeq, splitTask.lastSeq);
    }

    @Override
    public int hashCode() {
        // Progress counters and lastSeq take part in equality but not here, so equal objects still
        // share a hash, and the hash stays fixed while the piece is sent and confirmed.
        return Math.abs(
            Objects.hash(id, parent, route, action, actionParam, attachment, splittable));
    }

    @Override
    public String toString() {
        return "SplitTask{" + "id=" + id + ", parent=" + parent + ", route=" + route + ", action=" + action
            + ", actionParam='" + actionParam + '\'' + ", attachment=" + attachment + ", sentConfirmed="
            + sentConfirmed + ", sentNoConfirm=" + sentNoConfirm + ", noSendIndex=" + noSendIndex + ", seq=" + seq
            + ", lastSeq='" + lastSeq + '\'' + ", finish=" + finish + ", splittable=" + splittable + ", tail=" + tail
            + '}';
    }
}
