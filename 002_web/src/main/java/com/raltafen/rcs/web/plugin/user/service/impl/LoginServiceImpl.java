/*
 * Handles the login variants. A user is looked up by name and its record is returned. A vehicle
 * passes when its token matches a hash of its ID. A third party passes when its record is
 * effective and accepts the token. Logout ends the current Shiro subject.
 */
package com.raltafen.rcs.web.plugin.user.service.impl;

import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.web.plugin.user.model.ThirdParty;
import com.raltafen.rcs.web.plugin.user.model.User;
import com.raltafen.rcs.web.plugin.user.model.po.UserPo;
import com.raltafen.rcs.web.plugin.user.service.LoginService;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.crypto.hash.SimpleHash;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LoginServiceImpl implements LoginService {

	@Autowired
	FleetManager fleetManager;

	@Override
	public UserPo login(String username, String password) {

		User user = User.findByName(username);

		return user.getUserPo();
	}

	@Override
	public boolean amrLogin(String amrId, String token) {
		// 令牌为车辆ID的 MD5 值
		SimpleHash result = new SimpleHash("MD5", amrId, null, 1);
		// SimpleHash.toString() gives the hex digest, and a null salt with one iteration leaves
		// the plain hash of the ID string. A null token throws here.
		if (!token.equals(result.toString())) {
			return false;
		}
		return true;
	}

	@Override
	public boolean thirdLogin(String name, String token) {
		ThirdParty thirdParty = ThirdParty.selectByName(name);
		// Both conditions must hold, and checked is reached only for effective records.
		if( thirdParty.isEffctive() && thirdParty.checked(name, token)){
			return true;
		}
		return false;
	}

	@Override
	public boolean logout() {
		// Any exception from Shiro's logout becomes false instead of propagating.
		try {
			SecurityUtils.getSubject().logout();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
