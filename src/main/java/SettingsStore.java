// The program's settings, taken from the suite's attributes when the MIDlet starts.
public final class SettingsStore
{
    // The song server's address: the suite attribute Song-Server.
    public static String songServer;
}
