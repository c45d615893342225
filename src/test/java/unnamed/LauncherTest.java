package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class LauncherTest {

    @Test
    void startShowsLoadingPageWhileManagerThreadAsksForConfig() throws Exception {
        // a configuration server that takes the request and never answers
        try (ServerSocket silent = new ServerSocket(0)) {
            // The connection succeeds through the socket's backlog, but nothing ever reads or
            // answers, so the request hangs.
            Launcher launcher = new Launcher("http://127.0.0.1:" + silent.getLocalPort() + "/launcherConfig.txt");
            launcher.waitForPage("Please wait... connecting to 8BitMMO servers...");
            assertTrue(launcher.region.launcher.isAlive());
            // Closing the socket ends the hanging request so close can join the launcher thread.
            silent.close();
            launcher.close();
        }
    }

    @Test
    void unreachableConfigShowsError() throws Exception {
        int closedPort;
        // The port is free once this block ends, so connecting to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        Launcher launcher = new Launcher("http://127.0.0.1:" + closedPort + "/launcherConfig.txt");
        launcher.waitForPage("Error: Trouble getting latest launcher version online.");
        launcher.close();
    }

    @Test
    void newerLauncherVersionShowsOutOfDate() throws Exception {
        Launcher launcher = new Launcher(Launcher.frontend() + "launcherConfig.txt?launcherVersion=12");
        launcher.waitForPage("Error: Launcher is out of date!");
        launcher.close();
    }
}
