/*
 * Task that sends an AMR to a rest vertex and is built in memory from that vertex. The constructor
 * generates its TaskPo and adoptedByAmr records the AMR. finish, cancel and error only log and
 * return true, and saveOrUpdate persists nothing.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.task.model.TaskPo;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestTask extends Task {
    public static final Logger logger = LoggerFactory.getLogger(RestTask.class);
    /**
     * Set by adoptedByAmr. The finish, cancel and error log lines read its id, so adoption must
     * happen first.
     */
    private AbstractAmr amr;

    private Vertex rest;

    public RestTask(Vertex rest) {
        // rest must be assigned before generateTaskPo runs, because that method reads the vertex
        // for the map id and end point code.
        this.rest = rest;
        this.setTaskPo(generateTaskPo());
    }

    private TaskPo generateTaskPo() {
        TaskPo taskPo = new TaskPo();
        // Fixed id 0 and sequence 0.0, status NO_EXECUTE and action MOVE. The create time is the
        // moment of construction, and map id and end point code come from the rest vertex.
        taskPo.setId(0L);
        taskPo.setSequence(0.0);
        taskPo.setStatus(TaskStatusEnum.NO_EXECUTE.getStatus());
        taskPo.setAction(TaskTypeEnum.MOVE.getStatus());
        taskPo.setMapId(this.rest.getVertexPo().getMapId());
        taskPo.setCreateTime(new Date());
        taskPo.setEndPointCode(rest.getVertexPo().getCode());
        return taskPo;
    }

    @Override
    public boolean adoptedByAmr(AbstractAmr amr) {
        this.amr = amr;
        logger.info("rest task [" + this + "] adopted by amr [" + amr.getId() + "]");
        return true;
    }

    @Override
    public boolean finish() {
        logger.info("rest task[" + this + "] finish with amr [" + amr.getId() + "]");
        return true;
    }

    @Override
    public void saveOrUpdate() {
        // do nothing
    }

    @Override
    public boolean cancel() {
        logger.info("rest task[" + this + "] cancel with amr [" + amr.getId() + "]");
        return true;
    }

    @Override
    public boolean error() {
        logger.info("rest task[" + this + "] error with amr [" + amr.getId() + "]");
        return true;
    }

    @Override
    public TaskPo getTaskPo() {
        return super.getTaskPo();
    }


    @Override
    public String toString() {
        TaskPo taskPo = this.getTaskPo();
        if (taskPo != null) {

            // Prints the rest vertex object itself rather than the TaskPo's end point code.
            return "end = " + rest;
        } else {
            return "empty task";
        }
    }
}
