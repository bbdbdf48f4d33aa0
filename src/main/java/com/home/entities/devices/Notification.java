/*
 * A virtual device whose state string is a JSON array of client objects, parsed into two lists of
 * NotificationClient built from the same entries. Construction parses the state and registers the
 * instance with NotificationsManager, and resetState replaces the state and parses it again. It
 * ignores ChangeState and reports itself as not presentable.
 */
package com.home.entities.devices;

import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.NotificationClient;
import com.home.services.NotificationsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notification extends VirtualDevice {

	List<NotificationClient> clients = new ArrayList<NotificationClient>();
	List<NotificationClient> relevantClients = new ArrayList<NotificationClient>();

	public Notification(Notification notification) {
		super(notification);
	}

	public Notification(JSONObject device) {
		super(DeviceType.Notification, device);

		// If parsing throws, the device is not registered with NotificationsManager.
		try {
			parseState();
			NotificationsManager.getInstance().setNotificationDevice(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseState() throws Exception {

		// A state of length 0 or 1 means no clients. Any longer state must be a JSON array, or
		// parsing throws.
		if (state.getState().length() > 1) {
			JSONArray clientStates = new JSONArray(state.getState());

			for (int i = 0; i < clientStates.length(); i++) {
				clients.add(new NotificationClient(clientStates.getJSONObject(i)));
				// Each entry is built a second time, so the two lists hold separate objects.
				relevantClients.add(new NotificationClient(clientStates.getJSONObject(i)));
			}
		}
	}

	@Override
	public void resetState(String returnState) {
		// The new state is kept even if parsing fails. The lists are cleared before parseState
		// fills them again.
		state.setState(returnState);
		clients.clear();
		relevantClients.clear();
		try {
			parseState();
		} catch (Exception e) {
		}
	}

	@Override
	public void ChangeState(final String state, final StatePartition statePartition, final Utils.ResponseCallback<String> onSuccess,
			final Utils.ResponseCallback<String> onFail) {
	}

	@Override
	public boolean isPresentable() {
		return false;
	}
}
