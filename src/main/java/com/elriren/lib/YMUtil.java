/*
 * Helpers for fire-and-forget HTTP and for logging gated by debug mode. sendGet and sendPost each
 * start a new thread that runs sendHttpImpl, which makes one request with 10-second connect and
 * read timeouts. It prints the body on HTTP 200 or the status message otherwise, and it prints I/O
 * errors as stack traces. Callers get nothing back. log writes to Logcat only when
 * nativeGetDebugMode returns a positive value.
 */
package com.elriren.lib;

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
     * Declared native, so its body comes from native code rather than Java.
     */
    public static native int nativeGetDebugMode();

    public static void sendHttp(final String http, final String sendStr, final boolean isPost)
    {
        // Catches every exception, runtime ones included, so a failed request only prints a trace
        // and does not end the process.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    sendHttpImpl(http, sendStr, isPost);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    public static void sendHttpImpl(String http, String sendStr, boolean isPost) {
        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(http);
            urlConnection = (HttpURLConnection)url.openConnection();
            // Output is enabled and the body written only for POST, so sendStr must not be null
            // there; a GET sends no body.
            urlConnection.setDoOutput(isPost);
            urlConnection.setRequestMethod(isPost? "POST": "GET");
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();
            if(isPost)
            {
                OutputStreamWriter out= new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(sendStr);
                out.close();
            }
            BufferedReader br;
            String line;
            StringBuilder sb = new StringBuilder();
            // Only a 200 response has its body read; other codes print just the status message.
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
                while((line = br.readLine()) != null)
                {
                    // Lines are joined back with "\n", so the printed text always ends with a
                    // newline.
                    sb.append(line + "\n");
                }
                br.close();
                System.out.println(sb.toString());
            }
            else
            {
                System.out.println(urlConnection.getResponseMessage());
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally
        {
            // The finally block releases the connection whether the request succeeded or threw.
            if(urlConnection != null)
            {
                urlConnection.disconnect();
            }

        }
    }
    public static void sendGet(String http , String sendStr)
    {
        // sendStr is passed along but not used, since a GET writes no body.
        sendHttp(http, sendStr, false);
    }
    public static void sendPost(String http, String sendStr)
    {
        sendHttp(http, sendStr, true);
    }

    public static void log(String TAG, String info)
    {
        if(nativeGetDebugMode() > 0){
            Log.i(TAG, info);
        }
    }

}
