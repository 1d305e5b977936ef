/*
 * Wraps an org.json JSONObject behind accessors that never throw. A missing key, a value of the
 * wrong type, or an empty or unparsable source string gives "", 0 or null instead. chkNetRespond
 * builds on this to accept a reply only when its "code" field is "10000" or "OK".
 */
package com.selrabex.imjlib.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cjson
{
	private JSONObject json = null;

	/**
	 * Empty input or a parse error leaves json null, so every getter then returns its default and
	 * has returns false.
	 */
	public Cjson(String jstr)
	{
		try
		{
			if(!IMJString.isEmpty(jstr))
				json = new JSONObject(jstr);
		}
		catch(JSONException e)
		{
		}
	}

	public Cjson(JSONObject jobj)
	{
		json = jobj;
	}

	public String getStr(String k)
	{
		if(json != null && json.has(k))
		{
			try
			{
				return json.getString(k);
			}
			catch(JSONException e)
			{
				return "";
			}
		}
		return "";
	}

	public int getInt(String k)
	{
		if(json != null && json.has(k))
		{
			try
			{
				return json.getInt(k);
			}
			catch(JSONException e)
			{
				return 0;
			}
		}
		return 0;
	}

	public JSONArray getArray(String k)
	{
		if(json != null && json.has(k))
		{
			try
			{
				return json.getJSONArray(k);
			}
			catch(JSONException e)
			{
				return null;
			}
		}
		return null;
	}

	public Cjson getJson(String k)
	{
		if(json != null && json.has(k))
		{
			try
			{
				return new Cjson(json.getJSONObject(k));
			}
			catch(JSONException e)
			{
				return null;
			}
		}
		return null;
	}

	public boolean has(String k)
	{
		return json != null && json.has(k);
	}

	/**
	 * Any other code, including a missing one that getStr turns into "", logs the reply's "msg"
	 * field and returns null.
	 */
	public static Cjson chkNetRespond(String s)
	{
		Cjson rxjson = new Cjson(s);
		String code = rxjson.getStr("code");
		if(!"10000".equals(code) && !"OK".equals(code))
		{
			String msg = rxjson.getStr("msg");
			Clog.v(msg);
			return null;
		}
		return rxjson;
	}

}
