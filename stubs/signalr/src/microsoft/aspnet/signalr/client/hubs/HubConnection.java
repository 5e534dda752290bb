// Stand-in for the ASP.NET SignalR Java client (HubConnection): start opens a server-sent-events stream at
// url + "/signalr/connect" with the headers given, and each message {"M":[{"H":hub,"M":method,
// "A":[args]}]} is handed to its hub's handler on the stream's background thread. The stream is
// read from a plain HTTP/1.0 socket, so that stop can close it at once and the reader ends.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {
    private final String mUrl;
    private final Map<String, String> mHeaders = new ConcurrentHashMap<>();
    private final Map<String, HubProxy> mProxies = new ConcurrentHashMap<>();
    private Gson mGson = new Gson();
    private ErrorCallback mOnError;
    private Runnable mOnConnected;
    private Runnable mOnClosed;
    private volatile ConnectionState mState = ConnectionState.Disconnected;
    private volatile Socket mSocket;

    /**
     * Here queryString and logger are ignored, unlike the SignalR client, which adds the query
     * string to its requests and writes its log through the logger.
     */
    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        mUrl = useDefaultUrl ? url + "/signalr" : url;
    }

    public void setGson(Gson gson) {
        mGson = gson;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void error(ErrorCallback callback) {
        mOnError = callback;
    }

    public void connected(Runnable callback) {
        mOnConnected = callback;
    }

    public void closed(Runnable callback) {
        mOnClosed = callback;
    }

    /**
     * The callback is dropped in this stub, whereas the SignalR client runs it when the connection
     * turns slow.
     */
    public void connectionSlow(Runnable callback) {
    }

    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy();
        mProxies.put(hubName.toLowerCase(Locale.US), proxy);
        return proxy;
    }

    public ConnectionState getState() {
        return mState;
    }

    public void start(final ClientTransport transport) {
        if (mState != ConnectionState.Disconnected) {
            return;
        }
        mState = ConnectionState.Connecting;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listen(transport);
            }
        }, "SignalR");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        mState = ConnectionState.Disconnected;
        close(mSocket);
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    private void listen(ClientTransport transport) {
        Socket socket = null;
        try {
            JsonArray hubs = new JsonArray();
            for (String name : mProxies.keySet()) {
                JsonObject hub = new JsonObject();
                hub.addProperty("name", name);
                hubs.add(hub);
            }
            // The stub goes straight to connect and skips the negotiate request that the SignalR
            // client sends first.
            URL url = new URL(mUrl + "/connect?transport=" + transport.getName()
                    + "&connectionData=" + URLEncoder.encode(hubs.toString(), "UTF-8"));
            // Even an https URL gets a plain unencrypted socket here, while the SignalR client
            // uses TLS for https.
            socket = new Socket(url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
            mSocket = socket;
            StringBuilder request = new StringBuilder("GET " + url.getFile() + " HTTP/1.0\r\nAccept: text/event-stream\r\n");
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                request.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            OutputStream out = socket.getOutputStream();
            out.write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String status = reader.readLine();
            if (status == null || !status.matches("HTTP/1\\.\\d 200( .*)?")) {
                throw new IOException("The hub answered " + status);
            }
            for (String header = reader.readLine(); header != null && !header.isEmpty(); header = reader.readLine()) {
                // the response's headers
            }
            if (mState != ConnectionState.Connecting) {
                return;
            }
            mState = ConnectionState.Connected;
            if (mOnConnected != null) {
                mOnConnected.run();
            }
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("data:")) {
                    dispatch(line.substring(5).trim());
                }
            }
        } catch (Exception e) {
            if (mState != ConnectionState.Disconnected && mOnError != null) {
                mOnError.onError(e);
            }
        } finally {
            close(socket);
            mSocket = null;
            mState = ConnectionState.Disconnected;
            if (mOnClosed != null) {
                mOnClosed.run();
            }
        }
    }

    private void dispatch(String data) {
        JsonElement message = JsonParser.parseString(data);
        if (!message.isJsonObject() || !message.getAsJsonObject().has("M")) {
            return;
        }
        for (JsonElement element : message.getAsJsonObject().getAsJsonArray("M")) {
            JsonObject invocation = element.getAsJsonObject();
            HubProxy proxy = mProxies.get(invocation.get("H").getAsString().toLowerCase(Locale.US));
            if (proxy == null) {
                continue;
            }
            try {
                proxy.invoke(invocation.get("M").getAsString(), invocation.getAsJsonArray("A"), mGson);
            } catch (RuntimeException e) {
                if (mOnError != null) {
                    mOnError.onError(e);
                }
            }
        }
    }
}
