/*
 * Carries a status message and a retry flag from ManagerThread.showStatus to the JavaFX thread,
 * where they are written into the browser's server select block. If no browser is set, only an
 * error line is printed.
 */
package unnamed;

// JavaFX invoker: write a message in the server select display
class ShowStatusTask implements Runnable {
    final String status;
    final boolean showRetry;
    final ManagerThread manager;
    ShowStatusTask(ManagerThread manager, String inputStatus, boolean retry) {
        this.manager = manager;
        status = inputStatus;
        showRetry = retry;
    }
    public void run() {
        // if there is no reference to the browser, bail!
        if (manager.browser == null)
        {
            System.err.println("ManagerThread doesn't know where browser is -- still null.");
            return;
        }
        // set the select block for the server
        manager.browser.setSelectBlock(status, showRetry);
    }
}
