/*
 * Holds the player's settings (handedness, easy mode, declined ads, peg set and a saved-game flag)
 * in memory and mirrors them in a private SharedPreferences file. SetContext must be called before
 * any setter or save method, because those use the context without a null check; it also loads the
 * stored values. Each setter writes and commits only its own key, while SavePrefs writes all the
 * settings together. SaveGame and LoadSavedGame keep one four-peg guess under separate keys. A
 * Parcel copy carries the flags and the peg set but not the context or the saved pegs.
 */
package rand.dev.freemindlogic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public class GamePreferences implements Parcelable
{

    static public final Parcelable.Creator<GamePreferences> CREATOR = new Parcelable.Creator<GamePreferences>()
    {
        public GamePreferences createFromParcel(Parcel in)
        {
            return new GamePreferences(in);
        }

        public GamePreferences[] newArray(int size)
        {
            return new GamePreferences[size];
        }
    };
    /**
     * Highest peg set number, so the sets run from 0 through 13, fourteen in all.
     */
    public static final int MAXPEGSET = 13;
    /**
     * Stays null after the parcel or no-argument constructor until SetContext supplies one;
     * LoadPrefs skips its work while it is null, but the other storage methods use it directly.
     */
    Context m_context = null;
    private boolean lefty = false;
    private boolean easy = true;
    private boolean userdenied = false;
    private boolean savedgame = false;
    private int pegset = 0;
    /**
     * Name of the private preference file. The keys below are the names stored on the device and
     * differ from the field names, so renaming a key loses values already saved under the old
     * name.
     */
    private static final String FILNAM = "fml";
    private static final String LEFTY = "handedness";
    private static final String EASY = "kidness";
    private static final String PEGSET = "guys";
    private static final String LIMITEDGAME = "networkdenied";
    private static final String SAVEDGAME = "saved";
    /**
     * Keys for the four pegs of the saved guess, written by SaveGame and read back by
     * LoadSavedGame.
     */
    private static final String PEGONE = "pegone";
    private static final String PEGTWO = "pegtwo";
    private static final String PEGTHREE = "pegthree";
    private static final String PEGFOUR = "pegfour";

    public GamePreferences()
    {

    }

    /**
     * Attaching a context at once replaces the in-memory values with the stored ones.
     */
    public void SetContext(Context context)
    {
        m_context = context;
        LoadPrefs();
    }

    private GamePreferences(Parcel in)
    {
        // here we read back the booleans in the order that they were written.
        boolean[] vals = new boolean[] { true, false, false, false };
        // readBooleanArray fills the given array and needs its length to equal the four flags
        // written by writeToParcel; the starting values are all overwritten.
        in.readBooleanArray(vals);
        lefty = vals[0];
        easy = vals[1];
        userdenied = vals[2];
        savedgame = vals[3];
        // The peg set follows the boolean array, matching the write order.
        pegset = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Keys that were never written read back as false or 0, so on a fresh install every flag is
     * false and the peg set is 0.
     */
    public void LoadPrefs()
    {
        if (m_context != null)
        {
            SharedPreferences prefs = m_context.getSharedPreferences(FILNAM, Context.MODE_PRIVATE);
            lefty = prefs.getBoolean(LEFTY, false);
            easy = prefs.getBoolean(EASY, false);
            userdenied = prefs.getBoolean(LIMITEDGAME, false);
            savedgame = prefs.getBoolean(SAVEDGAME, false);
            pegset = prefs.getInt(PEGSET, 0);
        }

    }

    public void SavePrefs()
    {
        SharedPreferences prefs = m_context.getSharedPreferences(FILNAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LEFTY, lefty);
        editor.putBoolean(EASY, easy);
        editor.putBoolean(LIMITEDGAME, userdenied);
        editor.putBoolean(SAVEDGAME, savedgame); // set here for emergency, but is set by SaveGame()
        editor.putInt(PEGSET, pegset);
        // commit writes to storage before returning, so the values survive even if the process
        // ends right after.
        editor.commit();
    }

    /**
     * Stores the four pegs of the given guess (indexes 0 to 3) and sets the saved flag both in
     * memory and in storage; the guess's place and color counts are not kept.
     */
    public void SaveGame(Guess4Game.Guess guess)
    {
        SharedPreferences prefs = m_context.getSharedPreferences(FILNAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PEGONE, guess.PegAt(0));
        editor.putInt(PEGTWO, guess.PegAt(1));
        editor.putInt(PEGTHREE, guess.PegAt(2));
        editor.putInt(PEGFOUR, guess.PegAt(3));
        savedgame = true;
        editor.putBoolean(SAVEDGAME, savedgame);
        editor.commit();
    }

    /**
     * Rebuilds a guess from the stored pegs. A peg that was never saved comes back as 0, not
     * INVALIDPEG, and the returned guess has zero place and color counts.
     */
    public Guess4Game.Guess LoadSavedGame()
    {
        SharedPreferences prefs = m_context.getSharedPreferences(FILNAM, Context.MODE_PRIVATE);
        int p1 = prefs.getInt(PEGONE, 0);
        int p2 = prefs.getInt(PEGTWO, 0);
        int p3 = prefs.getInt(PEGTHREE, 0);
        int p4 = prefs.getInt(PEGFOUR, 0);
        return new Guess4Game.Guess(p1, p2, p3, p4);
    }

    public boolean IsLefty()
    {
        return lefty;
    }

    /**
     * Each setter updates its field and commits only its own key, so the other stored settings
     * stay as they were.
     */
    public void SetLefty(boolean val)
    {
        SharedPreferences prefs = m_context.getSharedPreferences(FILNAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        lefty = val;
        editor.putBoolean(LEFTY, lefty);
        editor.commit();
    }

    public boolean KidMode()
    {
        return easy;
    }

    public void SetKidMode(boolean val)
    {
        SharedPreferences prefs = m_context.getSharedPreferences(FILNAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        easy = val;
        editor.putBoolean(EASY, easy);
        editor.commit();
    }

    public int PegSet()
    {
        return pegset;
    }

    public void SetPegSet(int set)
    {
        SharedPreferences prefs = m_context.getSharedPreferences(FILNAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        pegset = set;
        editor.putInt(PEGSET, pegset);
        editor.commit();
    }

    /**
     *
     * @return true if the user has declined network ads.
     */
    public boolean UserDeclinedAds()
    {
        return userdenied;
    }

    /**
     * Stores the flag that UserDeclinedAds returns, under the LIMITEDGAME key.
     */
    public void SetUserMode(boolean val)
    {
        SharedPreferences prefs = m_context.getSharedPreferences(FILNAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        userdenied = val;
        editor.putBoolean(LIMITEDGAME, userdenied);
        editor.commit();
    }

    public boolean GameWasSaved()
    {
        return savedgame;
    }

    /**
     * Clears the saved flag in memory only; storage keeps true until SavePrefs or SaveGame writes
     * SAVEDGAME again.
     */
    public void NewGame()
    {
        savedgame = false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match the parcel constructor: the four flags as one array, then the peg
        // set.
        boolean[] vals = new boolean[] { lefty, easy, userdenied, savedgame };
        dest.writeBooleanArray(vals);
        dest.writeInt(pegset);
    }
}
