/*
 * Exposes rest-station endpoints under /rest/station. Add and update both call
 * AmrRestStation.addOrUpdate and turn its boolean into a success or failure response. Delete
 * passes AmrRestStation's own response through, and listing hands the filtered, paged query to
 * RestStationService.
 */
package com.raltafen.rcs.web.plugin.rest.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.rest.AmrRestStation;
import com.raltafen.rcs.core.rest.model.AmrRestStationPo;
import com.raltafen.rcs.web.plugin.rest.model.dto.SelectRestStationDto;
import com.raltafen.rcs.web.plugin.rest.service.RestStationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rest/station")
@CrossOrigin
public class RestStationController {
    @Autowired
    private RestStationService restStationService;

    /**
     * Synchronized, so concurrent adds wait for each other; the update endpoint is not
     * synchronized and can run alongside them.
     */
    @PostMapping("/add")
    public synchronized BaseResponse add(@RequestBody AmrRestStationPo amrRestStationPo) {
        return AmrRestStation.addOrUpdate(amrRestStationPo) ? BaseResponse.buildSuccessfulResponse(null) : BaseResponse.buildFailedResponse();
    }

    @PostMapping("/list")
    public BaseResponse list(@RequestBody SelectRestStationDto selectRestStationDto) {
        return restStationService.select(selectRestStationDto);
    }

    @DeleteMapping("/delete/{id}")
    public BaseResponse deleteRestConfig(@PathVariable Long id) {
        // The response built by AmrRestStation.delete is returned unchanged.
        return AmrRestStation.delete(id);
    }

    @PostMapping("/update")
    public BaseResponse updateRestConfig(@RequestBody AmrRestStationPo amrRestStationPo) {
        // Makes the same call as add; addOrUpdate decides whether a row is inserted or updated,
        // not the path.
        return AmrRestStation.addOrUpdate(amrRestStationPo) ? BaseResponse.buildSuccessfulResponse(null) : BaseResponse.buildFailedResponse();
    }

}
