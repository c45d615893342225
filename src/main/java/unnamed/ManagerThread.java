/*
 * Does the launcher's background work on its own thread. run() first fetches the remote JSON
 * config, which gives the launcher version to compare and a frontend base URL to use. It then
 * polls every 150 ms for the flags that callers set through requestBootup and requestSteamLogin. A
 * boot goes through ServerInfo, the hashed client directory, a version check, downloads,
 * launcher.html and ServerLauncher. A Steam request builds the SteamLogin that a later boot writes
 * into launcher.html, so the login has to finish before the boot for its details to appear. All UI
 * changes are posted to the JavaFX thread as small task objects that read the shared browser
 * field.
 */
package unnamed;

import DesktopLauncher.Main;
import DesktopLauncher.SteamIntegration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Random;
import java.util.Scanner;
import java.util.zip.CRC32;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

// Background thread that checks the launcher version, boots the selected server and handles the Steam login.
public class ManagerThread extends Thread {

    // local launcher version
    private final int localVersion = 11;

    // where the remote launcher configuration lives
    private String configUrl = System.getProperty("configUrl", "http://static.game.example/launcherConfig.txt");
    /**
     * Cached launcher version from the remote config. A value of 0 means it was not fetched yet or
     * the fetch failed, and fetchRemoteConfig treats 0 as a reason to fetch again.
     */
    private int remoteVersion = 0;

    // when non-zero, this is the id of the server that should be booted
    private volatile int pendingServerId = 0;

    // when true, a steam login has been requested
    private volatile boolean steamLoginPending = false;

    // when set to false, this thread ends running
    private volatile boolean running = true;
    
    // our browser region
    BrowserRegion browser;

    /**
     * Created lazily by checkSteam on the first Steam login request and reused afterwards; it
     * stays null if native loading failed.
     */
    SteamIntegration steam;
    /**
     * Set by checkSteam and read by bootServer when writing launcher.html. It is null until a
     * Steam login has been attempted.
     */
    SteamLogin steamLogin;

    // public constructor
    public ManagerThread(BrowserRegion inputBrowser)
    {
        browser = inputBrowser;
        return;
    }

    // when to booting request comes in, we store the ID here until we're ready
    public boolean requestBootup(int serverId)
    {
        // if there's already a booting in progress, deny this
        if (pendingServerId != 0)
        {
            // Because 0 also means nothing is pending, a request for serverId 0 is accepted but
            // never boots. Any request made while another id is pending is refused.
            return false;
        }

        // this kicks off the bootup
        pendingServerId = serverId;
        // The field is volatile, so the polling loop in run() sees this write on its next pass, at
        // most about 150 ms later.
        return true;
    }

    public void requestSteamLogin()
    {
        // Only raises a flag; the Steam work happens later on this thread's loop, not on the
        // caller's thread.
        steamLoginPending = true;
    }

    // call this to stop the main thread gracefully
    public void stopRunning()
    {
        // The loop exits after its current pass. A boot or login already in progress runs to
        // completion first.
        running = false;
    }

