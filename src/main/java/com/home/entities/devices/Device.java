/*
 * Base device with an id and name, set directly or parsed from JSON, where id arrives as a string
 * and is converted with Integer.parseInt.
 */
package com.home.entities.devices;

import com.home.entities.interfaces.Parsable;

import org.json.JSONObject;

public class Device implements Parsable
{
	protected int id;
	protected String name;



	public Device()
	{

	}
	public Device(int id, String name)
	{
		this.id = id;
		// new String throws NullPointerException on a null name.
		this.name = new String(name);
	}
	public Device(JSONObject deviceJSON)
	{
		parseJSON(deviceJSON);
	}

	public int getID()
	{
		return id;
	}
	@Override
	public boolean parseJSON(JSONObject deviceJSON, String... arg)
	{
		try
		{
			// Any missing key or non-numeric id returns false; if name fails, id is already set.
			id = Integer.parseInt(deviceJSON.getString("id"));
			name = deviceJSON.getString("name");
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	public String getName()
	{

		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}
}
