/*
 * Wraps the given task unchanged as the parent of one SplitTask with the same route, action and
 * parameters; it does not delegate to any nested splitter.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Splittable;

import java.util.ArrayList;
import java.util.List;

/**
 * 无操作拆分类<br/>
 * 原样包装任务，不做拆分
 */
public class NoOpTaskSplitter implements TaskSplitter {

    @Override
    public List<Splittable> split(Splittable splittable) throws TaskSplitException{
        List<Splittable> ret = new ArrayList<>();

        ret.add(new SplitTask(splittable, splittable.getRoute(),
                splittable.getAction(), splittable.getActionParam()));

        return ret;
    }
}
