// Stand-in for the ASP.NET SignalR Java client (Platform): the loaded platform component names the user agent.
package microsoft.aspnet.signalr.client;

public final class Platform {
    private static PlatformComponent mComponent;

    private Platform() {
    }

    public static void loadPlatformComponent(PlatformComponent component) {
        mComponent = component;
    }

    public static String getUserAgent() {
        return "SignalR (lang=Java; os=" + (mComponent != null ? mComponent.getOSName() : "java") + ")";
    }
}
