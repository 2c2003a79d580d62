/*
 * Contract for components that supply a list of menu strings through provider().
 */
package com.raltafen.rcs.web.plugin.noumenon.service;

import java.util.List;

public interface NoumenonWebMenuProvider {
    List<String> provider();
}
