package com.obbetia.link;

public final class CommandService extends BaseService
{
	
	public CommandService()
	{
		super("CommandService");
	}
	
	public final void sendCommand(String command, String params)
	{
		Message message = new Message();
		message.setField("action", "exec");
		message.setField("command", command);
		message.setField("params", params);
		byte bytes[] = message.toString().getBytes();
		sendBytes(bytes);
	}
	
	public interface CommandListener extends ServiceListener
	{

	}

	public final void handleMessage(String peerId, byte bytes[], int size)
	{
		CommandListener commandlistener = (CommandListener)listener;
		if (commandlistener != null)
		{
			Message message = new Message(bytes, size);
			if (message.getField("action").equals("exec"))
			{
				String command = message.getField("command");
				String params = message.getField("params");
			}
		}
	}


}
