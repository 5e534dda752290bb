// Stand-in for the ASP.NET SignalR Java client (ErrorCallback).
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
