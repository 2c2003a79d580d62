/*
 * Derives how a split task is carried out. Whether it docks comes from its action code. Exact
 * stopping is turned off only when the running task at the root of its nesting chain holds a
 * ReassignTask. The isLoadTask check covers only the two load action codes.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.task.define.TaskDefine;

public class SplitUtils {

	public static TaskDefine searchTaskDefine(Splittable splittable) {
		// The action is read once, so the returned definition keeps this value for its whole life.
		int action = splittable.getAction();

		return new TaskDefine() {
			public boolean isDockingTask() {
				return isDockTask(action);
			}

			public boolean shouldRotate() {
				return false;
			}

			public boolean isExact() {
				// getAncestor gives null for a splittable that is neither nested nor running, so
				// such tasks fall through and count as exact.
				Splittable ancestor = getAncestor(splittable);
				// 重新分配的子任务不需要精准停靠
				if (ancestor instanceof RunningTask) {
					Task task = ((RunningTask) ancestor).getTask();
					if (task instanceof ReassignTask) {
						return false;
					}
				}
				return true;
			}
		};
	}

	/**
	 * Follows parent links of Nestable items until it reaches a RunningTask. It returns null for
	 * null input, or when the chain ends at something that is neither.
	 */
	protected static Splittable getAncestor(Splittable splittable) {
		if (splittable == null) {
			return null;
		}

		Splittable ancestor = null;
		if (splittable instanceof Nestable) {
			Nestable nestable = (Nestable) splittable;
			Splittable parent = (Splittable) nestable.getParent();
			ancestor = getAncestor(parent);
		} else if (splittable instanceof RunningTask) {
			ancestor = splittable;
		}
		return ancestor;
	}

	public static boolean isDockTask(int action) {
		return action == TaskTypeEnum.CHARGE.getStatus() ||

				action == TaskTypeEnum.DOCK.getStatus() ||

				action == TaskTypeEnum.LOAD.getStatus() ||

				action == TaskTypeEnum.UNLOAD.getStatus()

				|| action == TaskTypeEnum.HIGH_LOAD.getStatus()

				|| action == TaskTypeEnum.HIGH_UNLOAD.getStatus();
	}

	public static boolean isLoadTask(int action) {
		return action == TaskTypeEnum.LOAD.getStatus()
				|| action == TaskTypeEnum.HIGH_LOAD.getStatus();
	}
}
