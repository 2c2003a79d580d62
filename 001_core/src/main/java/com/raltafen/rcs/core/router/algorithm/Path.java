/*
 * Path result that gives its vertices and its edges as two lists.
 */
package com.raltafen.rcs.core.router.algorithm;

import java.util.List;

public interface Path<V,E> {
    List<V> getVList();

    List<E> getEList();
}
