/*
 * Reads /proc/cpuinfo in 1 KB chunks into one string. On an IOException the stack trace is printed
 * and any text read before the error is still returned.
 */
package com.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FetchData
{
	// The text of /proc/cpuinfo, or "" when it cannot be read
	public static String fetch_cpu_info(){
		StringBuilder result = new StringBuilder();
		try {
			InputStream in = new FileInputStream("/proc/cpuinfo");
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				result.append(new String(buffer, 0, read));
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result.toString();
	}
}
