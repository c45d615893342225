/*
 * Hosts a WebView that fills this region and steers the launcher's pages. It first shows an inline
 * wait page. The show and login methods load server-select, login or steam-load pages built from
 * Main.baseUrl. The first such load adds one LocationListener, which sends intercepted addresses
 * to the ManagerThread or to the desktop browser. setSelectBlock and showError rewrite the current
 * page. The static openUrl overloads hand a link to the system browser.
 */
package unnamed;

import DesktopLauncher.Main;
import DesktopLauncher.SteamIntegration;

import java.awt.Desktop;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class BrowserRegion extends Region {

    final WebView webView = new WebView();
    final WebEngine engine = webView.getEngine();
    /**
     * Set through setLauncher. It must be non-null before showSteamLoad runs or before a play or
     * steam-load address is intercepted.
     */
    ManagerThread launcher;
    
    /**
     * Makes sure only one LocationListener is added. Otherwise each call to showServerSelect or
     * showSteamLoad would add another, and every navigation would be handled more than once.
     */
    private boolean listening = false;
   
    public BrowserRegion () {
        //apply the styles
        getStyleClass().add("browser");
        
        //add the web view to this region
        getChildren().add(webView);
        
        //load a default page
        String loadingMessage = "<html><body bgcolor='#484747' text='#FFF'><h1 id='wait1' style='display:none;'>Please wait... connecting to 8BitMMO servers...</h1><div id='wait2' style='display:none;'>Please check to make sure you are not behind a proxy or firewall that would block network traffic.<br>You may also want to check twitter/facebook @RetroGameHQ and forums.retrogame.example to see if the servers have fallen over spectacularly.</div><div id='wait3' style='display:none;'><p>x_x</div><script language=javascript>setTimeout( function() { document.getElementById('wait1').style.display=''; }, 2500);  setTimeout( function() { document.getElementById('wait2').style.display=''; }, 10000);  setTimeout( function() { document.getElementById('wait3').style.display=''; }, 30000);</script></body></html></body></html>";
        // Inline page whose timers reveal the wait1 message after 2500 ms, wait2 after 10000 ms
        // and wait3 after 30000 ms. The first real page load replaces it.
        engine.loadContent(loadingMessage);
    }
    
    final String getPlayUrl() {
    	// With baseUrl "", this is "playdesktop/play.html?server=". LocationRunnable finds this
    	// prefix in an address and parses the server number that follows it.
    	return Main.baseUrl + "playdesktop/play.html?server=";
    }
    
    final String getSteamLoadUrl() {
    	return Main.baseUrl + "steamLoad.html";
    }
    
    private String getServerSelectUrl() {
    	// The steam flag is appended only while isSteam is true, for example
    	// "serverselect.php?desktop=true&steam=true".
    	String url = Main.baseUrl + "serverselect.php?desktop=true";
    	if (SteamIntegration.isSteam()) {
    		url += "&steam=true";
    	}
    	return url;
    }

    private String getLoginUrl() {
    	String url = Main.baseUrl + "login.php?desktop=true";
    	if (SteamIntegration.isSteam()) {
    		url += "&steam=true";
    	}
    	return url;
    }

    public void setLauncher(ManagerThread pLauncher) {
    	launcher = pLauncher;
    }
    
    public void showServerSelect() {
    	engine.load(getServerSelectUrl());
    	addLocationListener();
    }
    
    private void addLocationListener() {
    	if (!listening) {
	    	listening = true;
	    	webView.getEngine().locationProperty().addListener(new LocationListener(this));
    	}
	}
    
	final boolean isGameUrl(String url) {
    	// Only the login and server-select pages count as launcher pages. Every other address,
    	// including the play and steam-load pages, returns true and is intercepted. For example,
    	// with baseUrl "", "serverselect.php?desktop=true" returns false.
    	if (url.toLowerCase().startsWith(Main.baseUrl + "login.php")) {
    		return false;
    	} 
    	if (url.toLowerCase().startsWith(Main.baseUrl + "serverselect.php")) {
    		return false;
    	} 
    	
    	return true;
    }

    
    public void showSteamLoad() {
    	engine.load(getSteamLoadUrl());
    	addLocationListener();
    	
    	// The page load starts first, then the launcher is asked for a login. launcher must
    	// already be set.
    	launcher.requestSteamLogin();
    }
    
    @Override protected void layoutChildren() {
        double w = getWidth();
        double h = getHeight();
        // The web view takes the region's full width and height, from the origin, with no margin.
        layoutInArea(webView,0,0,w,h,0, HPos.CENTER, VPos.CENTER);
    }
    
    @Override protected double computePrefWidth(double height) {
        // Preferred size is 750x500. The scene in Main asks for 1000x600.
        return 750;
    }
    
    @Override protected double computePrefHeight(double width) {
        return 500;
    }
    
    /**
     * Opens the url in a new desktop browser, if possible.  Else, it does nothing.
     * 
     * @param url Location to go to.
     */
    public static void openUrl(String url) {
    	// Null or empty input returns without action. A malformed URL prints a stack trace and
    	// nothing opens.
    	if (url == null || url.equals("")) return;
    	
    	try {
    		openUrl(new URL(url));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    }    
    
    public static void openUrl(URL url) {
    	try {
			// toURI rejects addresses that URL accepted but are not valid URIs, such as ones with
			// unencoded spaces. It then prints a stack trace.
			openInBrowser(url.toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
    }    
    
    public static void openInBrowser(URI uri) {
	     // Nothing happens unless AWT Desktop is supported and offers BROWSE. Errors from browse
	     // are printed and not rethrown.
	     if (Desktop.isDesktopSupported()) {
	       Desktop desktop = Desktop.getDesktop();
	       if (desktop.isSupported(Desktop.Action.BROWSE)) {
	         try {
	        	 desktop.browse(uri);
	         }
	         catch (Exception e) {
	        	 e.printStackTrace();
	         }
	       }
	     }
    }
    
    public void showError(String error) {
    	// The message is escaped, so text such as "<b>" appears literally instead of becoming
    	// markup.
    	engine.loadContent("<html><body><b>Error: " + escapeHtml(error) + "</b><hr><p>You may find additional information on the <a href='http://www.retrogame.example/help'>FAQ</a> or at the <a href='http://forums.retrogame.example'>forums</a>.  If you post a new thread asking for help, please include a link to your <a href='http://blog.retrogame.example/log-file-help/'>log</a>.</body></html>");
    }

    /**
     * Escapes the five HTML-special characters so the text shows literally. Null becomes the text
     * "null". Example: a<b&c becomes a&lt;b&amp;c.
     */
    private static String escapeHtml(String text) {
    	if (text == null) return "null";
    	StringBuilder sb = new StringBuilder(text.length());
    	for (char c : text.toCharArray()) {
    		switch (c) {
    			case '&': sb.append("&amp;"); break;
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '"': sb.append("&quot;"); break;
    			case '\'': sb.append("&#39;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }

    private static String escapeJsString(String text) {
    	if (text == null) return "null";
    	StringBuilder sb = new StringBuilder(text.length());
    	for (char c : text.toCharArray()) {
    		switch (c) {
    			// Makes the text safe inside a double-quoted JavaScript literal. For example, a"b
    			// becomes a\"b. U+2028 and U+2029 are escaped because older JavaScript treats them
    			// as line ends inside strings.
    			case '\\': sb.append("\\\\"); break;
    			case '"': sb.append("\\\""); break;
    			case '\'': sb.append("\\'"); break;
    			case '\n': sb.append("\\n"); break;
    			case '\r': sb.append("\\r"); break;
    			case '\u2028': sb.append("\\u2028"); break;
    			case '\u2029': sb.append("\\u2029"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }

	public void setSelectBlock(String html, boolean allowBack) {
    	if (allowBack) {
    		// The back link is appended before escaping, so its own quotes are escaped too.
    		html = html + "<p><a href='" + this.getServerSelectUrl() + "'>Back to Server Select &gt;&gt;</a>";
    	}
    	// Requires an element with id selectBlock on the current page. The whole fragment becomes
    	// one string literal, so quotes inside it cannot end the statement.
    	engine.executeScript("document.getElementById('selectBlock').innerHTML = \"" + escapeJsString(html) + "\";"); 
	}

	public void loginWithSteam(boolean useSteamLogin, String supersecretcode, String steamUserId) {
		if (useSteamLogin) {
			// load the login page with the player's uuid and steam id
			engine.load(this.getLoginUrl() + "&steamSkipAuth=true&UUID=" + supersecretcode + "&steamID=" + steamUserId); 
		} else {
			// Falling back to server select also adds the location listener if it is not yet
			// added.
			this.showServerSelect();
		}
	}
}
