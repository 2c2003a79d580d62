/*
 * Empty marker interface that AmrExceptionHandle extends; it declares nothing.
 */
package com.raltafen.rcs.core.amrHandle;

public interface RcsExceptionHandle {
}
