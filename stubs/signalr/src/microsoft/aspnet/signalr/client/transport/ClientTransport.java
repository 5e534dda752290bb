// Stand-in for the ASP.NET SignalR Java client (ClientTransport): names the transport of a connection.
package microsoft.aspnet.signalr.client.transport;

public interface ClientTransport {
    String getName();
}
