/*
 * Checks two BrowserRegion behaviours on the JavaFX thread: which addresses count as game URLs
 * rather than pages kept in the browser, and that text given to setSelectBlock and showError
 * arrives in the page as literal text, not as markup or script.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DesktopLauncher.Main;

import javafx.concurrent.Worker;

import org.junit.jupiter.api.Test;

class BrowserRegionTest {

    @Test
    void onlyLoginAndServerSelectStayInTheBrowser() throws Exception {
        // Main.baseUrl is static and WebServicesTest changes it, so it is set here before the
        // region is built.
        Main.baseUrl = "http://127.0.0.1:8000/";
        BrowserRegion region = Launcher.onFx(BrowserRegion::new);
        assertFalse(region.isGameUrl("http://127.0.0.1:8000/login.php?desktop=true"));
        assertFalse(region.isGameUrl("http://127.0.0.1:8000/ServerSelect.php?desktop=true"));
        assertTrue(region.isGameUrl(region.getPlayUrl() + "1"));
        assertTrue(region.isGameUrl(region.getSteamLoadUrl()));
        // An address outside the base counts as a game URL too.
        assertTrue(region.isGameUrl("http://www.retrogame.example/help"));
    }

    @Test
    void textGoesIntoThePageLiterally() throws Exception {
        BrowserRegion region = Launcher.onFx(() -> {
            BrowserRegion page = new BrowserRegion();
            page.engine.loadContent("<html><body><div id='selectBlock'></div></body></html>");
            return page;
        });
        // loadContent completes asynchronously, and the script below finds no selectBlock until
        // the load worker reaches SUCCEEDED.
        Launcher.waitFor("the page", () -> Launcher.onFx(() -> region.engine.getLoadWorker().getState() == Worker.State.SUCCEEDED));
        String block = Launcher.onFx(() -> {
            // Double and single quotes, a backslash and a newline would break a naively quoted
            // script string; textContent must equal the input unchanged.
            region.setSelectBlock("say \"hi\" to 'all'\\\nnow", false);
            return (String) region.engine.executeScript("document.getElementById('selectBlock').textContent");
        });
        assertEquals("say \"hi\" to 'all'\\\nnow", block);

        Launcher.onFx(() -> {
            region.showError("a <b> & \"c\" 'd'");
            return null;
        });
        // showError loads a new page, so this polls; startsWith proves the tag and ampersand come
        // out as text after the Error: prefix.
        Launcher.waitFor("the error page", () -> Launcher.onFx(() -> String.valueOf(
                region.engine.executeScript("document.body.textContent")).startsWith("Error: a <b> & \"c\" 'd'")));
    }
}
