/*
 * Pairs a per-peer support query with an execute call taking one action-specific argument.
 */
package com.bravoro.blank.system.action;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;

public interface RemoteAction<T> {
	SupportLevel getSupport(BlankPeer remote);
	boolean execute(BlankPeer remote, T runnable);
}
