/*
 * Exposes one POST endpoint under /screen that takes a JSON BaseScreenKey body and passes it
 * unchanged to UniversalHandleService, returning whatever response that service builds.
 */
package com.raltafen.rcs.web.plugin.screen.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.screen.model.BaseScreenKey;
import com.raltafen.rcs.web.plugin.screen.util.UniversalHandleService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/screen")
@Api(value="ScreenController|屏幕模块")
public class ScreenController {

    @Autowired
    UniversalHandleService universalHandleService;

    @PostMapping(value = "/recover")
    @ApiOperation(value="空物料回收确认")
    public BaseResponse recover(@RequestBody BaseScreenKey baseScreenKey){

        // Searches every OptHandle bean for one whose getType equals the key's keyType. With no
        // match, the AMR's running task is skipped and a success reply is still returned.
        return universalHandleService.action(baseScreenKey);
    }
}
