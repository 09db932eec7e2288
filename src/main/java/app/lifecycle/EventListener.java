/*
 * Receives numeric events carrying one parameter, or a parameter plus a detail value.
 */
package app.lifecycle;

public interface EventListener
{
    void onEvent(int eventID, int param);

    void onEventDetailed(int eventID, int param, int detailedParam);
}
