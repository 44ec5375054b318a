/*
 * Base for JSON-bodied packets that cross a Binder interface as byte arrays. Each packet is an
 * 8-byte big-endian header, holding a type and a sequence number, followed by UTF-8 JSON text.
 * Subclasses fix the type in their constructor and only map their fields to and from a JSONObject.
 * To send, b() fills the shared buffer, then a() reports its size and c(byte[]) copies it out. To
 * receive, a(byte[]) or parse wraps the incoming bytes in that same buffer and passes the JSON to
 * decodeProperties.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.os.RemoteException;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsIdcDataPacket extends IIdcVConnPacket.Stub {

	private int type;
	private int sequence;

	private ByteBuffer buffer;
	
	/**
	 * One counter serves every subclass, so packets of different types draw from the same number
	 * sequence.
	 */
	static AtomicInteger sequenceCounter = new AtomicInteger();
	
	abstract protected void decodeProperties(JSONObject properties);

	abstract protected void encodeProperties(JSONObject properties);


	public AbsIdcDataPacket(int type) {
		sequence = sequenceCounter.getAndIncrement();
		// After handing out Integer.MAX_VALUE - 1 the counter reaches MAX_VALUE and is reset to 0,
		// so the constructor never assigns MAX_VALUE itself.
		if(sequenceCounter.get() >= Integer.MAX_VALUE){
			sequenceCounter.set(0);
		}
		this.type = type;
	}
	
	@Override
	public final boolean a(byte[] buf) throws RemoteException {
		if (buf == null || buf.length < 4 + 4) {
			return false;
		}
		
		buffer = ByteBuffer.wrap(buf);
		type = buffer.getInt();
		sequence = buffer.getInt();
		// A 20-byte input leaves 12 bytes of JSON text. An input of exactly 8 bytes yields an
		// empty string, which JSONObject rejects, so the method returns false.
		String str = buf.length > 4 + 4 ? new String(buf, 4 + 4, buf.length - (4 + 4), Charset.forName("utf-8")) : "";
		try {
			// Returns true even when decodeProperties only logs a missing key, because subclasses
			// catch their own JSONExceptions.
			decodeProperties(new JSONObject(str));
			return true;
		} catch (JSONException e) {
			Log.d("decode buf error", e.toString());
		}

		return false;
	}

	public final void parse(byte[] buf) {
		try {
			a(buf);
		} catch (RemoteException e) {
			Log.d("parse buf error " + buf, e.toString());
		}
	}
	
	
	
	
	@Override
	public final void c(byte[] buf) throws RemoteException {
		int length = a();
		byte[] buf2 = buffer.array();
		for(int i =0;i<length;i++){
			buf[i] = buf2[i];
		}
	}

	@Override
	public final int a() throws RemoteException {
		if (buffer != null) {
			return buffer.capacity();
		}
		return 0;
	}

	@Override
	public final void b() throws RemoteException {
		JSONObject json = new JSONObject();
		encodeProperties(json);
		byte[] jsonbytes = json.toString().getBytes(Charset.forName("utf-8"));
		buffer = ByteBuffer.allocate(4 + 4 + jsonbytes.length);
		buffer.putInt(type);
		buffer.putInt(sequence);
		buffer.put(jsonbytes);
	}
}
