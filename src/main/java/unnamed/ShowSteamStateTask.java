/*
 * Carries the Steam login result from ManagerThread.checkSteam to the JavaFX thread. The values
 * are captured when the task is created, so later changes to the manager's steamLogin do not
 * change what the browser receives. Without a browser nothing is shown.
 */
package unnamed;

// JavaFX invoker: tell the browser what's up with steam
class ShowSteamStateTask implements Runnable {
    final boolean notRegistered;
    final String uuid;
    final String steamId;
    final ManagerThread manager;
    ShowSteamStateTask(ManagerThread manager, boolean inputRegStatus, String inputUUID, String inputSteamId) {
        this.manager = manager;
        notRegistered = inputRegStatus;
        uuid = inputUUID;
        steamId = inputSteamId;
    }
    public void run() {
        // if there is no reference to the browser, bail!
        if (manager.browser == null)
        {
            System.err.println("ManagerThread doesn't know where browser is -- still null.");
            return;
        }

        // hand the steam login state to the browser
        manager.browser.loginWithSteam(notRegistered, uuid, steamId);
    }
}
