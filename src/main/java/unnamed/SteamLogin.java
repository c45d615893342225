/*
 * Logs in at the backend with a Steam auth ticket during construction, trying up to five times,
 * and keeps the parsed JSON reply for queries. attemptLogin decides whether to retry or stop. Only
 * an empty reply, or a status containing "temporary connection error", leads to another try.
 * Afterwards isLoggedIn, getField and isRegistered read whatever reply was stored last.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

// Login with a Steam auth ticket at the web backend
public class SteamLogin {

    // login flag, not used
    private boolean loggedIn = false;

    // this contains the login info loaded from the server, null if there was a loading problem
    private JSONObject loginInfo;

    // main constructor - initialize with the steam auth ticket
    public SteamLogin(String authTicket)
    {
        // try to login, with retries
        loginWithRetry(authTicket);
    }

    // get the login url, without the ticket
    private String getLoginUrl()
    {
        return DesktopLauncher.Main.baseUrl + "steam.php?do=login&ticket=";
    }

    // try to login up to five times until we succeed
    private void loginWithRetry(String authTicket)
    {
        // In the worst case this makes five fetchPage calls, each with its own tries and pauses,
        // plus 2 seconds between logins, all blocking the caller.
        for (int i=0; i<5; i++)
        {
            if (attemptLogin(authTicket))
            {
                System.out.println("Finished with Steam Information Download.");
                break;
            }
            else
            {
                System.out.println("Error with Steam information download -- should retry.");
                try
                {
                    TimeUnit.SECONDS.sleep(2);
                }
                catch (InterruptedException ex)
                {
                    // Restores the interrupt flag. The loop keeps going, but any later sleep then
                    // ends at once.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    // return true if login was successful or that retry seems unlikely to fix
    // only return false if we're confident this is a situation that might fix itself after retry
    private boolean attemptLogin(String authTicket)
    {

        System.out.println("Attempting Steam login with " + authTicket.length());
        
        // set the login
        String loginResult = WebFetcher.fetchPage(getLoginUrl() + authTicket);

        // fetchPage returns an empty string once its own tries fail, and this case is worth a
        // retry.
        if (loginResult.equals(""))
        {
            System.err.println("Problem getting steam login information.");
            return false;
        }

        try
        {
            // loginInfo is overwritten on every attempt, so after the loop it holds the last reply
            // that was parsed.
            loginInfo = (JSONObject) JSONValue.parse(loginResult);

            // if not logged in, that's a problem
            if (!loginInfo.get("status").equals("OK"))
            {
                System.err.println("Problem logging in: "+ loginInfo.get("status"));
                System.err.println("error desc: "+ loginInfo.get("errordesc"));

                // only a temporary connection error is worth a retry
                if (!((String)loginInfo.get("status")).contains("temporary connection error"))
                {
                    // Any other non-OK status ends the retries. The reply stays stored, and
                    // isLoggedIn reports false for it.
                    return true;
                }

                // this is an error condition that should be worth a retry
                return false;
            }

            // all worked, we're logged in
            return true;
        } catch (Exception e)
        {
            // returning true here as problems parsing usually won't be helped by retry
            System.err.println("Problem parsing steam login JSON.  This was received: " + loginResult);
            return true;
        }

    }

    public boolean isLoggedIn()
    {
        // logged in if the login info was loaded with an OK status
        return (loginInfo != null && loginInfo.get("status").equals("OK"));
    }

    // get a field of the login info
    public String getField(SteamField field)
    {
        if (loginInfo == null) return null;
        // Looks up by the constant's name; for example, SteamField.gamename reads the "gamename"
        // key.
        return (String) loginInfo.get(field.toString());
    }

    // whether the steam user is registered
    public boolean isRegistered()
    {
        if (loginInfo == null) return false;
        return (boolean) loginInfo.get("registered");
    }

}
