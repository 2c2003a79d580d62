/*
 * Chains the splitters in a fixed order by nesting them in the constructor, from
 * TurnModeTaskSplitter on the outside to NoOpTaskSplitter at the innermost level. Its own doSplit
 * does no splitting: it returns the input alone in a one-element list, so all the work falls to
 * the nested splitters. Each constructor call builds its own new set of splitter instances.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.task.Splittable;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的任务分割器（链）
 * 按固定顺序依次调用各个拆分器
 *
 */
public class DefaultFullTaskSplitter extends NestedTaskSplitter {

    public DefaultFullTaskSplitter() {
        super(new TurnModeTaskSplitter(    // 拆分转向模式
                new NavigationTaskSplitter(    // 拆分导航模式
                        new RotateTaskSplitter(    // 拆分旋转点
                                new DirectDockingSplitter(    // 拆分直接对接task
                                        new DockingTaskSplitter(    // 拆分对接task
                                                new OutboundTaskSplitter(    // 拆分target/actualTarget出边
                                                        new SwitchMapSplitter(    // 拆分跳页task
                                                                new RollerSplitter(    // 拆分滚轮机
                                                                    new CloseRelaySplitter(          // 拆分关闭继电器task
                                                                            new InitTaskSplitter(    // 初始化task
                                                                                    new NoOpTaskSplitter()        // 拆到底
                                                                            )
                                                                    )
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
                )
        ));
    }

    @Override
    protected List<Splittable> doSplit(Splittable splittable) throws TaskSplitException {
        // Passes the input through unchanged as a one-element list.
        List<Splittable> ret = new ArrayList<>();
        ret.add(splittable);
        return ret;
    }
}
