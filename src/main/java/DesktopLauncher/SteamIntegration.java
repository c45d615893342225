/*
 * Wraps a native SteamGlue library behind JNI methods and keeps an auth ticket. The isSteam gate
 * returns false here, so the constructor returns before loading anything and getInstance returns
 * null. When the gate is true, the constructor loads the library and calls glueInit. If init
 * succeeds, it stores the ticket. The first getAuthTicket call made while logged in waits up to 30
 * seconds for that ticket to be ready.
 */
package DesktopLauncher;

public class SteamIntegration {	
	/**
	 * This gate is checked by the constructor, by getInstance and by BrowserRegion when it adds
	 * "&steam=true" to its URLs.
	 */
	public static boolean isSteam() {
		return false;
	}
	
	private String authTicket;
	private boolean authTicketRequested = false;
	private boolean steamGlueLoadedAndInited = false;
	private boolean steamGlueLoaded = false;
	
	private static SteamIntegration instance;
	
	public SteamIntegration() {
		if (!isSteam()) {
			return;
		}
		
		try {
			System.loadLibrary("SteamGlue");

			// steamGlueLoaded becomes true only after glueInit returns. steamGlueLoadedAndInited
			// holds glueInit's result, so "loaded but not inited" means init returned false.
			steamGlueLoadedAndInited = glueInit();
			steamGlueLoaded = true;
		} catch (Exception ex) {
			System.err.println("Error initializing SteamGlue DLL!   " + ex.getMessage());
			ex.printStackTrace();
		}
		
		if (steamGlueLoadedAndInited) {
			System.out.println("Steam online.");
			authTicket = glueGetAuthTicket();
		} else {
			System.out.println("Steam offline.");
		}
	}
	
	/**
	 * These are bound to the library loaded above. Calling any of them before a successful
	 * loadLibrary throws UnsatisfiedLinkError.
	 */
	private native boolean glueInit();
	private native String glueGetAuthTicket();
	private native boolean glueGetAuthTicketReady();
	private native String glueGetCurrentGameLanguage();
	private native String glueGetAuthorizedOrderIDTick();
	private native int glueCheckOverlayChange();
	private native boolean glueIsLoggedIntoSteam();
	private native void glueShutdown();
	private native void glueSetAchievement(String id);

	public int getOverlayChange() {
		return glueCheckOverlayChange();
	}
	
	public String getCurrentGameLanguage() {
		return glueGetCurrentGameLanguage();
	}
	
	/**
	 * Lazy singleton, built only when isSteam is true. Otherwise instance stays null and null is
	 * returned.
	 */
	public static SteamIntegration getInstance() {
		if (instance == null && isSteam()) {
			instance = new SteamIntegration();
		}
		
		return instance;
	}
	
	public boolean getIsLoggedIntoSteam() {
		return glueIsLoggedIntoSteam();
	}
	
	public String getAuthTicket() {
		// When not logged in, this returns an empty string and leaves authTicketRequested false,
		// so a later call will wait again.
		if (!glueIsLoggedIntoSteam()) {
			System.err.println("User not logged into Steam.");
			return "";
		}
			
		if (!authTicketRequested) {
			// wait up to 30 seconds for the ticket to become ready
			long start = System.currentTimeMillis();
			// The deadline is 30000 ms from now. The empty loop keeps polling readiness until it
			// reports ready or the deadline passes.
			long timeout = System.currentTimeMillis() + 30000;
			
			System.out.println("Waiting on Steam Auth Ticket...");
			while (!glueGetAuthTicketReady() && timeout > System.currentTimeMillis()) { }
				
			// Set whether or not the ticket became ready, so each instance waits at most once.
			authTicketRequested = true;
			if (!glueGetAuthTicketReady()) {
				System.out.println("[WARNING] We had to give up waiting for steam auth ticket to be ready.  Waited " + (System.currentTimeMillis() - start));
			} else {
				System.out.println("Steam Auth Ticket OK");
			}
		}
		// Returns the ticket fetched in the constructor. It is null if glueInit did not succeed.
		return authTicket;
	}
	
	public boolean getSteamGlueLoadedAndInited() {
		return steamGlueLoadedAndInited;
	}
	
	public boolean getSteamGlueLoaded() {
		return steamGlueLoaded;
	}
}
