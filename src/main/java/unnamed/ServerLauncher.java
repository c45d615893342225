package unnamed;

import DesktopLauncher.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Created on first use. Owns at most one server child process and the two threads reading its
 * output.
 */
public class ServerLauncher {
	private static ServerLauncher instance;
	
	private Process serverProcess;
	private String javaPath;
	
	OutputPumpThread errorPump;
	OutputPumpThread outputPump;
	
	// returns false if the new process could not be started
	public boolean launch(String path) {
		try {
			// The old readers and process are stopped before a new one starts, so only one child
			// runs at a time.
			if (errorPump != null) { 
				errorPump.stopReading();
			}
			if (outputPump != null) {
				outputPump.stopReading();
			}
			if (serverProcess != null) { 
				// we're replacing one with a new one
				serverProcess.destroy();
			}
		
	        Runtime rt = Runtime.getRuntime();
	        
	        // run the process in the given folder
	        File dir = new File(path);
            if(Main.osType == 0) {
	        	/** 
	        	 * Launch it via command-string
	        	 */
            	// the java path is quoted so folder names with spaces work
		        serverProcess = rt.exec("\"" + this.javaPath + "\" -Djava.net.preferIPv4Stack=true -jar pulpcore-player-0.11.jar launcher.html", new String[]{}, dir);
	        } else {
	        	/**
	        	 * Launch it via argument array
	        	 */
	        	List<String> list = new ArrayList<String>();
	        	list.add(this.javaPath);
	        	list.add("-Djava.net.preferIPv4Stack=true");
	        	list.add("-jar");
	        	list.add("pulpcore-player-0.11.jar");
	        	list.add("launcher.html");
	        	
	        	List<String> envList = new ArrayList<String>();
	        	// Only on Linux does the child keep the parent environment.
	        	if (Main.osType == 1) {
	        		// keep the environment, but add the launch folder to LD_LIBRARY_PATH
		        	Map<String, String> env = System.getenv();
		        	for (String str : env.keySet()) {
		        		if (str.equals("LD_LIBRARY_PATH")) {
		        			// The launch folder goes ahead of the existing entries, e.g. path
		        			// /game and /usr/lib give /game:/usr/lib. If the variable was unset,
		        			// it is not added.
		        			envList.add("LD_LIBRARY_PATH=" + path + ":" + env.get(str));
		        		} else {
		        			envList.add(str + "=" + env.get(str));
		        		}
		        	} 
	        	} else if (Main.osType == 2) {
	        		// only the library path is passed
	        		envList.add("DYLD_LIBRARY_PATH=" + path);
	        	}
	        	
	        	serverProcess = rt.exec(list.toArray(new String[]{}), envList.toArray(new String[]{}), dir);	
	        }
	        
	        // Both output streams are drained on their own threads, because a child blocks once a
	        // pipe it writes to fills up unread.
	        errorPump = new OutputPumpThread(serverProcess.getErrorStream(), "ERROR");
	        outputPump = new OutputPumpThread(serverProcess.getInputStream(), "OUTPUT");
	        errorPump.start();
	        outputPump.start();
	        return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public void setJavaPath(String path) {
		this.javaPath = path;
	}
	
	/**
	 * A second call does nothing, since the reference is cleared after destroy.
	 */
	public void stop() {
		if (serverProcess != null) {
			serverProcess.destroy();
			serverProcess = null;
		}
	}
	
	public static ServerLauncher getInstance() {
		if (instance == null) {
			instance = new ServerLauncher();
		}
		
		return instance;
	}
}
