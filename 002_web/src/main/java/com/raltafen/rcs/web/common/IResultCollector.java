/*
 * Chainable ways to add lists, objects or key/value pairs into a Result.
 */
package com.raltafen.rcs.web.common;

import java.util.List;

public interface IResultCollector {
	
	Result appendList(List list);
	
	Result appendList(List list, String msg);
	
	Result append(Object obj);
	
	Result append(String key, Object value);
}
