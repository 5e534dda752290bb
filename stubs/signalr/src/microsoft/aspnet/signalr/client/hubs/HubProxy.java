// Stand-in for the ASP.NET SignalR Java client (HubProxy): the handlers of one hub's methods; their arguments are
// parsed with the connection's Gson.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HubProxy {

    private interface Invoker {
        void invoke(JsonArray args, Gson gson);
    }

    private final Map<String, Invoker> mHandlers = new ConcurrentHashMap<>();

    HubProxy() {
    }

    /**
     * A second handler for the same name replaces the first, unlike the SignalR client, where each
     * registered handler runs.
     */
    public void on(String eventName, final SubscriptionHandler handler) {
        mHandlers.put(eventName.toLowerCase(Locale.US), new Invoker() {
            @Override
            public void invoke(JsonArray args, Gson gson) {
                handler.run();
            }
        });
    }

    public <E1> void on(String eventName, final SubscriptionHandler1<E1> handler, final Class<E1> parameter1) {
        mHandlers.put(eventName.toLowerCase(Locale.US), new Invoker() {
            @Override
            public void invoke(JsonArray args, Gson gson) {
                handler.run(gson.fromJson(args.get(0), parameter1));
            }
        });
    }

    void invoke(String method, JsonArray args, Gson gson) {
        Invoker invoker = mHandlers.get(method.toLowerCase(Locale.US));
        if (invoker != null) {
            invoker.invoke(args, gson);
        }
    }
}
