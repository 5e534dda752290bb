// Stand-in for the ASP.NET SignalR Java client (SubscriptionHandler1): a hub method with one argument.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler1<E1> {
    void run(E1 e1);
}