    // checks the launcher version, then handles pending bootups and steam logins until stopped
    public void run()
    {
        // log our local version number
        System.out.println("Local launcher version:" + localVersion);

        // we should check for latest launcher version available from server
        remoteVersion = getRemoteVersion();
        System.out.println("Remote launcher version:" + remoteVersion);

        // A 0 here means the config could not be fetched or parsed. The loop below still starts,
        // so requests are processed even after this error is shown.
        if (remoteVersion == 0)
        {
            // error handling for if we couldn't get the latest version from the server
            showError("Trouble getting latest launcher version online.<br>Please check to make sure you are not behind a proxy or firewall that would block network traffic.");
        }
        else if (remoteVersion > localVersion)
        {
            // error handling for if the launcher is out of date
            showError("Launcher is out of date!<p><ul><li>If you downloaded this from game.example, please download the latest desktop edition from there.</li><li>If you downloaded from Steam, please allow time for Steam to update the launcher.</li></ul>");
        }
        else
        {
            // if we're running from steam, we might be able to hide the browser
            if (SteamIntegration.isSteam())
            {
                // On Steam the Steam loading view is shown instead of server selection; server
                // selection appears later through showBrowser after a launch.
                hideBrowser();
            }
            else
            {
                showBrowser();
            }
        }

        // Each pass handles at most one boot and then one Steam login, in that order. A login
        // requested in the same pass as a boot is therefore not yet in that boot's launcher.html.
        while (running)
        {
            if (pendingServerId != 0)
            {
                bootServer();
                // Cleared after bootServer returns, whether it succeeded or bailed early, so a
                // failed boot frees the slot for a new request.
                pendingServerId = 0;
            }

            if (steamLoginPending)
            {
                checkSteam();
                // Reset after checkSteam returns, so a login requested while one is running is
                // dropped rather than queued.
                steamLoginPending = false;
            }

            try
            {
                // This sleep sets the polling granularity. An interrupt only ends the sleep early,
                // and the loop then checks running again.
                Thread.sleep(150);
            } catch (InterruptedException ex) {
                // okay if this is interrupted.
            }
        }
    }

    /**
     * Reads pendingServerId throughout. The id cannot change mid-boot because requestBootup
     * refuses new ids until the field is cleared.
     */
    private void bootServer()
    {
        // let them know what's going on here
        showStatus("Initializing...", false);

        System.out.println("Kicking off bootup of serverID " + pendingServerId);

        // loading resource parameters for the selected server
        ServerInfo server = new ServerInfo(pendingServerId);

        // bail if there was a loading problem
        if (!server.isLoaded())
        {
            System.out.println("Error downloading server information.");
            // Errors use mightRetry true so the user can try again; after the return, run() clears
            // the pending id.
            showStatus("Error downloading server information.  Please try again later.", true);
            return;
        }
        
        // can't do this if the server isn't online
        if (!server.isOnline())
        {
            String statusMessage = "Cannot connect to server now: " + server.getStatus();
            System.out.println(statusMessage);
            showStatus(statusMessage, true);
            return;
        }

        System.out.println("Server is: " + server.getStatus());
        System.out.println("Getting assets from: " + server.getWebResourceFolder());
        System.out.println("Will connect to: " + server.getFqdn() + ":" + server.getPort());
        System.out.println("Ready to go?: " + server.isOnline());

        // work out the client directory that should be available for this download
        String clientDir = getClientDir(server.getWebResourceFolder());
        System.out.println("We will store to:" + clientDir);

        // make sure the client directory exists
        ensureDirectory(clientDir);

        // don't allow installation on linux in a folder whose path contains spaces
        if (
            DesktopLauncher.Main.osType == 1 // linux
            && clientDir.contains(" ")
           )
        {
            // The directory was already created above, so it remains on disk even though the boot
            // stops here.
            System.err.println("Your home folder path contains spaces.  Please run the game as a user whose home folder does not contain spaces.");
            showError("Your home folder path contains spaces.  Please run the game as a user whose home folder does not contain spaces.");
            return;
        }

        // get the client version locally and remotely, compare against one another
        int localVersion = getLocalClientVersion(clientDir);
        // Both versions are 0 when unknown: for the local one, a missing or unreadable
        // version.txt; for the remote one, a failed fetch.
        int remoteVersion = getRemoteClientVersion(server.getWebResourceFolder());

        // with no local version the client is fetched, even if the server's version is unknown (0)
        if (localVersion == 0 || localVersion < remoteVersion)
        {
            // Example: local 3 and remote 4 downloads; local 4 and remote 4 skips; local 5 and
            // remote 0 skips, because 0 forces a download only on the local side.
            System.out.println("Client not up to date... server version " + remoteVersion + " / local version: " + localVersion);

            // files to download
            String[] downloads = {"HTMudWeb.jar", "HTMudWeb.zip", "pulpcore-player-0.11.jar"};

            // iterate through the downloads and retrieve them
            int i = 0;
            // The three files are fetched in order, and the first failure stops the loop.
            // version.txt is then left unwritten, so the next boot downloads everything again.
            for (String currentDownload : downloads)
            {
                // The counter shows how many files have finished, so the messages read 0/3, 1/3
                // and 2/3.
                showStatus("Downloading game updates (" + i + "/" + downloads.length + ")...", false);

                System.out.println("Downloading " + currentDownload);

                // attempt to download the file from the web folder
                if (!downloadFile(server.getWebResourceFolder() + currentDownload, clientDir + currentDownload))
                {
                    System.out.println("Error during download of " + currentDownload);

                    // let the user know there's a problem during the download
                    showStatus("Error during download.  Please try again later!", true);
                    return;
                }

                i++;
            }

            // write the version file for the client
            writeVersionFile(clientDir, remoteVersion);

        }
        else
        {
            System.out.println("Client is up to date.");
        }

        // we should be clear to let them know what's in store here
        showStatus("Launching...", false);

        // write a launcher html file
        writeLauncherHtml(clientDir, server, steamLogin);

        // launch applet, letting the user know if it could not be started
        if (!ServerLauncher.getInstance().launch(clientDir))
        {
            // On launch failure the browser is not switched back to server selection. The pending
            // id stays set until run() clears it.
            showStatus("Error launching the game.  Please try again later.", true);
            return;
        }

        // bring browser back to forward
        showBrowser();

        // release the pending server ID
        pendingServerId = 0;
    }

