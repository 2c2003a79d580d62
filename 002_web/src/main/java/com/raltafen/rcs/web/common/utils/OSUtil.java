/*
 * Detects the host operating system once, when the class loads. It lowercases the os.name system
 * property and checks whether it contains the linux, windows or mac os marker strings. The three
 * getters only return those cached flags, so the answers never change while the JVM runs.
 */
package com.raltafen.rcs.web.common.utils;

public class OSUtil {
	private static final String OS = System.getProperty("os.name").toLowerCase();
	private static final boolean OS_IS_WINDOWS = OS.contains(OSEnum.OS_TYPE_WIN.getName());
	private static final boolean OS_IS_LINUX = OS.contains(OSEnum.OS_TYPE_LINUX.getName());
	private static final boolean OS_IS_MACOS = OS.contains(OSEnum.OS_TYPE_MAC.getName());

	public static boolean isLinux() {
		return OS_IS_LINUX;
	}
	
	public static boolean isWindows() {
		return OS_IS_WINDOWS;
	}
	
	public static boolean isMac() {
		return OS_IS_MACOS;
	}
	
	/**
	 * Only the linux, windows and mac os values are read by this class; the others are not
	 * checked.
	 */
	enum OSEnum {
		OS_TYPE_LINUX("linux"), OS_TYPE_WIN("windows"), OS_TYPE_SOLARIS("solaris"), OS_TYPE_MAC("mac os"), OS_TYPE_AIX(
				"aix"), OS_TYPE_OPENVMS("openvms"), OS_TYPE_FREEBSD("freebsd"), OS_TYPE_OTHERS("others");

		private final String name;

		private OSEnum(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
