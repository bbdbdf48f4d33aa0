/*
 * Holds a gateway's id, name, logged-in user and demo settings, which are filled by the
 * constructors, the setters or JSON parsing. parseJSON looks in the "gateways.gateway" array for
 * the entry whose gatewayName equals args[0] and copies that entry's fields. setAsDefault hands
 * the gateway to GatewaysManager and makes it the current gateway.
 */
package com.home.entities.devices;

import android.util.Log;

import com.home.services.GatewaysManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gateway extends Device {

	private String name;
	private int id;
	private String loggedInUser = null;
	private boolean isSelected = false;
	private boolean isDemo = false;
	/**
	 * Stays -1 unless a demo constructor or parsed data sets it.
	 */
	private int demoSessionExpiration = -1;
	

	public Gateway() {
	}

	public Gateway(int id, String name, String loggedInUser) {
		super();
		this.name = name;
		this.id = id;
		this.loggedInUser = loggedInUser;
		isDemo = false;
		demoSessionExpiration = -1;
	}

	public Gateway(int id, String name, String loggedInUser, boolean isDemo, int demoSessionExpiration) {
		super();
		this.name = name;
		this.id = id;
		this.loggedInUser = loggedInUser;
		this.isDemo = isDemo;
		this.demoSessionExpiration = demoSessionExpiration;
	}
	
	/**
	 * Reads gatewayId, gatewayName and gatewayUser. A missing key or a non-numeric id is logged,
	 * and the fields not yet read keep their defaults.
	 */
	public Gateway(JSONObject jGateway) {
		try {
			for (int i = 0; i < jGateway.length(); i++) {
				String idString = jGateway.getString("gatewayId");
				name = jGateway.getString("gatewayName");
				id = Integer.parseInt(idString);
				loggedInUser = jGateway.getJSONObject("gatewayUser").toString();
			}
		} catch (Exception e) {
			Log.w("gatewayParseError", e);
		}
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	@Override
	public boolean parseJSON(JSONObject jGateway, String... args) {
		// A null args array gives false without parsing.
		if (args == null)
			return false;
		return ParseID(ParseGateways(jGateway, args[0]));
	}

	/**
	 * Returns the matching entry, or null when nothing matches or the JSON is malformed. With
	 * null, ParseID throws on getString, catches it and returns false.
	 */
	private static JSONObject ParseGateways(JSONObject jGateway, String gatewayId) {
		try {
			JSONArray gateways = jGateway.getJSONObject("gateways").getJSONArray("gateway");

			for (int i = 0; i < gateways.length(); i++) {
				JSONObject gw = gateways.getJSONObject(i);
				if (gw.getString("gatewayName").equals(gatewayId))
					return gateways.getJSONObject(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<Gateway> getGateways() {
		return GatewaysManager.getInstance().getMyGateways();
	}

	/**
	 * The id and name are required, and a failure here returns false.
	 */
	private boolean ParseID(JSONObject jGateway) {
		try {
			String idString = jGateway.getString("gatewayId");
			name = jGateway.getString("gatewayName");
			id = Integer.parseInt(idString);
		} catch (Exception e) {
			Log.w("gatewayParseError", e);
			return false;
		}
		
		// These fields are optional. The first missing key skips the ones after it, so an absent
		// isDemo also leaves demoSessionExpiration and loggedInUser unchanged.
		try {
			isDemo = Boolean.valueOf(jGateway.getString("isDemo").toString());
			demoSessionExpiration = Integer.valueOf(jGateway.getString("demoSessionExpiration").toString());
			loggedInUser = jGateway.getJSONObject("gatewayUser").toString();
		} catch (Exception e) {
			// not user/demo
		}
		return true;
	}
	
	public boolean isDemo() {
		return isDemo;
	}
	
	public int getDemoSessionExpiration() {
		return demoSessionExpiration;
	}
	
	@Override
	public void setName(String gatewayName) {
		name = new String(gatewayName);
	}

	
	public void setId(int gatewayID) {
		this.id = gatewayID;
	}

	public void setLoggedInUser(String loggedInUser) {
		this.loggedInUser = loggedInUser;
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getLoggedInUser() {
		return loggedInUser;
	}
	
	public boolean isValid() {
		// A gateway counts as valid when it has a name and an id other than -1.
		return ((name != null) && (id != -1));
	}
	
	public void setAsDefault() {
		// A demo gateway becomes the current gateway but is not added to the stored gateways.
		if (!isDemo) {
			GatewaysManager.getInstance().addGateway(this);
		}
		GatewaysManager.getInstance().setCurrentGateway(this);
	}
	
	public void setLoggedInUserToNull() {
		loggedInUser = null;
	}
}
