package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DesktopLauncher.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// SteamLogin, WebFetcher and ServerInfo against the frontend stand-in
class WebServicesTest {

    @BeforeEach
    void pointAtFrontend() throws Exception {
        Main.baseUrl = Launcher.frontend();
    }

    @Test
    void steamTicketLogsInOnlyWhenKnown() {
        SteamLogin alice = new SteamLogin("ticket-alice");
        assertTrue(alice.isLoggedIn());
        assertTrue(alice.isRegistered());
        assertEquals("alice", alice.getField(SteamField.gamename));
        assertEquals("76561190000000001", alice.getField(SteamField.steamID));

        long start = System.currentTimeMillis();
        SteamLogin unknown = new SteamLogin("ticket-nobody");
        assertFalse(unknown.isLoggedIn());
        // a refused ticket is not retried, and a retry waits two seconds first
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    void pageThatIsNotOkGivesEmptyText() {
        // A response that is not OK gives an empty string rather than an exception or the error
        // body.
        assertEquals("", WebFetcher.fetchPage(Main.baseUrl + "missing.php"));
    }

    @Test
    void serverWhoseStatusIsNotOkIsOfflineAndOffersEveryPayment() {
        ServerInfo unknown = new ServerInfo(99);
        // Loading counts as done even though the status is not OK; the server is simply offline.
        assertTrue(unknown.isLoaded());
        assertFalse(unknown.isOnline());
        // With no payment data every option is the string "true", not a boolean.
        assertEquals("true", unknown.getPaymentOption("Amazon"));
        assertEquals("true", unknown.getPaymentOption("Google"));
    }
}
