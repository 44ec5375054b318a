package com.obbetia.link;

public final class SkySensor extends BaseService
{

	public SkySensor() {
		super("SkySensor");
		reportOnly = true;
	}
	
	public interface SkySensorListener extends ServiceListener {
	}

	@Override
	public void handleMessage(String peerId, byte[] bytes, int size) {
		SkySensorListener sensorlistener = (SkySensorListener)listener;
		if (sensorlistener != null)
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
