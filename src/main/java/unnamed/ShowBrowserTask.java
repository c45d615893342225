/*
 * Runnable queued by ManagerThread.showBrowser. On the JavaFX thread it checks the manager's
 * browser field and, when that is set, switches the browser to server selection.
 */
package unnamed;

// JavaFX invoker: show the browser
class ShowBrowserTask implements Runnable {
    final ManagerThread manager;
    ShowBrowserTask(ManagerThread manager) {
        this.manager = manager;
    }
    public void run() {
        // if there is no reference to the browser, bail!
        if (manager.browser == null)
        {
            System.err.println("ManagerThread doesn't know where browser is -- still null.");
            return;
        }

        // let them pick a server
        manager.browser.showServerSelect();
    }
}
