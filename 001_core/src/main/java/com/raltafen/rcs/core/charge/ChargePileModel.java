/*
 * Loads every charge pile model row: getAll builds a throwaway ChargePileModel only to reach its
 * @DomainInject mapper, and passes that mapper a FilterExample with no criteria added.
 */
package com.raltafen.rcs.core.charge;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.charge.mapper.ChargePileModelMapper;
import com.raltafen.rcs.core.charge.model.ChargePileModelPo;

import java.util.List;

/**
 * 充电桩型号领域模型
 *
 */
public class ChargePileModel extends AutoInjectDomain {

	@DomainInject
	private ChargePileModelMapper mapper;
	
	public static List<ChargePileModelPo> getAll() {
		ChargePileModel chargePileModel =new ChargePileModel();
		FilterExample filterExample =new FilterExample();
		// The result is returned exactly as the mapper produced it.
		List<ChargePileModelPo> modelPoList = chargePileModel.mapper.selectByExample(filterExample);
		return modelPoList;
	}
}
