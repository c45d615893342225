package unnamed;

import DesktopLauncher.Main;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;

// The launcher as Main starts it, on a new Stage, for the tests: JavaFX, the frontend stand-in in
// stubs/, a fresh user.home and a jre folder that links to the running Java.
final class Launcher {
    private static String frontend;

    final Main main = new Main();
    final Stage stage;
    final BrowserRegion region;

    /**
     * configUrl, user.home and user.dir are set before main.start so the start sees them; only
     * user.dir is restored afterward, while user.home stays on the temp folder.
     */
    Launcher(String configUrl) throws Exception {
        System.setProperty("configUrl", configUrl);
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        Path workDir = Files.createTempDirectory("launcher");
        Files.createSymbolicLink(workDir.resolve("jre"), Path.of(System.getProperty("java.home")));
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", workDir.toString());
        try {
            stage = onFx(() -> {
                Stage window = new Stage();
                main.start(window);
                return window;
            });
        } finally {
            System.setProperty("user.dir", userDir);
        }
        // The cast holds only while Main puts a BrowserRegion at the scene root; otherwise it
        // throws ClassCastException.
        region = (BrowserRegion) stage.getScene().getRoot();
    }

    // base address of the frontend stand-in, started once for all tests
    static synchronized String frontend() throws Exception {
        if (frontend == null) {
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Process stub = new ProcessBuilder("python3", "stubs/frontend.py", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(new File("target/frontend.log")).start();
            // Nothing else stops the python process, so the hook ends it when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            waitFor("the frontend stand-in", () -> {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (Exception notYet) {
                    return false;
                }
            });
            frontend = "http://127.0.0.1:" + port + "/";
        }
        return frontend;
    }

    static <T> T onFx(Callable<T> call) throws Exception {
        try {
            // Platform.startup throws IllegalStateException once JavaFX is running, so only the
            // first call starts it; turning off implicit exit keeps the toolkit alive after a test
            // closes its last window.
            Platform.startup(() -> Platform.setImplicitExit(false));
        } catch (IllegalStateException alreadyStarted) {
            // JavaFX runs already
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        // Blocks until the FX thread has run the call, with its exceptions rethrown wrapped in
        // ExecutionException; called from the FX thread itself this would wait forever.
        return result.get();
    }

    static void waitFor(String what, Callable<Boolean> check) throws Exception {
        // Checks first, then sleeps 100 ms between checks, and fails with an AssertionError naming
        // what was awaited after about 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; !check.call(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    // runs a script in the page and gives its value as text
    String page(String script) throws Exception {
        return onFx(() -> String.valueOf(region.engine.executeScript(script)));
    }

    void waitForPage(String text) throws Exception {
        // document.body is null before a page has a body, so the empty string keeps polling
        // instead of throwing.
        waitFor("a page holding " + text, () -> page("document.body ? document.body.textContent : ''").contains(text));
    }

    static Optional<ProcessHandle> client() {
        return ProcessHandle.current().children()
                .filter(p -> p.info().commandLine().orElse("").contains("pulpcore-player-0.11.jar")).findFirst();
    }

    // closes the window as JavaFX does: Main.stop, then the stage; waits for the client to end
    void close() throws Exception {
        // The client is looked up before stop, while it is certainly still listed as a child.
        Optional<ProcessHandle> client = client();
        onFx(() -> {
            main.stop();
            stage.close();
            return null;
        });
        // Waits at most 30 seconds for the launcher thread and does not fail if it is still alive.
        region.launcher.join(30000);
        if (client.isPresent()) {
            client.get().onExit().get(30, TimeUnit.SECONDS);
        }
    }
}
