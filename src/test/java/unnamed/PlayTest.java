package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// following play links on the stand-in's server select page
class PlayTest {
    private Launcher launcher;

    private void serverSelect() throws Exception {
        launcher = new Launcher(Launcher.frontend() + "launcherConfig.txt");
        launcher.waitForPage("Pick a server.");
    }

    // a client left by a failed test must not stand in for the next test's
    @AfterEach
    void closeLauncher() throws Exception {
        launcher.close();
    }

    private void play(int serverId) throws Exception {
        // Clicks the first link whose href ends in server=<id>, e.g. server=1; with no such link
        // querySelector gives null and the script throws.
        launcher.page("document.querySelector(\"a[href$='server=" + serverId + "']\").click()");
    }

    @Test
    void playLinkInstallsClientAndStartsIt() throws Exception {
        serverSelect();
        // The folder is derived from the client URL before play, so the test knows where the files
        // will appear.
        Path clientDir = Path.of(launcher.region.launcher.getClientDir(Launcher.frontend() + "client/1/"));
        play(1);
        Launcher.waitFor("the client", () -> Launcher.client().isPresent());

        String html = Files.readString(clientDir.resolve("launcher.html"));
        assertTrue(html.contains("<param name=\"serverName\" value=\"127.0.0.1\">"));
        assertTrue(html.contains("<param name=\"serverPort\" value=\"4001\">"));
        assertTrue(html.contains("<param name=\"showPaymentAmazon\" value=\"false\">"));
        // trim drops the trailing newline; the next test writes the same 7 to mark a client as
        // current.
        assertEquals("7", Files.readString(clientDir.resolve("version.txt")).trim());
        assertTrue(Files.size(clientDir.resolve("pulpcore-player-0.11.jar")) > 0);
        // Once the client is running, the launcher is back on server select.
        launcher.waitForPage("Pick a server.");

        ProcessHandle client = Launcher.client().get();
        launcher.close();
        // close must end both the client process and the launcher thread.
        assertFalse(client.isAlive());
        assertFalse(launcher.region.launcher.isAlive());
    }

    @Test
    void upToDateClientStartsWithoutDownload() throws Exception {
        serverSelect();
        String folder = Launcher.frontend() + "client/1/";
        // Lays out the jar and version 7 as a finished download would, so play(1) should find
        // nothing to fetch.
        Path clientDir = Files.createDirectories(Path.of(launcher.region.launcher.getClientDir(folder)));
        try (InputStream player = new URL(folder + "pulpcore-player-0.11.jar").openStream()) {
            Files.copy(player, clientDir.resolve("pulpcore-player-0.11.jar"));
        }
        Files.writeString(clientDir.resolve("version.txt"), "7\n");

        play(1);
        Launcher.waitFor("the client", () -> Launcher.client().isPresent());
        // No HTMudWeb.jar means nothing was fetched, yet launcher.html is still written before the
        // start.
        assertFalse(Files.exists(clientDir.resolve("HTMudWeb.jar")));
        assertTrue(Files.exists(clientDir.resolve("launcher.html")));
    }

    @Test
    void serverThatCannotBePlayedShowsStatusWithBackLink() throws Exception {
        serverSelect();
        play(2);
        // Server 2 reports status OK but cannot be played, and the page shows that status.
        launcher.waitForPage("Cannot connect to server now: OK");
        assertTrue(launcher.page("document.getElementById('selectBlock').innerHTML").contains("Back to Server Select"));

        // Navigating straight to an unknown id, 99, gives NO_SUCH_SERVER with the same back link.
        launcher.page("location.href = '" + launcher.region.getPlayUrl() + "99'");
        launcher.waitForPage("Cannot connect to server now: NO_SUCH_SERVER");
        assertTrue(launcher.page("document.getElementById('selectBlock').innerHTML").contains("Back to Server Select"));
    }
}
