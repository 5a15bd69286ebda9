/*
 * Sends HTTP GET or POST requests, each on a new background thread, and prints the response body
 * or the status message. sendGet and sendPost are thin wrappers over sendHttp, which runs
 * sendHttpImpl. log writes to logcat only when the native debug flag is positive.
 */
package com.elriren.toy.en.racecar;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class YMUtil {
    /**
     * Returns at once; the caller never sees the response, and exceptions are only printed.
     */
    public static void sendHttp(final String http, final String sendStr, final boolean isPost) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendHttpImpl(http, sendStr, isPost);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public static void sendHttpImpl(String http, String sendStr, boolean isPost) {
        HttpURLConnection con = null;
        try {
            URL url = new URL(http);
            con = (HttpURLConnection) url.openConnection();
            // Output is enabled only for POST, which lets the body be written.
            con.setDoOutput(isPost);
            con.setRequestMethod(isPost ? "POST" : "GET");
            con.setUseCaches(false);
            // Ten-second connect and read timeouts, in milliseconds.
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(10 * 1000);
            con.connect();
            // sendStr is sent only for POST, using the writer's default charset; GET ignores it.
            if (isPost) {
                OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());
                osw.write(sendStr);
                osw.close();
            }
            StringBuilder buffer = new StringBuilder();
            // Only status 200 has its body read as UTF-8, with every line, including the last,
            // followed by a newline; other codes print the status message.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                br.close();
                System.out.println(buffer.toString());
            } else {
                System.out.println(con.getResponseMessage());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on caught failures, releasing the connection.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public static void sendGet(String http, String sendStr) {
        sendHttp(http, sendStr, false);
    }

    public static void sendPost(String http, String sendStr) {
        sendHttp(http, sendStr, true);
    }

    public static void log(String tag,String info) {
        if (nativeGetDebugMode() > 0) {
            Log.i(tag,info);
        }
    }

    /**
     * Implemented in a native library, which must be loaded before log is called or the call
     * throws UnsatisfiedLinkError.
     */
    public native static int nativeGetDebugMode();
}
