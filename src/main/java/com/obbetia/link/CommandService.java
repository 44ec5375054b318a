package com.obbetia.link;

public final class CommandService extends BaseService
{
	
	public CommandService()
	{
		super("CommandService");
	}
	
	public final void sendCommand(String s, String s1)
	{
		Message message = new Message();
		message.setField("action", "exec");
		message.setField("command", s);
		message.setField("params", s1);
		byte abyte0[] = message.toString().getBytes();
		sendBytes(abyte0);
	}
	
	public interface CommandListener extends ServiceListener
	{

	}

	public final void handleMessage(String s, byte abyte0[], int i)
	{
		CommandListener commandlistener = (CommandListener)listener;
		if (commandlistener != null)
		{
			Message message = new Message(abyte0, i);
			if (message.getField("action").equals("exec"))
			{
				String s1 = message.getField("command");
				String s2 = message.getField("params");
			}
		}
	}


}
