/*
 * Requests the external equipment bound to each check point, and lets the rule chain continue only
 * if every request succeeds. passRule caches the shared CurTrafficInfo for doRule and passes only
 * while doNextRule is still true.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 申请外部设备的使用权
 */
public class CrossEquipmentRule extends AbstractTrafficRule {

	private Logger log = LoggerFactory.getLogger(getClass());
	private CurTrafficInfo curTrafficInfo;

	{
		setPriority(35);
	}

	@Override
	public boolean passRule(CurTrafficInfo curTrafficInfo) {
		this.curTrafficInfo = curTrafficInfo;
		return curTrafficInfo.isDoNextRule();
	}

	@Override
	public void doRule() {
		curTrafficInfo.setDoNextRule(applyExternalEquipment(curTrafficInfo));
	}

	/**
	 * @description: 申请使用外部设备资源
	 * @param: [curTrafficInfo]
	 * @return: boolean
	 */
	private boolean applyExternalEquipment(CurTrafficInfo curTrafficInfo) {
		// The robot id must parse as a Long; this parse sits outside the try block, so a
		// non-numeric id throws NumberFormatException out of doRule.
		Long amrId = Long.parseLong(curTrafficInfo.getTrafficAmr().getRobotId());
		for (Vertex vertex : curTrafficInfo.getCheckPoints()) {

			log.info("amr [{}] lock point :{} ,enter apply equipment. vertex is fake:{}", amrId, vertex.getVertexPo().getCode(), vertex.isFake());
			// Fake points are skipped, as are real points with no equipment bound to their vertex
			// id.
			if (vertex.isFake()) {
				continue;
			}
			Long vertexId = vertex.getVertexPo().getId();
			try {
				EquipmentPo equipmentByVertexId = equipmentContainer.getEquipmentByVertexId(vertexId);
				log.info("amr[{}] lock point {} point id:{} find equipment :{}", amrId, vertex.getVertexPo().getCode(),vertexId, equipmentByVertexId);
				if (equipmentByVertexId == null) {
					continue;
				}
				// The first refused request or any exception stops the scan and returns false, so
				// later points are never applied for.
				if (equipmentTrafficManager.applyEquipment(amrId, equipmentByVertexId)) {
					log.info("amr[{}] apply equipment success", amrId);
				} else {
					log.info("amr[{}] apply equipment fail", amrId);
					return false;
				}
			} catch (Exception e) {
				log.info("amr[{}] apply equipment exception:{}", amrId, e.toString());
				return false;
			}
		}
		return true;
	}

}
