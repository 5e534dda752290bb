// Stand-in for the ASP.NET SignalR Java client (Logger).
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
