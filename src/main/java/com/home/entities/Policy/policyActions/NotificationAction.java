/*
 * Command action that carries a text message for notification clients. The message and a default
 * client are parsed from the changeTo JSON at construction. xml() rebuilds changeTo as a sendMsg
 * command and emits it HTML-escaped inside an action element. doAction does nothing.
 */
package com.home.entities.Policy.policyActions;

import com.home.entities.NotificationClient;
import com.home.services.NotificationsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationAction extends PolicyAction {

    /**
     * Filled by handleChangeTo; xml() emits nothing while it is empty.
     */
    List<NotificationClient> relevantClients = new ArrayList<>();
    String message;

    // constructor
    public NotificationAction(NotificationAction action) {
        super(action);
        handleChangeTo();
    }

    // constructor
    public NotificationAction(String changeTo, int after) {
        // The target is the notification device from NotificationsManager, and as a command action
        // its state is not reset.
        super(NotificationsManager.getInstance().getNotificationDevice().getID(), ActionType.command, changeTo, after);
        handleChangeTo();
    }

    // constructor
    public NotificationAction(JSONObject serverAnswer) {
        super(serverAnswer, ActionType.command);
        handleChangeTo();
    }

    // getters and setters
    public String getMessage() { return message; }
    /**
     * A null message is ignored, leaving the previous message in place.
     */
    public void setMessage(String msg) {
        if(null != msg) {
            message = new String(msg);
        }
    }

    // extracts the message from the changeTo property
    public void handleChangeTo() {

        // If changeTo is not JSON with a "msg" string, the exception is dropped, message stays as
        // it was and no client is added. The copy constructor also rebuilds its clients this way
        // rather than copying them.
        try {

            JSONObject obj = new JSONObject(changeTo);
            message = obj.getString("msg");
            relevantClients.add(new NotificationClient(1));
        } catch (Exception e) {

        }
    }

    // adds another client to the clients list
    public void addNotificationClient(NotificationClient notificationClient) {
        if(null == notificationClient) {
            return;
        }
        relevantClients.add(notificationClient);
    }

    // creates the JSON
    public String getChangeToString() {
        JSONObject retval = new JSONObject();

        try {
            // build the notification message
            JSONObject jpar = new JSONObject();
            jpar.put("command","sendMsg");
            jpar.put("msg",message);
            // The id array is always sent empty, whatever clients relevantClients holds.
            jpar.put("id",new JSONArray());

            retval = jpar;
            return retval.toString();
        } catch (Exception e) {
            return "";
        }
    }


    // escapes non-ASCII characters, quotes, angle brackets and ampersands as HTML entities
    public static String encodeHTML(String s) {
        // Works on UTF-16 chars, so a character outside the basic plane becomes two numeric
        // entities, one per surrogate.
        StringBuffer out = new StringBuffer();
        for(int i=0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Example: a"<é becomes a&quot;&#60;&#233;.
            if(c > 127 || c=='<' || c=='>' || c=='&')
            {
                out.append("&#"+(int)c+";");
            }
            else if(c=='"')
            {
                out.append("&quot;");
            }
            else out.append(c);
        }
        return out.toString();
    }

    @Override
    public void doAction() {

    }

    @Override
    public String xml() {
        // changeTo is overwritten with the rebuilt JSON before the checks, so it changes even when
        // "" is returned. encodeHTML turns the JSON quotes into &quot; so the value stays inside
        // the attribute's quotes.
        changeTo = getChangeToString();
        if (message == null || message.length() == 0 || relevantClients.size() == 0) {
            return "";
        }
        return "<action deviceId=\"" + device.getID() + "\" actionType=\"" + actionType + "\" changeTo=\"" + encodeHTML(changeTo) + "\" after=\"" + after + "\"></action>\n";
    }
}
