/*
 * Integer result codes that AuthorizationFilter writes and InnerController returns, plus the
 * request attribute key under which the resolved AMR is stored.
 */
package com.raltafen.rcs.core.controller;

public class ResultConstants {
    public static final int SUCCESS = 1;

    public static final int AUTHORIZATION_ERROR = 2;

    public static final int SERVER_ERROR = 3;

    public static final int CLIENT_ERROR = 4;

    public static final int FAILED = 5;

    public static final int ROLLER_NOT_FINISH = 6;

    public static final String AMR_ATTRIBUTE = "amr";
}
