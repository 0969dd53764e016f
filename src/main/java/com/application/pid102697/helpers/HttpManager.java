/*
 * Performs blocking HTTP GET requests and returns the response body as text. One variant sends a
 * plain request and the other adds a Basic Authorization header. Every line read is joined with a
 * trailing newline. The plain variant signals failure with the string "1" and the authenticated
 * one with null; MyAsyncTask and cAsyncTask pass the plain variant's result straight to their
 * listener.
 */
package com.application.pid102697.helpers;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

	public static String getData(String uri) {
		BufferedReader reader = null;

		try {
			URL url = new URL(uri);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Any status other than 200 returns "1" before the body is read.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// HURRAY, ALL IS WELL
			}else{				
				return "1";
			}
			StringBuilder sb = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so a newline is added back after every line,
				// including the last.
				sb.append(line + "\n");
			}

			return sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A return inside finally replaces the value returned from the try block, so a
					// failed close yields "1" even after the body was read.
					return "1";
				}
			}
		}
		// Reached only after an exception such as a malformed URL or a network error.
		return "1";
	}
	
	public static String getData(String uri,String username, String password) {
		
		byte[] credentials = (username + ":" + password).getBytes();
		// NO_WRAP keeps the Base64 text on one line, as a header value requires.
		StringBuilder authHeader = new StringBuilder("Basic ").append(Base64.encodeToString(credentials, Base64.NO_WRAP));

		BufferedReader reader = null;
		
		HttpURLConnection con = null;

		try {
			// defining the url
			URL url = new URL(uri);
			con = (HttpURLConnection) url.openConnection();
			
			con.addRequestProperty("Authorization", authHeader.toString());
			// reading the data
			StringBuilder sb = new StringBuilder();
			// getInputStream throws for an error status, which lands in the catch below where the
			// response code is logged.
			reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

			String line;
			while((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			return sb.toString();

		} catch (Exception ex) {
			ex.printStackTrace();
			if (con != null) {
				try {
					Log.d("HttpManager","HTTP response code: "+ con.getResponseCode());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					// As in the plain variant, this return overrides any body returned from the
					// try block.
					return null;
				}

			}
		}
		return null;
	}
}
