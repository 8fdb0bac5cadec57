/*
 * Performs one HTTP request with HttpURLConnection, optionally through an HTTP proxy with a user
 * and password, and keeps the response body and status for later reads. An instance is built with
 * the method and proxy settings, then given headers and a body through addHeader and setBody
 * before execute calls send. send fills response, or on any exception records -100 and the
 * exception text in the inherited resultCode and errorMessage. Afterwards the header accessors and
 * dispatchHeaders read the response headers from the last connection, and dispatchHeaders passes
 * each one to the native method a.
 */
package com.talratia.otrf.collect;

import android.content.Context;
import android.util.Base64;

import com.talratia.trf.utils.ShellUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class HttpRequest extends ResultBase
{

    private static int defaultTimeout = 4000;
    private HttpURLConnection connection;
    private String method;
    private String proxyHost;
    private String proxyPassword;
    private int proxyPort;
    private String proxyUser;
    /**
     * Request headers for the next send. They are cleared only after a successful send, so a retry
     * from execute sends them again.
     */
    private Map<String, String> headers;
    /**
     * null means no body is written. A body is sent for every method except GET.
     */
    private byte body[];
    private byte response[];

    private HttpRequest(String method, String proxyHost, int proxyPort, String proxyUser, String proxyPassword)
    {
        connection = null;
        headers = new HashMap<>();
        body = null;
        response = null;
        this.method = method;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Sets up the open connection for this request (timeouts, no redirects, method, headers) and
     * writes its body; used for the first attempt and for the direct retry after a 407.
     */
    private void writeRequest(int timeout) throws IOException
    {
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT"))
        {
            connection.setDoOutput(true);
        }
        for (Map.Entry<String, String> entry : headers.entrySet())
        {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        // The body is written before connect() and before the response code is read. The
        // connection is already open for output for POST and PUT, and is opened here for the
        // other methods that carry a body.
        if (!method.equalsIgnoreCase("GET") && body != null)
        {
            connection.setDoOutput(true);
            OutputStream outputstream = connection.getOutputStream();
            outputstream.write(body);
            outputstream.close();
        }
    }

    /**
     * Returns 0 whenever a response body was read, including for 4xx and 5xx statuses, and -100
     * only when an exception was thrown. The HTTP status itself must be read through
     * getResponseCode.
     */
    private int send(String url, int timeout, boolean sendProxyAuthorization)
    {
        try
        {
            if (proxyHost != null && !proxyHost.isEmpty())
            {
                if (proxyUser != null && !proxyUser.isEmpty() && proxyPassword != null && !proxyPassword.isEmpty())
                {
                    // Authenticator.setDefault is process-wide, so these credentials also answer
                    // authentication challenges for other connections in the same process.
                    Authenticator.setDefault(new Authenticator() {

                        @Override
                        public final PasswordAuthentication getPasswordAuthentication()
                        {
                            return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
                        }
                    });
                }
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                connection = (HttpURLConnection)(new URL(url)).openConnection(proxy);
                if (sendProxyAuthorization)
                {
                    // The header value is "Basic " followed by the Base64 of user:password without
                    // line breaks. For example, user a and password b give "Basic YTpi".
                    String credentials = Base64.encodeToString((proxyUser + ":" + proxyPassword).getBytes(), Base64.NO_WRAP);
                    connection.setRequestProperty("Proxy-Authorization", "Basic " + credentials);
                }
            } else
            {
                connection = (HttpURLConnection)(new URL(url)).openConnection();
            }
            // setFollowRedirects is a static setting for all later HttpURLConnection instances,
            // applied in addition to the per-instance setting in writeRequest.
            HttpURLConnection.setFollowRedirects(false);
            writeRequest(timeout);
            connection.connect();
            int responseCode = connection.getResponseCode();
            InputStream stream;
            // For 4xx and 5xx the body is read from the error stream, because getInputStream
            // throws for those codes. The error stream is null when the response has no body.
            if (responseCode >= 400)
            {
                stream = connection.getErrorStream();
                if (stream == null)
                    stream = new ByteArrayInputStream(new byte[0]);
            } else
            {
                stream = connection.getInputStream();
            }
            // In this branch the first stream is closed after the new request is written, and the
            // body is then read from the direct connection. If that connection also answers with
            // 400 or above, getInputStream throws and send returns -100.
            if (responseCode == 407 && (proxyHost == null || proxyHost.isEmpty()))
            {
                Log2.logWarning(connection.getResponseMessage() + ". Attempting to send request without using proxy");
                connection.disconnect();
                connection = (HttpURLConnection)(new URL(url)).openConnection(Proxy.NO_PROXY);
                // the same request again
                writeRequest(timeout);
                stream.close();
                stream = connection.getInputStream();
            }
            // The whole body is buffered in memory before the stream is closed.
            response = ShellUtils.readStream(stream).toByteArray();
            stream.close();
            headers.clear();
        }
        catch (Exception exception)
        {
            resultCode = -100;
            errorMessage = exception.getClass().toString() + ":" + exception.getMessage();
            Log2.logError("last error text is " + errorMessage);
            return -100;
        }
        finally
        {
            // The connection is disconnected on every path, but the field keeps the reference, and
            // the header and status accessors use it afterwards.
            if (connection != null)
                connection.disconnect();
        }
        return 0;
    }

    /**
     * Values of one header are joined with commas, and every entry is followed by a space. For
     * example, Content-Type [text/html] and Set-Cookie [a, b] give "Content-Type=text/html
     * Set-Cookie=a,b ". Entry order follows the map's iteration.
     */
    private String getAllHeaders()
    {
        String result = "";
        if (connection != null)
        {
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            if (headerFields != null)
            {
                for (Map.Entry<String, List<String>> entry : headerFields.entrySet())
                {
                    String joined = "";
                    Iterator<String> iterator = entry.getValue().iterator();
                    while (iterator.hasNext())
                    {
                        joined = joined + iterator.next() + ",";
                    }
                    if (joined.length() > 0)
                        joined = joined.substring(0, joined.length() - 1);
                    result = result + entry.getKey() + "=" + joined + " ";
                }
            }
        }
        return result;
    }

    /**
     * Returns the empty string when there is no connection, no header map or no header with that
     * name.
     */
    private String getHeader(String name)
    {
        String joined = "";
        if (connection != null)
        {
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            if (headerFields != null)
            {
                List<String> values = headerFields.get(name);
                if (values != null)
                {
                    Iterator<String> iterator = values.iterator();
                    while (iterator.hasNext())
                    {
                        joined = joined + iterator.next() + ",";
                    }
                    if (joined.length() > 0)
                        joined = joined.substring(0, joined.length() - 1);
                }
            }
        }
        return joined;
    }

    private void dispatchHeaders(long handle)
    {
        if (connection == null)
        {
            return;
        }
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        if (headerFields == null)
            return;
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet())
        {
            String joined = "";
            Iterator<String> iterator = entry.getValue().iterator();
            while (iterator.hasNext())
            {
                joined = joined + iterator.next() + ",";
            }
            if (joined.length() > 0)
                joined = joined.substring(0, joined.length() - 1);
            a(handle, entry.getKey(), joined);
        }
    }

    private native void a(long handle, String name, String value);

    private void addHeader(String name, String value)
    {
        headers.put(name, value);
    }

    private void setBody(byte body[])
    {
        this.body = body;
    }

    private byte[] getResponse()
    {
        return response;
    }

    /**
     * 0 stands for no value: either there is no connection yet or an IOException occurred while
     * reading the status.
     */
    private int getResponseCode()
    {
        int responseCode = 0;
        if (connection != null)
        {
            try
            {
                responseCode = connection.getResponseCode();
            }
            catch (IOException exception)
            {
                // no response code available
            }
        }
        return responseCode;
    }

    private static int getDefaultStatus()
    {
        return 0;
    }

    /**
     * A failure here is only an exception in send, never an HTTP error status. When the retry
     * runs, its result is returned. If the retry succeeds, resultCode and errorMessage still keep
     * the values from the first failure.
     */
    public final int execute(Context context, String url, int timeout)
    {
        int result = send(url, timeout, false);
        // a failed request through a proxy is retried with explicit proxy credentials
        return result != 0 && proxyHost != null && !proxyHost.isEmpty() ? send(url, timeout, true) : result;
    }

}
