/*
 * Looks up an enum constant by its exact name, returning null instead of throwing.
 */
package com.obbetia.service.util;

/**
 * 枚举帮助类
 */
public final class EnumHelper {
	
	/**
	 * Parse a enum type.
	 */
	public static <T extends Enum<T>> T parseEnum(
	        final Class<T> enumType, final String name) {
		
	    T result = null;
	    try {
	    	// A name that matches no constant, or a null name, is caught below and leaves the
	    	// result null.
	    	result = Enum.valueOf(enumType, name);
	    } catch(IllegalArgumentException e) {

	    } catch(NullPointerException e) {

	    }
	    return result;
	}
}
