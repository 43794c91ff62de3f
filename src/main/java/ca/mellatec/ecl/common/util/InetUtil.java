package ca.mellatec.ecl.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 *
 * Static functions for internet access
 */
public class InetUtil {

	/**
	 * Returns the body of an HTTP GET on the given url as a string.
	 */
	public static String getHttpContents(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads up to 4096 bytes at a time.
		byte[] data = new byte[4096];
		int len = 0;
		// Only -1 means end of stream, so a read that returns 0 keeps the loop going.
		while ((len = in.read(data)) > -1) {
			out.write(data, 0, len);
		}
		in.close();
		// The body is always decoded as UTF-8, whatever charset the server declares.
		return out.toString("UTF-8");
	}
}
