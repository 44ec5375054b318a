package com.obbetia.link;

import java.util.HashMap;

public final class Message
{

	final String prefix = "@str:";
	private HashMap<String, String> fields;
	private boolean raw = false;
	private byte rawBytes[];
	private int length = 0;

	public Message() {
		fields = new HashMap<String, String>();
	}

	public Message(String s) {
		parse(s);
	}

	public Message(byte bytes[], int size) {
		// data without the "@str:" prefix is kept as raw bytes
		for (int j = 0; j < 5; j++)	{
			if (bytes[j] == "@str:".charAt(j))
				continue;
			raw = true;
			break;
		}

		if (raw) {
			this.rawBytes = bytes;
			length = size;
		} else {
			parse(new String(bytes, 0, size));
		}
	}

	private void parse(String s) {
		String body = s.substring(5);
		fields = new HashMap<String, String>();
		if (s != null) {
			String as[] = body.split(";");

			for (int i = 0; i < as.length; i++)
				if (as[i].length() > 0) {
					String as1[] = as[i].split("=");
						
						if (as1.length == 2)  {
							String valueStr = as1[1].replace("%3D", "=").replace("%3B", ";");
							fields.put(as1[0].trim(), valueStr.trim());
						} else {
					        fields.put(as1[0], "");
						}
						

				}

		}
	}

	public final String getField(String s) {
		return fields.get(s) == null ? null : new String(fields.get(s));
	}

	public final void setField(String name, String value) {
		value = value.replace("=", "%3D").replace(";", "%3B");
		fields.put(name, value);
	}

	public final String toString() {
		String s = raw ? "" : "@str:";
		if (!raw) {
			String as[] = new String[fields.size()];
	        fields.keySet().toArray(as);
		    for (int j = 0; j < as.length; j++)
    		s = (new StringBuilder(String.valueOf(s))).append(as[j])
	    	.append("=")
		    .append(new String(fields.get(as[j])))
		    .append(";").toString();

		}
		return s;
	}

	public final byte[] toBytes() {
		if (raw)  {
			return rawBytes;
		} else  {
			String str = toString();
			return str.getBytes();
		}
	}
}
