package com.obbetia.link;

import android.util.Log;

public final class InfoService extends BaseService
{
	
	public InfoService()
	{
		super("InfoService");
		bufferSize = 5120;
	}
	
	public interface InfoListener extends ServiceListener
	{

		void onAttrChanged(String attr, String val);
		
	}
	
	public final void query(String attr)
	{
		Message message = new Message();
		message.setField("action", "query");
		message.setField("attr", attr);
		byte bytes[] = message.toString().getBytes();
		sendBytes(bytes);
	}

	public final void handleMessage(String peerId, byte bytes[], int size)
	{
		InfoListener infolistener = (InfoListener)listener;
		if (infolistener != null)
		{
			Message message = new Message(bytes, size);
			if ("notify".equals(message.getField("action")))
			{
				String attr = message.getField("attr");
				String value = message.getField("value");
				infolistener.onAttrChanged(attr, value);
			} else
			if ("query".equals(message.getField("action")))
			{
				String attr = message.getField("attr");
				Log.e("TCUser", "jdoe, sendData(), result is null");
           }
		}
	}

}
