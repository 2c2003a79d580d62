/*
 * Servlet filter that gates each request whose URI starts with /ercs on the amrId header. The
 * header must name an AMR that FleetManager knows; that AMR is then stored in the request
 * attribute that AmrArgumentResolver reads. Requests on other paths pass straight through.
 */
package com.raltafen.rcs.core.controller;

import static com.raltafen.rcs.core.controller.ResultConstants.AUTHORIZATION_ERROR;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

@Component
@WebFilter
public class AuthorizationFilter implements Filter {

    @Resource
    private FleetManager fleetManager;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        if (req.getRequestURI().startsWith("/ercs")) {
            String amrId = req.getHeader("amrId");
            AbstractAmr abstractAmr = fleetManager.getAmr(amrId);
            if (abstractAmr == null) {
                // The request is rejected by writing the AUTHORIZATION_ERROR code (2) as the body
                // and returning without calling the chain, so no controller runs.
                response.getWriter().write(String.valueOf(AUTHORIZATION_ERROR));
                return;
            }
            // The literal "amr" equals ResultConstants.AMR_ATTRIBUTE, which is the key
            // AmrArgumentResolver reads.
            request.setAttribute("amr", abstractAmr);
        }
        chain.doFilter(req, response);
    }

    @Override
    public void destroy() {

    }
}
