/*
 * Keeps a message and a list of the clients it concerns, and counts as null when that list is
 * empty. The list passed to the constructor is kept apart from relevantClients, which addClient,
 * removeClient and setToNull edit. Reset does nothing, and isEqualFeature never finds two of these
 * equal.
 */
package com.home.entities.Features;

import com.home.Utils.Utils;
import com.home.Utils.enums.FeatureType;
import com.home.entities.NotificationClient;

import java.util.ArrayList;
import java.util.List;

public class NotificationFeature extends Feature {

    String message;
    List<NotificationClient> clients = new ArrayList<>();
    List<NotificationClient> relevantClients = new ArrayList<>();

    public NotificationFeature(int id, List<NotificationClient> clients) {
        super(id, FeatureType.NotificationFeature);
        if (clients != null)
            this.clients = clients;
    }

    @Override
    public boolean isNull() {
        return this.relevantClients.size() == 0;
    }

    @Override
    public void setToDefaultValue(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {

    }

    public void setMessage(String message) {
        if (message == null)
            return;
        // A null message is ignored, so the previous message stays.
        this.message = new String(message);
    }

    public String getMessage() {
        return message;
    }

    public void addClient(NotificationClient client) {
        // Duplicates are allowed; nothing checks the id.
        this.relevantClients.add(client);
    }

    public void removeClient(int clientId) {

        for (NotificationClient client : this.relevantClients) {
            if (client.getId() == clientId) {
                this.relevantClients.remove(client);
                // Stops after the first match, so only one client with that id is removed and the
                // for-each loop does not go on over the list it just changed.
                break;
            }
        }

    }

    @Override
    public void setToNull(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
        // Replaces the list instead of clearing it; neither handler is invoked.
        this.relevantClients = new ArrayList<>();
    }

    @Override
    public String getStrStatus() {
        return "";
    }

    @Override
    public boolean isEqualFeature(Feature feature) {
        return false;
    }
}
