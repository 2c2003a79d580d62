/*
 * Decides whether a task chain may go to a given AMR by running a fixed sequence of checks in
 * match, where the first rule that applies settles the answer. The order matters: executing chains
 * pass before any check, and charge chains skip the forced-charge-time, battery, group and type
 * rules. The recharging guard comes first, though, so it blocks even charge chains.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.base.enums.AmrTimeChargeStrategyEnum;
import com.raltafen.rcs.core.base.enums.BatteryLevelEnum;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.charge.AmrTimeChargeConfig;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.model.TaskPo;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class DefaultTaskMatcher implements TaskMatcher {
  private static final Logger logger = LoggerFactory.getLogger(DefaultTaskMatcher.class);

  /**
   * Returns false as soon as one rule rejects the AMR; true only when every rule passes or an
   * early accept fires.
   */
  @Override
  public boolean match(TaskChain taskChain, AbstractAmr amr) {

    //执行中的任务链直接匹配
    if (TaskChainStatusEnum.EXECUTING.getStatus() == taskChain.getTaskChainPo().getStatus()) {
      return true;
    }
    //如果车正在充电线，没充满不能分配任务，无任务充电车，电量小于第三阀值不能分配任务
    if (amr.isRecharging() && (amr.withFullCharge() && amr.getBatteryPercentile() != 100
        || !amr.withFullCharge() && amr.getBatteryLevel().lessThan(BatteryLevelEnum.THIRD_LEVEL))) {
      logger.info("amr [{}} is charging and under 3rd level! can't dispatch!", amr.getId());
      return false;
    }

    // Checked before the low-battery rule, so an AMR under the second level can still receive a
    // charge chain.
    if (isChargeTaskChain(taskChain)) {
      return true;
    }

    if (withInChargeConfigAndJustReceiveCharge(amr)) {
      logger.info("amr [{}} is in force charging time! can't dispatch!", amr.getId());
      return false;
    }
    //低电量不能分配任务
    if (amr.getBatteryLevel().lessThan(BatteryLevelEnum.SECOND_LEVEL)) {
      logger.info("amr [{}} is less than 2rd level! can't dispatch!", amr.getId());
      return false;
    }
    Long groupId = taskChain.getTaskChainPo().getGroupId();

    // A chain with no group id may go to an AMR of any group.
    if (null != groupId && !groupId.equals(amr.getGroupId())) {
      logger
          .info("amr [{}} is different group with task chain [{}]! can't dispatch!", amr.getId(),
              taskChain.getTaskChainPo().getId());
      return false;
    }
    // A null or empty type list means the AMR accepts every chain type; otherwise the chain's type
    // must be in the list.
    if (!CollectionUtils.isEmpty(amr.getTaskChainTypeInfo())) {
      List<Integer> taskChainTypeInfo = amr.getTaskChainTypeInfo();
      boolean contains = amr.getTaskChainTypeInfo().contains(taskChain.getTaskChainPo().getType());
      logger.info(
          "amr [{}} with task type config  [{}], current task chain [{}] with type [{}]!"
              + " can't dispatch!",
          amr.getId(), taskChainTypeInfo, taskChain.getTaskChainPo().getId(),
          taskChain.getTaskChainPo().getType());
      return contains;
    }
    return true;

  }

  /**
   * True if any task in the chain has the CHARGE action, not just the first one.
   */
  private boolean isChargeTaskChain(TaskChain taskChain) {
    List<TaskPo> taskPos = taskChain.getTaskPos();
    for (TaskPo taskPo : taskPos) {
      if (taskPo.getAction().equals(TaskTypeEnum.CHARGE.getStatus())) {
        return true;
      }
    }
    return false;
  }

  private boolean withInChargeConfig(AbstractAmr amr) {
    List<AmrTimeChargeConfig> amrTimeChargeConfigs = AmrTimeChargeConfig.get(amr.getLongId());
    for (AmrTimeChargeConfig amrTimeChargeConfig : amrTimeChargeConfigs) {
      if (amrTimeChargeConfig.withInConfig()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gathers the strategy of every charge-time config active now. Only the lowest strategy code
   * counts, so another active config with a lower code overrides one set to RECEIVE_CHARGE.
   */
  public boolean withInChargeConfigAndJustReceiveCharge(AbstractAmr amr) {
    List<AmrTimeChargeConfig> amrTimeChargeConfigs = AmrTimeChargeConfig.get(amr.getLongId());
    Set<Integer> strategies = new HashSet<>();
    for (AmrTimeChargeConfig amrTimeChargeConfig : amrTimeChargeConfigs) {
      if (amrTimeChargeConfig.withInConfig()) {
        strategies.add(amrTimeChargeConfig.getAmrTimeChargeConfigPo().getStrategy());
      }
    }
    // With no active config there is no forced-charge window, so dispatch is not blocked.
    if (strategies.size() == 0) {
      return false;
    }
    Integer strategy = Collections.min(strategies);
    return strategy.intValue() == AmrTimeChargeStrategyEnum.RECEIVE_CHARGE.getStrategy();
  }
}
