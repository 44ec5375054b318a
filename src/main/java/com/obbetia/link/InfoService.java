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
	
	public final void query(String s)
	{
		Message message = new Message();
		message.setField("action", "query");
		message.setField("attr", s);
		byte abyte0[] = message.toString().getBytes();
		sendBytes(abyte0);
	}

	public final void handleMessage(String s, byte abyte0[], int i)
	{
		InfoListener infolistener = (InfoListener)listener;
		if (infolistener != null)
		{
			Message message = new Message(abyte0, i);
			if ("notify".equals(message.getField("action")))
			{
				String s1 = message.getField("attr");
				String s2 = message.getField("value");
				infolistener.onAttrChanged(s1, s2);
			} else
			if ("query".equals(message.getField("action")))
			{
				String s3 = message.getField("attr");
				Log.e("TCUser", "jdoe, sendData(), result is null");
           }
		}
	}

}
