/*
 * Serves every charge pile model from ChargePileModel.getAll() over GET, wrapped in a successful
 * BaseResponse, with cross-origin requests allowed.
 */
package com.raltafen.rcs.web.plugin.chargepile.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.charge.ChargePileModel;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/chargePile/model")
@CrossOrigin
public class ChargePileModelController {

    @GetMapping(value = "/findAll")
    public BaseResponse chargePileModel() {
        return BaseResponse.buildSuccessfulResponse(ChargePileModel.getAll());
    }
}
