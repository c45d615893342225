/*
 * Copies each line read from an input stream to standard output, prefixed with the label and '>',
 * on its own thread. It runs until the stream ends or stopReading is called. A stop request takes
 * effect only after the current readLine returns, so a stream that stays open without output keeps
 * the thread blocked.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// this will read whatever the stream it's pointed at has, and it will stream it to output
class OutputPumpThread extends Thread {
	
	InputStream stream;
	String label;
	private volatile boolean reading = true;
	
	OutputPumpThread(InputStream initStream, String initLabel) {
		stream = initStream;
		label = initLabel;
	}
	
	public void run() {
		try {
			InputStreamReader isr = new InputStreamReader(stream);
			BufferedReader br = new BufferedReader(isr);
		       		String line=null;
		       		
		           while (reading && (line = br.readLine()) != null)
		           {
		        	   System.out.println(label + ">" + line);    
		           }
		           
		    } catch (IOException ioe) {
		        ioe.printStackTrace();  
		    }
	}
	
	// when we tell this, we end its operation
	public void stopReading()
	{
		reading = false;
	}
	
}
