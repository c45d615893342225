/*
 * Fetches one server's JSON record from the frontend base URL during construction and answers
 * queries from it. Every getter first checks that info was parsed, and the connection fields come
 * from the nested SERVER object. Missing data therefore gives null or false, except in
 * getPaymentOption, which defaults to the text "true". Construction blocks on the network, so it
 * runs on ManagerThread's thread.
 */
package unnamed;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

// Server information downloaded from the frontend server for a given server ID.
public class ServerInfo {

    // load flag, not used
    private boolean infoLoaded = false;

    // the id of the server this info is about
    private int serverId = 0;

    // this contains the server info loaded from the server, null if there was a loading problem
    private JSONObject info;

    // main constructor - initialize with server id
    public ServerInfo(int loadingServerId)
    {
        // our server ID will be loaded first
        serverId = loadingServerId;

        // we'll download the record of this baby now
        loadInfo();
    }

    // get the info url, without the server id
    private String buildInfoUrl()
    {
        // The id is appended by loadInfo. The base URL is whatever Main.baseUrl holds at that
        // time, which fetchRemoteConfig sets.
        return DesktopLauncher.Main.baseUrl + "getServerInfo.php?serverID=";
    }
    
    // load the info about the server selected
    private void loadInfo()
    {
        try
        {
            // An unparsable reply leaves info null. Valid JSON that is not an object throws
            // ClassCastException, which is also caught here.
            info = (JSONObject) JSONValue.parse(WebFetcher.fetchPage(buildInfoUrl() + serverId));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isLoaded()
    {
        // it's considered loaded if there was meaningful data. otherwise not!
        if (info == null) return false;
        return true;
    }

    // what's the status of this bad boy?
    public String getStatus()
    {
        if (info == null) return null;
        return (String) info.get("STATUS");
    }

    // the web resource folder, so we know where to get our applet
    public String getWebResourceFolder() {
        if (info == null) return null;
        if (info.get("SERVER") != null) {
            return (String) ((JSONObject) info.get("SERVER")).get("webResourceFolder");
        }
        return null;
    }

    // the port the applet should connect to
    public String getPort() {
        if (info == null) return null;
        if (info.get("SERVER") != null) {
            return (String) ((JSONObject) info.get("SERVER")).get("port");
        }
        return null;
    }

    // the host name the applet should connect to
    public String getFqdn() {
        if (info == null) return null;
        if (info.get("SERVER") != null) {
            return (String) ((JSONObject) info.get("SERVER")).get("fqdn");
        }
        return null;
    }

    // whether the status is OK and the server is online
    public boolean isOnline()
    {
        if (info == null) return false;
        // Both conditions must hold: the top-level STATUS is OK and SERVER.online is true. For
        // example, STATUS OK with online false still counts as offline.
        if (!getStatus().equals("OK")) return false;
        if (info.get("SERVER") != null) {
            return (boolean) ((JSONObject) info.get("SERVER")).get("online");
        }
        return false;
    }

    // see if payment option should be listed
    public String getPaymentOption(String provider)
    {
        // it's everyone for whom we don't know what's up
        if (info == null) return "true";
        if (!getStatus().equals("OK")) return "true";
        // The value is passed through as text, so the applet receives exactly what the server
        // sent.
        if (info.get("showPayment" + provider) != null) {
            return (String) info.get("showPayment" + provider);
        }
        return "true";
    }

}