    // gets the client directory path for the given web resource folder
    public String getClientDir(String webResourceFolder)
    {
        // Used as the folder name only if UTF-8 encoding were unsupported, which would put every
        // server in the same directory.
        String hashedFolder = "default";

        try
        {
            // get a CRC32 hash of the folder name as bytes
            CRC32 crc32 = new CRC32();
            // The same web resource folder always hashes to the same directory, so each server's
            // files persist between runs. Two servers with the same folder URL share one client.
            crc32.update(webResourceFolder.getBytes("UTF-8"));

            // get a long, convert to hexadecimal for the folder name
            hashedFolder = Long.toHexString(crc32.getValue());

        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // get the appdata folder, falling back to the user's home folder
        String sAppdataFolder;
        // APPDATA is checked first; without it the data lives in a hidden folder under the user's
        // home.
        if (System.getenv("APPDATA") != null) {
                sAppdataFolder = System.getenv("APPDATA") + File.separator + "8BitMMO";
        } else {
                sAppdataFolder = System.getProperty("user.home") + File.separator + ".8BitMMO";
        }

        // The trailing separator is required because callers append file names directly, as in
        // clientDir + "version.txt".
        return sAppdataFolder + File.separator + "Clients" + File.separator + hashedFolder + File.separator;
    }

    // ensures the specified directory exists
    private void ensureDirectory(String path)
    {
        File newDir = new File(path);
        // mkdirs also creates missing parents. Its boolean result is ignored, so a failure only
        // surfaces later, when files are written into the directory.
        newDir.mkdirs();
    }

    // download file and return result to let the GUI know how it went
    private boolean downloadFile(String source, String dest)
    {
        // attempt the download; both files are closed when it ends
        try (ReadableByteChannel rbc = Channels.newChannel(new URL(source).openStream());
             FileOutputStream fos = new FileOutputStream(dest))
        {
            // Asks for up to Long.MAX_VALUE bytes so the whole stream is copied. Any IOException,
            // including a failed URL open, makes the method return false.
            fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

        // signify that things went smoothly
        return true;
    }

    // get the version of client running in the specified web resource folder
    // return 0 if any errors
    public int getRemoteClientVersion(String webResourceFolder)
    {
        try
        {
            // fetchPage returns an empty string after its tries fail. parseInt then throws, so
            // every failure path ends in 0.
            return Integer.parseInt(
                    WebFetcher.fetchPage(webResourceFolder + "version.txt")
                    );

        } catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    // get the version of the client locally installed
    // return 0 if there is no version file available or it holds no version
    public int getLocalClientVersion(String clientDir)
    {
        try
        {
            // attempting to access local version file
            String fileName = clientDir + "version.txt";
            try (Scanner scanner = new Scanner(new File(fileName))) // read the version.
            {
                // Only the first whitespace-separated token is read. A missing file, an empty file
                // or a non-numeric token each throws, and all three map to 0.
                return Integer.parseInt(scanner.next());
            }

        } catch (IOException | RuntimeException e)
        {
            // this usually just means the file didn't exist
            return 0;
        }
    }

    // write the local version to the version file
    public void writeVersionFile(String clientDir, int version)
    {
        try
        {
            // PrintWriter replaces any existing file. If the file cannot be created, the version
            // is not stored and the next boot downloads again.
            PrintWriter pw = new PrintWriter(clientDir + "version.txt");
            pw.println(version);
            pw.close();

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    // write the launcher html file used to boot the applet
    // serverInfo is the ServerInfo object containing all the info about the server we'll boot
    // steamLogin should contain null if we're not a steam login, or the SteamLogin object if we are
    public void writeLauncherHtml(String clientDir, ServerInfo serverInfo, SteamLogin steamLogin)
    {
        try
        {
            // the launcher file in the client directory
            String fileName = clientDir + "launcher.html";

            // The page is rebuilt and overwritten on every boot, so its server and login values
            // always come from the current launch.
            PrintWriter pw = new PrintWriter(fileName);
            pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            pw.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"");
            pw.println("    \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">        ");
            pw.println("<html>");
            pw.println("<head>");
            pw.println("    <style type=\"text/css\">");
            pw.println("    body {");
            pw.println("        background: #000000; ");
            pw.println("        color: #aaaaaa; ");
            pw.println("        font-family: sans-serif; ");
            pw.println("        text-align: center; ");
            pw.println("        margin-top: 5em;");
            pw.println("    }");
            pw.println("    a:link {color: #F88113; text-decoration: none}");
            pw.println("    a:visited {color: #ad5a0d; text-decoration: none}");
            pw.println("    a:active {color: #F88113; text-decoration: none}");
            pw.println("    a:hover {color: #F88113; text-decoration: underline}");
            pw.println("    </style>");
            pw.println("    <title>HTMudWeb</title>");
            pw.println("</head>");
            pw.println("  ");
            pw.println("<body>");
            pw.println("");
            pw.println("<div id=\"game\">");
            pw.println("<script type=\"text/javascript\"><!--");
            pw.println("pulpcore_width = 1200;");
            pw.println("pulpcore_height = 680;");
            pw.println("pulpcore_archive = \"HTMudWeb.jar\";");
            pw.println("pulpcore_assets = \"HTMudWeb.zip\";");
            pw.println("pulpcore_scene = \"HTMud.MainMenu\";");
            pw.println("//--> ");
            pw.println("</script> ");
            pw.println("<script type=\"text/javascript\" src=\"pulpcore.js\"></script>");
            pw.println("<noscript><p>To play, enable JavaScript from the Options or Preferences menu.</p></noscript>");
            pw.println("</div>");
            pw.println("");
            pw.println("<div id=\"source\" style=\"margin: 5em auto 0 auto;\">");
            pw.println("    <a href=\"http://www.interactivepulp.com/pulpcore/\">Powered by PulpCore</a>");
            pw.println("    <blockquote style=\"margin-top: 5em; text-align: left\">");
            pw.println("        <div></div>");
            pw.println("    </blockquote>");
            pw.println("</div>");
            pw.println("");
            // The applet parameters below carry the values for this launch; the markup around them
            // is fixed.
            pw.println("<applet name=\"8BitMMO\" code=\"pulpcore.platform.applet.CoreApplet.class\" width=\"1280\" height=\"720\" archive=\"HTMudWeb.jar\" MAYSCRIPT >");
            pw.println("<param name=\"scene\" value=\"HTMud.MainMenu\">");
            pw.println("<param name=\"assets\" value=\"HTMudWeb.zip\">");
            pw.println("<param name=\"serverName\" value=\"" + serverInfo.getFqdn() + "\">");
            pw.println("<param name=\"serverPort\" value=\"" + serverInfo.getPort() + "\">");
            pw.println("<param name=\"showPaymentSelect\" value=\"true\">");
            // getPaymentOption gives "true" unless the server info supplies its own value, so each
            // provider is shown by default.
            pw.println("<param name=\"showPaymentAmazon\" value=\"" +  serverInfo.getPaymentOption("Amazon") + "\">");
            pw.println("<param name=\"showPaymentGoogle\" value=\"" +  serverInfo.getPaymentOption("Google") + "\">");
            pw.println("<param name=\"showPaymentBitcoin\" value=\"" +  serverInfo.getPaymentOption("Bitcoin") + "\">");
            pw.println("<param name=\"showPaymentHumbleWidget\" value=\"" +  serverInfo.getPaymentOption("HumbleWidget") + "\">");
            // pass the steam login details to the applet if we have them
            if (steamLogin != null && steamLogin.isLoggedIn())
            {
                // Steam parameters are added only after a successful login. An absent or failed
                // login leaves the page without them.
                pw.println("<param name=\"" + "steam" + "\" value=\"" + "true" + "\">");
                pw.println("<param name=\"" + "username" + "\" value=\"" + steamLogin.getField(SteamField.gamename) + "\">");
                // The password parameter is left out entirely when that field is empty.
                if (!steamLogin.getField(SteamField.gamepass).equals("")) {
                    pw.println("<param name=\"" + "userpass" + "\" value=\"" + steamLogin.getField(SteamField.gamepass) + "\">");
                }
                pw.println("<param name=\"" + "portaluid" + "\" value=\"" + steamLogin.getField(SteamField.steamID) + "\">");

                pw.println("<param name=\"" + "UUID" + "\" value=\"" + steamLogin.getField(SteamField.uuid) + "\">");

                pw.println("<param name=\"" + "SteamCurrentGameLanguage" + "\" value=\"" + SteamIntegration.getInstance().getCurrentGameLanguage() + "\">");
            }

            // bgmFolder - the install dir's bgm folder if it has music, otherwise the appdata one
            if (new File(getInstallDir() + File.separator + "bgm" + File.separator + "musicVer.txt").canRead())
                pw.println("<param name=\"bgmFolder\" value=\"" + getInstallDir() + File.separator + "bgm" + "\">");
            else
                pw.println(
                    "<param name=\"bgmFolder\" value=\""
                    + (System.getenv("APPDATA") != null
                        ? System.getenv("APPDATA") + File.separator + "8BitMMO"
                        : System.getProperty("user.home") + File.separator + ".8BitMMO")
                    + File.separator + "bgm" + "\">"
                    );
            
            pw.println("</applet>");
            pw.println("");
            pw.println("</body>");
            pw.println("</html>");
            // The HTML is closed here, before the Steam files are handled, so a failure below
            // cannot leave the page incomplete.
            pw.close();

            // if we are in steam, drop off the app ID and the Steam API so we can get on Steam!
            if (SteamIntegration.isSteam())
            {
                // write the steam_appid file so we can get on Steam
                PrintWriter steamWriter = new PrintWriter(clientDir + "steam_appid.txt");
                // print rather than println, so the file holds only the digits with no line
                // ending.
                steamWriter.print(250420);
                steamWriter.close();

                // now we should copy the steam libraries into the directory so that we can initialize Steam and log in
                try
                {
                    // Each osType value copies its own pair of native libraries from the working
                    // directory into the client directory. Any other value copies nothing.
                    if (DesktopLauncher.Main.osType == 0) {
                        copyFile(new File("steam_api.dll"), new File(clientDir + "steam_api.dll"));
                        copyFile(new File("SteamGlue.dll"), new File(clientDir + "SteamGlue.dll"));
                    } else if (DesktopLauncher.Main.osType == 1) {
                        copyFile(new File("libsteam_api.so"), new File(clientDir + "libsteam_api.so"));
                        copyFile(new File("libSteamGlue.so"), new File(clientDir + "libSteamGlue.so"));
                    } else if (DesktopLauncher.Main.osType == 2) {
                        copyFile(new File("libsteam_api.dylib"), new File(clientDir + "libsteam_api.dylib"));
                        copyFile(new File("libSteamGlue.jnilib"), new File(clientDir + "libSteamGlue.jnilib"));
                    }
                } catch (IOException ex) {
                    // A copy failure is only logged, and the launch goes on without the libraries.
                    System.err.println("Could not copy steam dlls.");
                    ex.printStackTrace();
                }

            }
            else
            {
                // this is not Steam so we should get rid of these Steam dependencies
                if (DesktopLauncher.Main.osType == 0) {
                    // delete results are ignored, so files that are already missing are fine. This
                    // keeps a directory used earlier under Steam from still holding its Steam
                    // files.
                    new File(clientDir + "steam_api.dll").delete();
                    new File(clientDir + "SteamGlue.dll").delete();
                } else if (DesktopLauncher.Main.osType == 1) {
                    new File(clientDir + "libsteam_api.so").delete();
                    new File(clientDir + "libSteamGlue.so").delete();
                } else if (DesktopLauncher.Main.osType == 2) {
                    new File(clientDir + "libsteam_api.dylib").delete();
                    new File(clientDir + "libSteamGlue.jnilib").delete();
                }
                
                new File(clientDir + "steam_appid.txt").delete();
            }

            // all done - launcher should now be at target dir + "launcher.html"
        } catch (FileNotFoundException e)
        {
            // A file that cannot be created skips the rest of this method, but bootServer still
            // goes on to launch.
            e.printStackTrace();
        }
    }


    // return the latest version
    public int getRemoteVersion()
    {
        // fetch remote config if necessary
        fetchRemoteConfig();
        return remoteVersion;
    }

    // fetch remote config from path specified
    public void fetchRemoteConfig()
    {
        // if we already know the version we're done
        if (remoteVersion != 0) return;

        try // failures here are logged and leave the version at 0
        {

            // remote config fetch
            String remoteConfig = WebFetcher.fetchPage(configUrl);
            // A reply that cannot be parsed gives null, which is reported here. A reply that is
            // not an object throws ClassCastException, and a missing or non-Long launcherVersion
            // throws at the cast below; both are caught and leave the version at 0.
            JSONObject configObject = (JSONObject) JSONValue.parse(remoteConfig);

            if (configObject == null) {
                System.err.println("Could not parse remote overall config JSON.");
                return;
            }

            // parse and store the launcher version from JSON
            remoteVersion = (int) (long) ((Long) configObject.get("launcherVersion"));

            // pick a random frontend server
            Random r = new Random();
            // Each run picks one frontend at random, and ServerInfo and SteamLogin later build
            // their URLs from it. An empty or missing array throws here after remoteVersion is
            // already set, leaving baseUrl unchanged.
            JSONArray frontendServerArray = (JSONArray) configObject.get("frontendServers");
            DesktopLauncher.Main.baseUrl = (String) frontendServerArray.get(r.nextInt(frontendServerArray.size()));
            System.out.println(frontendServerArray.size() + " frontend servers available - going with " + DesktopLauncher.Main.baseUrl);

        } catch (Exception ex) {
            System.err.println("Exception while getting remote overall config JSON.");
            ex.printStackTrace();
        }

    }

    /**
     * These helpers only queue a task. Each task reads browser when it runs on the JavaFX thread,
     * not when it is queued.
     */
    private void showBrowser() {
        // run this on the JavaFX application thread instead of running directly
        javafx.application.Platform.runLater(new ShowBrowserTask(this));
    }

    // let the browser know it should show an error
    private void showError(String errorMessage) {
        // run this on the JavaFX application thread instead of running directly
        javafx.application.Platform.runLater(new ShowErrorTask(this, errorMessage));
    }

    // hide the browser on the JavaFX application thread
    private void hideBrowser() {
        // run this on the JavaFX application thread instead of running directly
        javafx.application.Platform.runLater(new HideBrowserTask(this));
    }

    // display a message to the user on the JavaFX application thread
    // if mightRetry is true, show retry button
    // if it is false, show back button
    public void showStatus(String message, boolean mightRetry) {
        // run this on the JavaFX application thread instead of running directly
        javafx.application.Platform.runLater(new ShowStatusTask(this, message, mightRetry));
    }

    // tell the browser what's up with steam
    public void showSteamState(boolean isNotRegistered, String uuid, String steamLoginId) {
        // run this on the JavaFX application thread instead of running directly
        javafx.application.Platform.runLater(new ShowSteamStateTask(this, isNotRegistered, uuid, steamLoginId));
    }

    // copy a file using file channels
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies source.size() bytes in one call. Each channel that was opened is closed in
            // the finally block even if the transfer fails.
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    // log in with Steam and report the result to the browser
    private void checkSteam() {

        // bail if we're not even in Steam
        if (!SteamIntegration.isSteam())
        {
            return;
        }

        try
        {

            // establish Steam connection
            if (steam == null) {
                // getInstance can throw UnsatisfiedLinkError when native libraries fail to load.
                // steam then stays null, so the next request tries again.
                steam = SteamIntegration.getInstance();
            }

        } catch (UnsatisfiedLinkError ex) {
            System.err.println("Steam could not be initialized -- DLL Problem?");
            System.err.println(ex.getMessage());
            ex.printStackTrace();

            // let them know that steam has a problem
            showError("Error initializing Steam.  Try checking game integrity cache, or disabling antivirus that might be interfering with DLL load.");
            return;
        }


        // Past the catch above, steam is known to be non-null.
        if (!steam.getSteamGlueLoaded()) {
            System.err.println("Steam could not be initialized.");

            // let them know that steam has a problem
            showError("Error initializing Steam.  Try checking game integrity cache, or disabling antivirus that might be interfering with DLL load.");
            return;
        }

        // if integration is inited and we're logged into steam, we can boot
        if (steam.getSteamGlueLoadedAndInited()
            && steam.getIsLoggedIntoSteam())
        {
            // let's get their auth ticket so that the server can verify who's logged into steam
            if (steam == null || steam.getAuthTicket() == null || steam.getAuthTicket().equals(""))
            {
                System.err.println("Could not get Steam Auth Ticket.");

                // let them know that steam has a problem
                showError("Could not get a Steam Auth Ticket.  Please ensure Steam is running and that you are logged into Steam.  Then relaunch this program.");
                return;
            }

            // SteamLogin contacts the backend in its constructor, with several tries and pauses.
            // That blocks this thread and delays any boot requested meanwhile.
            steamLogin = new SteamLogin(steam.getAuthTicket());

            // report the login result to the browser
            System.out.println("Steam login complete, result:");
            System.out.println("Steam username:" + steamLogin.getField(SteamField.gamename));
            // A login with a non-OK status or an unparsable reply still replaces the previous
            // steamLogin, so a later boot writes no Steam parameters.
            if (!steamLogin.isLoggedIn())
            {
                showError("Error communicating with Steam.  Please try again later.");
            }
            else
            {
                // The first argument is inverted: the browser receives true when the account is
                // not registered.
                showSteamState(!steamLogin.isRegistered(), steamLogin.getField(SteamField.uuid), steamLogin.getField(SteamField.steamID));
            }

        }
        else
        {
            System.err.println("Not logged into steam.");

            // let them know that steam has a problem
            showError("Please ensure Steam is running and that you are logged into Steam -- then relaunch this program.");
            return;
        }
    }

    // get install directory: the folder of the running jar, URL-decoded
    public String getInstallDir() {
        // Removes the jar file name from the code source path, leaving its folder with a trailing
        // slash. If the class was loaded from a directory, the path stays unchanged.
        String jarDir =
            Main.class.getProtectionDomain().getCodeSource().getLocation().getPath().replace("DesktopLauncher.jar", "")
            ;

        // URL paths escape characters such as spaces (as %20), so the path is decoded before it is
        // used with File.
        return URLDecoder.decode(jarDir);
    }

}
