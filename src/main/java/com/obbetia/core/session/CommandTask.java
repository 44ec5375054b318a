package com.obbetia.core.session;

import com.obbetia.link.CommandType;
import com.obbetia.core.util.EnumUtils;

/**
 * Sends one command to the service whose CommandType enum declares its name. Control is checked
 * first, then Input, then Query.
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
		if(EnumUtils.parseEnum(CommandType.Control.class, command) != null) {
			manager.connectHandler.sendCommand(command, param);
		} else if(EnumUtils.parseEnum(CommandType.Input.class, command) != null) {
			manager.commandHandler.sendInput(command, param);
		} else if(EnumUtils.parseEnum(CommandType.Query.class, command) != null) {
			manager.playHandler.query(command);
		}
	}
}
