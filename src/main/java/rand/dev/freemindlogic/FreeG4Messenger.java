/*
 * Integer codes sent to the activity's handler, which starts games or swaps fragments.
 */
package rand.dev.freemindlogic;

public interface FreeG4Messenger {
    int PLAY_GAME = 0;
    int WINNER = 1;
    int CONFIGURATOR = 2;
    int GO_TO_GAME = 3;

    /**
     * The shown handler ignores any code other than these four.
     */
    void OnFreeG4Message(int message);
}
