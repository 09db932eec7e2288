package c.c.a;

/**
 * Stand-in for Flurry's session listener (shrunk name): told when a session has started.
 */
public interface f {
    void a();
}
