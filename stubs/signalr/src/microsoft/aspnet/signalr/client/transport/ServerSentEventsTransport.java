// Stand-in for the ASP.NET SignalR Java client (ServerSentEventsTransport): messages arrive as a server-sent-events stream.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport implements ClientTransport {
    private final Logger mLogger;

    public ServerSentEventsTransport(Logger logger) {
        mLogger = logger;
    }

    @Override
    public String getName() {
        return "serverSentEvents";
    }
}
