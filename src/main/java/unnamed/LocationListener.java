/*
 * Receives each location change of a BrowserRegion's web engine and passes the new address to a
 * LocationRunnable.
 */
package unnamed;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class LocationListener implements ChangeListener {
	final BrowserRegion owner;
	
	LocationListener(BrowserRegion pOwner) {
		owner = pOwner;
	}
	
	public void onLocationChanged(ObservableValue ov, String oldValue, String newValue) {
		// Only the new address is kept. It is handled later on the JavaFX application thread
		// through runLater, not inside this change notification.
		Platform.runLater(new LocationRunnable(this, newValue));
	}
	
	// forwards the untyped ChangeListener callback to the typed handler above
	@Override
	public void changed(ObservableValue observable, Object oldValue, Object newValue) {
		onLocationChanged(observable, (String)oldValue, (String)newValue);
	}
}
