/*
 * Serves GET /noumenon/version/web/menu, which merges the menu entries of every
 * NoumenonWebMenuProvider bean into one list.
 */
package com.raltafen.rcs.web.plugin.noumenon.controller;

import com.google.common.collect.Lists;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.noumenon.service.NoumenonWebMenuProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/noumenon")
public class NoumenonWebMenuController {

    /**
     * Optional injection: with no provider beans the field stays null, and the isEmpty check in
     * getNoumenonWebMenu handles that case.
     */
    @Autowired(required = false)
    private List<NoumenonWebMenuProvider> noumenonWebMenuProviders;

    /**
     * Entries are appended in the order of the injected list, and a null or empty provider result
     * is skipped. With no providers the response holds an empty list, not null.
     */
    @GetMapping(value = "/version/web/menu")
    public BaseResponse<List<String>> getNoumenonWebMenu() {
        List<String> list = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(noumenonWebMenuProviders)) {
            noumenonWebMenuProviders.forEach(noumenonWebMenuProvider -> {
                List<String> provider = noumenonWebMenuProvider.provider();
                if (!CollectionUtils.isEmpty(provider)) {
                    list.addAll(provider);
                }
            });
        }
        return BaseResponse.buildSuccessfulResponse(list);
    }


}
