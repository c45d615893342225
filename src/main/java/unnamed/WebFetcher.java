/*
 * Fetches a URL's body as text over HttpURLConnection. fetchPage wraps fetchPageOnce in up to five
 * tries and retries only on the RETRY marker, which a socket timeout produces. Every other failure
 * returns an empty string at once, and callers treat the empty string as failure. The body is
 * decoded with the charset from Content-Type, or with UTF-8 when none is given.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

// handles fetching web pages.  static class.
public class WebFetcher {

    // wrapper for fetching a web page with up to five tries
    // if nothing can be fetched sends back empty string
    static String fetchPage(String url)
    {
        for (int i=0; i<5; i++)
        {
            String result = fetchPageOnce(url);
            // The marker is compared by value, so a body consisting of exactly that text is also
            // retried.
            if (!result.equals("RETRY")) {
                return result;
            }

            // if we get here we want to take a tiny breather and let it recover
            try
            {
                // A timed-out try can take up to the 30 second read timeout, and this 1 second
                // pause follows every try, the fifth included.
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException ex)
            {
                // Keeps the interrupt flag set. The remaining tries still run, but their pauses
                // end at once.
                Thread.currentThread().interrupt();
            }
        }

        return "";
    }

    // Given a URL, will return the string located at the page.
    // If the page cannot be retrieved, return empty string
    // If a retry would be appropriate, return "RETRY" instead
    //   ... retrying would be appropriate if we got SocketTimeoutException
    //       because this is a transient condition that can resolve itself
    private static String fetchPageOnce(String url)
    {
        // disable HTTP keep-alive
        System.setProperty("http.keepAlive", "false");

        String webPageString = "";
        try
        {
            URL hp = new URL(url);
            System.out.println("Accessing " + hp.getHost()+ hp.getPath());

            HttpURLConnection connection  = (HttpURLConnection) hp.openConnection();
            // Only reads are limited here; no connect timeout is set, so the connection's default
            // applies.
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept-Charset", "UTF-8");

            // Any answer other than 200 returns an empty string right away, without a retry.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {

                InputStream webpage = connection.getInputStream();
                // a missing Content-Type header counts as one without a charset
                String contentType = Objects.toString(connection.getHeaderField("Content-Type"), "");
                String charset = null;
                // Example: "text/plain; charset=ISO-8859-1" loses its spaces, splits into
                // text/plain and charset=ISO-8859-1, and yields ISO-8859-1.
                for (String param : contentType.replace(" ", "").split(";"))
                {
                    if (param.startsWith("charset="))
                    {
                        // The limit of 2 keeps any further '=' inside the charset value.
                        charset = param.split("=", 2)[1];
                        break;
                    }
                }

                // if there's no charset we assume it's UTF-8
                if (charset == null)
                {
                    charset = "UTF-8";
                }

                // start reading from the HTTP connection input stream
                    boolean first = true;
                    // An unknown charset name throws UnsupportedEncodingException here. The
                    // general catch below handles it and the empty string is returned.
                    BufferedReader wbbr = new BufferedReader(new InputStreamReader(webpage, charset));
                    try
                    {
                        String inputLine;
                        while ((inputLine = wbbr.readLine()) != null)
                        {
                            // Lines are joined with a single newline and the last line gets none,
                            // so a body ending in a line break loses that break.
                            if (first)
                            {
                                first = false;
                            }
                            else
                            {
                                webPageString += "\n";
                            }

                            webPageString += inputLine;
                        }
                    } finally
                    {
                        try
                        {
                            wbbr.close();
                        } catch (IOException ex)
                        {
                            System.out.println("Exception when closing server's bufferedreader?");
                        }
                    }
            } else
            {
                System.err.println("URL returned unexpected response code!");
                System.err.println(connection.getResponseCode() + " // " + connection.getResponseMessage());
                return "";
            }
        } 
	catch (SocketTimeoutException stex)
	{
		// SocketTimeoutExceptions happen when a web service can't service the request in time.
		// The other end might come back to life if we give it some time, so let's retry.
		System.out.println("We got a SocketTimeoutException in WebPageToString -- we should retry.  " + stex.getMessage());
		stex.printStackTrace();
		// The marker goes back to fetchPage, which retries. A timeout partway through the body
		// also lands here, and the partial text is discarded.
		return "RETRY";
	} 
        catch (Exception ex)
        {
            System.out.println("Error in WebPageToString: " + ex.getMessage());
            // Other errors fall through and return what was read so far. That is the empty string
            // unless the failure came partway through the body.
            ex.printStackTrace();
        }

        return webPageString;
    }

}
