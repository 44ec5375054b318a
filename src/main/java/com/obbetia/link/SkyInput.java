package com.obbetia.link;

public final class SkyInput extends BaseService
{

	public SkyInput()
	{
		super("SkyInput");
	}
	
	public final void sendInput(String action, String params)
	{
		Message message = new Message();
		message.setField("type", "input");
		message.setField("action", action);
		message.setField("params", params);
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
			String type = message.getField("type");
			if (type != null && type.equals("input"))
			{
				String action = message.getField("action");
				String params = message.getField("params");
			}
		}
	}
}
