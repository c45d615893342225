// Stand-in for the game client, built by stubs/frontend.py into the pulpcore-player-0.11.jar that
// the launcher downloads and starts. Not the game: it prints the applet parameters of the
// launcher.html it is given, then stays running until it is ended, as the game's window would.

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameClient {
	public static void main(String[] args) throws Exception {
		String html = Files.readString(Path.of(args[0]));
		Matcher param = Pattern.compile("<param name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(html);
		while (param.find()) {
			System.out.println(param.group(1) + "=" + param.group(2));
		}
		Thread.sleep(Long.MAX_VALUE);
	}
}
