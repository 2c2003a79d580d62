package com.raltafen.jlego.core;

/**
 * Stand-in for the JLego host's runtime exception.
 */
public class JLegoException extends RuntimeException {

	public JLegoException(String message) {
		super(message);
	}
}
