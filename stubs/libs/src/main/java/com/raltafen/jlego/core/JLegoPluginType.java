package com.raltafen.jlego.core;

/**
 * Stand-in for the JLego host's plug-in kinds.
 */
public enum JLegoPluginType {
	WEB
}
