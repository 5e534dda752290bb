// Stand-in for the ASP.NET SignalR Java client (HubConnection): start opens a server-sent-events stream at
// url + "/signalr/connect" with the headers given, and each message {"M":[{"H":hub,"M":method,
// "A":[args]}]} is handed to its hub's handler on the stream's background thread.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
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
    private volatile HttpURLConnection mConnection;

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
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void listen(ClientTransport transport) {
        try {
            JsonArray hubs = new JsonArray();
            for (String name : mProxies.keySet()) {
                JsonObject hub = new JsonObject();
                hub.addProperty("name", name);
                hubs.add(hub);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl + "/connect?transport=" + transport.getName()
                    + "&connectionData=" + URLEncoder.encode(hubs.toString(), "UTF-8")).openConnection();
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Accept", "text/event-stream");
            mConnection = connection;
            if (connection.getResponseCode() != 200) {
                throw new IOException("The hub answered " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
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
            mConnection = null;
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
