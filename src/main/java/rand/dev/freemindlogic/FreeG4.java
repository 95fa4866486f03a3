package rand.dev.freemindlogic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

/**
 * Hosts MainFragment and GameFragment in R.id.fragframe and keeps the game and preferences across
 * recreation through the saved Bundle, using KEYGAME and KEYPREFS.
 */
public class FreeG4 extends AppCompatActivity implements  FreeG4Messenger {
    private static final int PERMIT_INTERNET = 99;
    private static final String FRAGMAIN = "main";
    private static final String FRAGAME = "game";
    private static final String KEYPREFS = "gamepref";
    private static final String KEYGAME = "game";

    // main engine
    Guess4Game game = null;

    // used to persist against system events shutdown/startup
    GamePreferences gamePreferences = null;

    Context m_context = null;   // App's context

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the context for permissions and saving
        m_context = getApplicationContext();

        // build UI
        setContentView(R.layout.activity_free_g4);

        // is this our default fired off, or restore from system (rotation, shutdown for app switch)
        if (savedInstanceState != null) {
            // we have the anchor, recover the game and prefs object
            game = savedInstanceState.getParcelable(KEYGAME);
            // The restore path returns before adding MainFragment, asking for permission or
            // starting ads. The fragment manager restores its own fragments, so adding one here
            // would stack a second copy.
            gamePreferences = savedInstanceState.getParcelable(KEYPREFS);
            // make it available to our data
            gamePreferences.SetContext(getApplicationContext());
            return;
        }

        // start from the top
        game = new Guess4Game();
        gamePreferences = new GamePreferences();
        // make it available to our data
        gamePreferences.SetContext(getApplicationContext());

        // user's it's time to play!
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag lets this fragment be found again; GameFragment uses FRAGAME the same way.
        transaction.add(R.id.fragframe, new MainFragment(), FRAGMAIN);
        transaction.commit();

        // do we have permission?
        boolean permittedAds = false;
        int hasInternetPermission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.INTERNET);
        // SetUserMode(true) means kid mode with no ads. If permission is not granted yet,
        // onRequestPermissionsResult overrides this once the user answers.
        if(hasInternetPermission == PackageManager.PERMISSION_GRANTED) {
            // we're permitted to do stuff
            permittedAds = true;
            // one time application start
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        } else {
            // so, do we even ask?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.INTERNET)) {
                // user has declined permission in the past
                Toast.makeText(getApplicationContext(), "Internet requested to show ads.  Please support application by viewing and clicking ads.  Thank you, in advance.",Toast.LENGTH_SHORT).show();
            }
            // ask anyway, because it was first time ot maybe for second parental control says ok.
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.INTERNET}, PERMIT_INTERNET );
         }
        // full user mode is when we can connect and show ads (only if permitted)
        gamePreferences.SetUserMode(permittedAds == false);
    }

    // called when the request boxeses returned
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // pass along the result
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored. An empty grantResults, as from a cancelled dialog,
        // falls through to kid mode.
        if(requestCode == PERMIT_INTERNET) {
            // internet
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // allow it all!
                gamePreferences.SetUserMode(false);
                return;
            }
            // fall through, put them in kid mode (no ads, no donation)
            gamePreferences.SetUserMode(true);
        }
    }

    // the main user interface
    @Override
    public void OnFreeG4Message(int message) {
        // user activity handler
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Cases that return leave the transaction uncommitted. Only PLAY_GAME with no game in play
        // and GO_TO_GAME reach the fragment swap below.
        switch(message) {
            case PLAY_GAME:                 // Play Game
                if(game.IsPlaying()) {
                    // confirm the new game
                    NewGameDialog dlg = new NewGameDialog();
                    dlg.show(fragmentManager, "NEWGAMEDLG");
                    return;
                } else {
                    StartNewGame();
                }
                // then go to the game
                break;
            // Starts the next puzzle without changing the fragment shown.
            case WINNER:            // create a new game
                StartNewGame();
                return;

            case CONFIGURATOR:
                // back to main
                fragmentManager.popBackStack();
                return;

            case GO_TO_GAME:                 // go to playing game
                break;

            default:
                return;
        }

        // Reuses the tagged GameFragment when one exists. The back stack entry makes Back return
        // to the main screen.
        GameFragment gameFragment = (GameFragment)fragmentManager.findFragmentByTag(FRAGAME);
        if(gameFragment == null)
            gameFragment = new GameFragment();
        transaction.replace(R.id.fragframe, gameFragment, FRAGAME);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // start a new game
    public void StartNewGame() {
        // determine and set the mode
        int mode = Guess4Game.GAMETYPE_NORMAL;  // assume full
        // Declined ads wins over kid mode; otherwise the mode stays full.
        if(gamePreferences.UserDeclinedAds())
            mode = Guess4Game.GAMETYPE_NOADS;  // declined ads
        else {
            if(gamePreferences.KidMode())
                mode = Guess4Game.GAMETYPE_EASY;  // kid mode
        }
        game.NewGame(mode);
        gamePreferences.NewGame();
    }

    @Override
    protected void onDestroy() {
        // The puzzle is saved only while a game is in progress, so a finished game leaves nothing
        // saved.
        super.onDestroy();
        // do we need to persist against off
        if(game.IsPlaying()) {
            // we are still in play save the game
            gamePreferences.SaveGame(game.Puzzle());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        // preserve the settings and game anchors
        savedState.putParcelable(KEYGAME, game);
        // These keys must match the ones read in onCreate.
        savedState.putParcelable(KEYPREFS, gamePreferences);
        super.onSaveInstanceState(savedState);
    }
}
