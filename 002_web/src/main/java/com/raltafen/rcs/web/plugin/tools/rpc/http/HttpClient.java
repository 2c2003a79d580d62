/*
 * Declares an empty class with no fields or methods.
 */
package com.raltafen.rcs.web.plugin.tools.rpc.http;

public class HttpClient {

}
