/*
 * Offers add, update, delete and list endpoints for special vertices under /specialVertex. Add and
 * update wrap the request body in a SpecialVertex and let that object save or update itself,
 * returning its BaseResponse unchanged. Delete calls a static method with the path id, and list
 * uses a fresh instance for the query.
 */
package com.raltafen.rcs.web.plugin.map.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.graph.SpecialVertex;
import com.raltafen.rcs.core.graph.model.SpecialVertexPo;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/specialVertex")
public class SpecialVertexController {

    /**
     * 添加点位
     */
    @PostMapping("/add")
    public BaseResponse add(@RequestBody SpecialVertexPo specialVertexPo) {
        // add and update differ only in calling save rather than update on the wrapped object.
        SpecialVertex specialVertex = new SpecialVertex(specialVertexPo);
        return specialVertex.save();
    }

    /**
     * 更新点位
     */
    @PutMapping("/update")
    public BaseResponse update(@RequestBody SpecialVertexPo specialVertexPo) {
        SpecialVertex specialVertex = new SpecialVertex(specialVertexPo);
        return specialVertex.update();
    }

    /**
     * 删除点位
     */
    @DeleteMapping("/delete/{id}")
    public BaseResponse delete(@PathVariable long id) {
        // The boolean from SpecialVertex.delete becomes either success with no data or a generic
        // failure response.
        return SpecialVertex.delete(id) ? BaseResponse.buildSuccessfulResponse(null) : BaseResponse.buildFailedResponse();

    }

    /**
     * 获取点位列表
     */
    @PostMapping("/list")
    public BaseResponse list(@RequestBody SpecialVertexPo specialVertexPo) {
        // An empty SpecialVertex exists only to call getSpecialVertexPoList, and the request body
        // is passed as the query argument.
        SpecialVertex specialVertex = new SpecialVertex();
        return BaseResponse.buildSuccessfulResponse(specialVertex.getSpecialVertexPoList(specialVertexPo));
    }
}
