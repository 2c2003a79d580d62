/*
 * Resolves which `RealControl` drives a piece of equipment. At startup, every `RealControl` bean
 * is indexed by its control code. A lookup reads the equipment's type from `EquipmentContainer`
 * and uses the type's manager string as the key. `afterPropertiesSet` must have filled the map
 * before `findRealControl` returns anything.
 */
package com.raltafen.rcs.web.plugin.equipment.manager;

import com.raltafen.rcs.core.equipment.EquipmentContainer;
import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.core.equipment.model.EquipmentTypePo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * 外部设备真实管理找寻
 *
 */
@Component
public class EquipmentManagerFinder implements InitializingBean {
    @Resource
    List<RealControl> realControls;
    /**
     * Filled once in `afterPropertiesSet` and only read afterwards. If two beans share a code, the
     * later one in `realControls` replaces the earlier.
     */
    private Map<String, RealControl> realControlMap = new HashMap<>();

    @Resource
    EquipmentContainer equipmentContainer;

    @Override
    public void afterPropertiesSet() throws Exception {
        realControls.forEach(realControl -> {
            String controlCode = realControl.getControlCode();
            // Controls with a null or empty code are left out, so they can never be found.
            if (!StringUtils.isEmpty(controlCode)) {
                realControlMap.put(controlCode, realControl);
            }
        });
    }

    public RealControl findRealControl(EquipmentPo equipmentPo) {
        EquipmentTypePo type = equipmentContainer.getEquipmentTypeById(equipmentPo.getTypeId());
        if (type == null) {
            return null;
        }
        // Returns `null` either when the type is unknown or when its manager string matches no
        // registered code.
        RealControl realControl = realControlMap.get(type.getManager());
        return realControl;
    }


}
