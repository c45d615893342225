/*
 * Runnable for the JavaFX thread that shows a stored error message in the manager's browser, or
 * logs to stderr when no browser is known.
 */
package unnamed;

// JavaFX invoker: show an error message in place of the browser page
class ShowErrorTask implements Runnable {
    final String error;
    final ManagerThread manager;
    ShowErrorTask(ManagerThread manager, String inputError) {
        this.manager = manager;
        error = inputError;
    }
    /**
     * Reads manager.browser when run rather than when built, so a browser set after construction
     * is still used.
     */
    public void run() {
        // if there is no reference to the browser, bail!
        if (manager.browser == null)
        {
            System.err.println("ManagerThread doesn't know where browser is -- still null.");
            return;
        }

        // let them know what went wrong
        manager.browser.showError(error);
    }
}
