/*
 * Spring MVC argument resolver that supplies any controller parameter marked with RequestAmr. It
 * reads the value from the request attribute named by AMR_ATTRIBUTE, which AuthorizationFilter
 * sets before the controller runs.
 */
package com.raltafen.rcs.core.controller;

import static com.raltafen.rcs.core.controller.ResultConstants.AMR_ATTRIBUTE;

import com.raltafen.rcs.core.base.annotations.RequestAmr;
import com.raltafen.rcs.core.fleet.AbstractAmr;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class AmrArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(RequestAmr.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
        // Only parameters declared exactly as AbstractAmr are filled, because this is an equality
        // check. A parameter of a subclass type gets null.
        if (parameter.getParameterType().equals(AbstractAmr.class)) {
            HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);
            if (request != null) {
                // This is null when no AMR was stored, for example on a path outside /ercs, which
                // the filter does not gate.
                return request.getAttribute(AMR_ATTRIBUTE);
            }
        }
        return null;
    }
}
