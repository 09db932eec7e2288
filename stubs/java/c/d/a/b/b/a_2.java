package c.d.a.b.b;

/**
 * Stand-in for the licence library's obfuscator (shrunk name c.d.a.b.b.a_2). The stand-in server
 * refuses every check, so there is no licence answer to store and nothing to obfuscate.
 */
public class a_2 {

    public a_2(byte[] salt, String packageName, String deviceId) {
    }
}
