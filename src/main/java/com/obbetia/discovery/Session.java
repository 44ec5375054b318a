/*
 * Empty marker interface with no members.
 */
package com.obbetia.discovery;

public interface Session {
}
