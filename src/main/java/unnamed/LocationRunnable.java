package unnamed;

class LocationRunnable implements Runnable {
	
	final String url;
	final LocationListener listener;
	
	LocationRunnable(LocationListener pListener, String pUrl) {
		listener = pListener;
		url = pUrl;
	}
	
	@Override
	public void run() {
		if (url == null || url.equals("")) return;
		
		if (listener.owner.isGameUrl(url)) {
			// stop the browser from loading this url
			listener.owner.webView.getEngine().getLoadWorker().cancel(); 
				
			if (url.contains(listener.owner.getPlayUrl())) {
				System.out.println("Requesting kick-off of update process.");
				// For a URL that holds the play prefix followed by "12", this gives 12. Any text
				// after the digits, such as "/", "&..." or "#...", is left out.
				String idText = url.substring(url.indexOf(listener.owner.getPlayUrl()) + listener.owner.getPlayUrl().length());
				int serverId = Integer.parseInt(idText.split("[^0-9]", 2)[0]);
				listener.owner.launcher.requestBootup(serverId);
			} else if (url.contains(listener.owner.getSteamLoadUrl())) {
				System.out.println("Requesting steam auth.");
				listener.owner.launcher.requestSteamLogin(); 
			} else {
				// other urls get opened in an external/default browser
				BrowserRegion.openUrl(url);
			}
		}
	}
}
