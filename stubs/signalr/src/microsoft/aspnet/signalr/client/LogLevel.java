// Stand-in for the ASP.NET SignalR Java client (LogLevel).
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical, Information, Verbose
}
