package com.obbetia.link;

public final class SkyInput extends BaseService
{

	public SkyInput()
	{
		super("SkyInput");
	}
	
	public final void sendInput(String s, String s1)
	{
		Message message = new Message();
		message.setField("type", "input");
		message.setField("action", s);
		message.setField("params", s1);
		sendBytes(message.toString().getBytes());
	}
	
	public interface SkyInputListener extends ServiceListener
	{

	}

	@Override
	public final void handleMessage(String peerId, byte[] bytes, int size)
	{
		SkyInputListener skyinputlistener = (SkyInputListener)listener;
		if (skyinputlistener != null)
		{
			Message message = new Message(bytes, size);
			String s = message.getField("type");
			if (s != null && s.equals("input"))
			{
				String s1 = message.getField("action");
				String s2 = message.getField("params");
			}
		}
	}
}
