/*
 * Handles add, delete, list and paged queries for this configuration under
 * /amrTaskChainTypeConfig. Each handler passes its input straight to AmrTaskChainTypeConfigService
 * and returns that service's BaseResponse unchanged. Validation, persistence and paging all happen
 * in the service, so changing behavior there changes every endpoint here. The controller holds no
 * state of its own apart from the injected service.
 */
package com.raltafen.rcs.web.plugin.amr.controller;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.amr.models.param.AmrTaskChainTypeConfigParam;
import com.raltafen.rcs.web.plugin.amr.models.param.SelectAmrTaskChainTypeConfigParam;
import com.raltafen.rcs.web.plugin.amr.models.vo.AmrTaskChainTypeConfigVo;
import com.raltafen.rcs.web.plugin.amr.service.AmrTaskChainTypeConfigService;

import io.swagger.annotations.Api;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 车辆绑定任务链类型配置控制
 *
 */
@RestController
@RequestMapping("/amrTaskChainTypeConfig")
@Api(tags = "\u8f66\u8f86\u7ed1\u5b9a\u4efb\u52a1\u94fe\u7c7b\u578b\u76f8\u5173\u63a5\u53e3")
public class AmrTaskChainTypeConfigController {

    @Resource
    AmrTaskChainTypeConfigService amrTaskChainTypeConfigService;

    /**
     * 绑定车辆任务链类型
     * @param param
     * @return
     */
    @PostMapping("/add")
    public BaseResponse add(@RequestBody AmrTaskChainTypeConfigParam param){
        // The JSON request body is bound into the param object before the service sees it.
        return amrTaskChainTypeConfigService.add(param);
    }

    /**
     * 解绑车辆任务链类型
     * @param id
     * @return
     */
    @DeleteMapping("/delete/{id}")
    public BaseResponse delete(@PathVariable Long id){
        // The id comes from the URL path, and the route answers only HTTP DELETE.
        return amrTaskChainTypeConfigService.delete(id);
    }

    /**
     * 查询车辆任务链类型
     * @return
     */
    @GetMapping("/list")
    public BaseResponse<List<AmrTaskChainTypeConfigVo>> findAll(){
        // Returns all entries at once, without paging.
        return amrTaskChainTypeConfigService.findAll();
    }

    /**
     * 根据条件分页查询车辆任务链类型
     * @param param
     * @return
     */
    @PostMapping("/pageList")
    public BaseResponse<Page<AmrTaskChainTypeConfigVo>> pageList(@RequestBody SelectAmrTaskChainTypeConfigParam param){
        // Paging and filter values come from the POST body rather than query parameters, unlike
        // the list endpoint, which takes no input.
        return amrTaskChainTypeConfigService.findPageList(param);
    }
}
