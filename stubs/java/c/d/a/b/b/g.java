package c.d.a.b.b;

/**
 * Stand-in for the licence checker's callback (Play licensing library, shrunk name c.d.a.b.b.g).
 * The stand-in checker (f) only ever calls c.
 */
public interface g {

    /**
     * Allow.
     */
    void a(int reason);

    /**
     * Application error.
     */
    void b(int errorCode);

    /**
     * Don't allow.
     */
    void c(int reason);
}
