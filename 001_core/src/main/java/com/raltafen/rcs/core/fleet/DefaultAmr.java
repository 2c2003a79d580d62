/*
 * Concrete AMR type that adds nothing beyond the behaviour inherited from AbstractAmr.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.rcs.core.base.annotations.AmrModel;

@AmrModel(name = "FR12312")
public class DefaultAmr extends AbstractAmr {
    
}
