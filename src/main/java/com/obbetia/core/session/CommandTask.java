package com.obbetia.core.session;

import com.obbetia.discovery.DiscoveryConstants;
import com.obbetia.service.util.EnumHelper;

/**
 * Sends one command to the service whose DiscoveryConstants enum declares its name. CommandType is
 * checked first, then InputCommandType, then InfoType.
 */
public final class CommandTask implements Runnable {
	final ConnectionManager manager;
	private final String command;
	private final String param;

	public CommandTask(ConnectionManager manager, String cmd, String params) {
		this.manager = manager;
		command = cmd;
		param = params;
	}

	@Override
	public final void run() {
		// A null command or a name in no enum is dropped without notice.
		if(EnumHelper.parseEnum(DiscoveryConstants.CommandType.class, command) != null) {
			manager.connectHandler.sendCommand(command, param);
		} else if(EnumHelper.parseEnum(DiscoveryConstants.InputCommandType.class, command) != null) {
			manager.commandHandler.sendInput(command, param);
		} else if(EnumHelper.parseEnum(DiscoveryConstants.InfoType.class, command) != null) {
			manager.playHandler.query(command);
		}
	}
}
