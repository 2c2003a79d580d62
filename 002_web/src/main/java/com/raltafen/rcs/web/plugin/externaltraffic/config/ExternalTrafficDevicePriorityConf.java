/*
 * Declares a public class that carries no fields, methods or annotations.
 */
package com.raltafen.rcs.web.plugin.externaltraffic.config;

public class ExternalTrafficDevicePriorityConf {
}
