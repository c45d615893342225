/*
 * Sets up the launcher window and the objects behind it. start records the OS as a code in osType,
 * builds the BrowserRegion scene and starts a ManagerThread that is linked to the region both
 * ways. It then gives the ServerLauncher singleton the path of the bundled Java runtime. stop
 * destroys any server process and then stops the manager thread. The static fields baseUrl and
 * osType are read by BrowserRegion and ServerLauncher, so they act as shared settings.
 */
package DesktopLauncher;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import unnamed.BrowserRegion;
import unnamed.ServerLauncher;
import unnamed.ManagerThread;

/**
 * Starts the 8BitMMO desktop application launcher.
 */
public class Main extends Application {
	private Scene scene;
	/**
	 * Created in start and read again in stop to end the thread.
	 */
	private ManagerThread serverRunner;
	
	/**
	 * Prefix put in front of every page path that BrowserRegion builds or compares. It is empty
	 * here, so paths such as "serverselect.php?desktop=true" stay relative.
	 */
	public static String baseUrl = "";
	/**
	 * OS code: 0 for anything not matched below, 1 for Linux and 2 for Mac. ServerLauncher uses it
	 * to choose between a command string and an argument array, and to choose the library-path
	 * variable.
	 */
	public static int osType;
	
    @Override 
    public void start(Stage primaryStage) {
        try {
        	System.out.println("-----===== 8BitMMO Launcher =====-----");
        	System.out.println("Copyright 2014 Jordan Ellis.  ALL RIGHTS RESERVED.");
        	System.out.println("");
        	
        	// determine what OS we are dealing with 
        	String os = System.getProperty("os.name");
        	System.out.println("OS: " + os);
        	osType = 0;
        	// The name must equal "Linux" exactly. Any other Unix name falls through to code 0.
        	if (os.equals("Linux")) {
        		osType = 1;
        	} else if (os.contains("Mac OS")) {
        		osType = 2;
        	}
        	
            primaryStage.setTitle("8BitMMO - Server Select");

            BrowserRegion  browserRegion = new BrowserRegion ();
            // The explicit 1000x600 size overrides the region's preferred 750x500.
            scene = new Scene(browserRegion, 1000, 600, Color.web("#666970")); 
            primaryStage.setScene(scene);
            primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("/icon/icon-64.png")));
            primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("/icon/icon-32.png")));
            primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("/icon/icon-16.png")));
            primaryStage.show();
            
            // The thread is built with the region, and the region gets the thread through
            // setLauncher before the thread starts. Without that, the region's launcher field
            // would still be null when it was used.
            serverRunner = new ManagerThread(browserRegion);
            browserRegion.setLauncher(serverRunner);
            serverRunner.start();
            
            // point the server launcher at the bundled java runtime
            String javaPath = null;
            // Linux and Mac use forward slashes. The default case builds a Windows path to
            // java.exe. For example, a user.dir of /opt/app on Linux gives /opt/app/jre/bin/java.
            switch(osType) {
	            case 1:
	            	javaPath = System.getProperty("user.dir") + "/jre/bin/java";
	            	break;
	            case 2: 
	            	javaPath = System.getProperty("user.dir") + "/jre/bin/java";
	            	break;
	            default:
	            	javaPath = System.getProperty("user.dir") + "\\jre\\bin\\java.exe";
	            	break;
            }
            // ServerLauncher.launch quotes or passes this path as the first part of the command
            // that starts the server.
            ServerLauncher.getInstance().setJavaPath(javaPath);
            
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void stop() {
    	// The child process is destroyed first, then the manager thread is told to stop.
    	ServerLauncher.getInstance().stop();
    	serverRunner.stopRunning();
    }

    /**
     * Launches the JavaFX application.
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
}
