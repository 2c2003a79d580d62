/*
 * REST endpoints under /globalconfig let clients reload, add, edit and list global configuration
 * entries, and every call is handed to the injected GlobalConfigManager. The refresh endpoint
 * makes the manager reload values from the database into memory, and adding an entry stamps its
 * creation time on the server first. Cross-origin requests are allowed on all of these endpoints.
 */
package com.raltafen.rcs.web.plugin.globalconfig.controller;

import com.github.pagehelper.PageInfo;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.config.biz.GlobalConfigManager;
import com.raltafen.rcs.core.config.model.GlobalConfigPo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/globalconfig")
@CrossOrigin
@Api("GlobalConfigController全局配置")
public class GlobalConfigController {

    @Resource
    private GlobalConfigManager globalConfigManager;


    /**
     * 内存中强制同步数据库中的最新数据
     *
     * @return
     */
    @GetMapping("/refresh")
    @ApiOperation("全局配置刷新")
    public BaseResponse<String> findAmrRestConfig() {
        // The manager re-reads the configuration rows from the database, so edits made directly in
        // the database only take effect in memory after this call.
        globalConfigManager.autoWireConfigFormSql();
        return BaseResponse.buildSuccessfulResponse("刷新成功");
    }


    /**
     * 新增
     *
     * @param globalConfigPo
     * @return
     */
    @PostMapping("/add")
    @ApiOperation("全局配置新增")
    public BaseResponse<String> addAmrRestConfig(@RequestBody GlobalConfigPo globalConfigPo) {
        // The creation time is always set here from the server clock, so any createTime the client
        // sent is overwritten.
        globalConfigPo.setCreateTime(new Date());
        return globalConfigManager.addConfigValue(globalConfigPo);
    }

    /**
     * 编辑
     *
     * @param globalConfigPo
     * @return
     */
    @PutMapping("/update")
    @ApiOperation("全局配置更新")
    public BaseResponse<String> updateAmrRestConfig(@RequestBody GlobalConfigPo globalConfigPo) {
        // The body is passed through unchanged, and the manager's response, success or failure,
        // goes back to the caller as it is.
        return globalConfigManager.updateConfigValue(globalConfigPo);
    }


    /**
     * 全部数据
     *
     * @return
     */
    @GetMapping("/all")
    @ApiOperation("全局配置查询")
    public BaseResponse selectAmrRestConfig() {
        List<GlobalConfigPo> globalConfigPos = globalConfigManager.selectAll();
        // A PageInfo built from a plain list describes one page that holds every row, so clients
        // get the full set in the usual paged shape.
        PageInfo pageInfo = new PageInfo(globalConfigPos);
        return BaseResponse.buildSuccessfulResponse(pageInfo);
    }


}
