/*
 * Runnable that ManagerThread queues onto the JavaFX application thread. When it runs, it reads
 * the manager's browser field and asks it to show the Steam loading view.
 */
package unnamed;

// JavaFX invoker: hide the browser
class HideBrowserTask implements Runnable {
    final ManagerThread manager;
    HideBrowserTask(ManagerThread manager) {
        this.manager = manager;
    }
    public void run() {
        // if there is no reference to the browser, bail!
        if (manager.browser == null)
        {
            System.err.println("ManagerThread doesn't know where browser is -- still null.");
            return;
        }

        manager.browser.showSteamLoad();
    }
}
