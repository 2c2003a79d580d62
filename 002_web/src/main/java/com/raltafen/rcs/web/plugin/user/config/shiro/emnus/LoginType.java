package com.raltafen.rcs.web.plugin.user.config.shiro.emnus;

/**
 * Kind of login behind an Identity; the ordinal is stored as a task chain's come_from.
 */
public enum LoginType {
    User, Amr, Third, Anon
}
