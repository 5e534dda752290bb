// Stand-in for the ASP.NET SignalR Java client (SubscriptionHandler): a hub method without arguments.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler {
    void run();
}
