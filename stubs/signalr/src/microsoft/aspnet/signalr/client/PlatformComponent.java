// Stand-in for the ASP.NET SignalR Java client (PlatformComponent): what a platform gives the client.
package microsoft.aspnet.signalr.client;

public interface PlatformComponent {
    String getOSName();
}
