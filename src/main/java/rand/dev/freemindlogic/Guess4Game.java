/*
 * Runs one code-guessing game: a hidden four-peg puzzle with values 0 to 5, the guess being
 * edited, and the list of graded guesses. NewGame picks the puzzle according to the game type and
 * resets the round. The caller then fills the current guess and calls MakeGuess, which checks
 * every peg, grades the guess against the puzzle through Guess.Evaluate and records a copy at the
 * front of the list. Play goes on until a guess matches all four places. Both classes can be
 * written to and read from a Parcel in a fixed field order.
 */
package rand.dev.freemindlogic;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Random;

public class Guess4Game implements Parcelable
{

    /**
     * Marks an empty peg slot; it lies outside the valid range 0 to 5.
     */
    public static final int INVALIDPEG = -1;
    /**
     * Results of MakeGuess. WINNER and NOTWINNER come from grading; INVALIDGUESS means there is no
     * puzzle or a peg is out of range.
     */
    public static final int WINNER = 1;
    public static final int NOTWINNER = 0;
    public static final int INVALIDGUESS = -1;
    /**
     * Puzzle types used by NewGame. NORMAL allows repeated values, NOADS picks one of ten fixed
     * puzzles, and every other value, EASY included, draws four distinct values.
     */
    public static final int GAMETYPE_NORMAL = 0;
    public static final int GAMETYPE_EASY = 1;
    public static final int GAMETYPE_NOADS = 2;
    private static Context m_context;
    public static final Parcelable.Creator<Guess4Game> CREATOR = new Parcelable.Creator<Guess4Game>()
    {
        public Guess4Game createFromParcel(Parcel in)
        {
            return new Guess4Game(in);
        }

        public Guess4Game[] newArray(int size)
        {
            return new Guess4Game[size];
        }
    };
    private Guess m_puzzle = null;
    private Guess m_curguess = null;
    /**
     * Graded guesses, with the newest at index 0.
     */
    private ArrayList<Guess> guesses = null;
    /**
     * Set true by NewGame and ReplayGame, kept true by each graded non-winning guess, and set
     * false by a winning one.
     */
    private boolean m_bIsPlaying = false;

    public Guess4Game()
    {
        guesses = new ArrayList<Guess>();
    }

    /**
     * Reads the fields in the order writeToParcel writes them. readParcelable gives back null
     * where a null was written, so a game parcelled before any puzzle or guess keeps those fields
     * null.
     */
    public Guess4Game(Parcel in)
    {
        guesses = new ArrayList<Guess>();
        m_puzzle = in.readParcelable(Guess.class.getClassLoader());
        m_curguess = in.readParcelable(Guess.class.getClassLoader());
        int count = in.readInt();
        for (int c = 0; c < count; c++)
        {
            guesses.add(in.readParcelable(Guess.class.getClassLoader()));
        }
        m_bIsPlaying = in.readInt() != 0;
    }

    /**
     * Creates a blank guess (all INVALIDPEG) on first use after NewGame or ReplayGame, so callers
     * get an object to edit rather than null.
     */
    public Guess GetCurguess()
    {
        if (m_curguess == null)
            m_curguess = new Guess();
        return m_curguess;
    }

    public int GetCurguessAt(int n)
    {
        return GetCurguess().PegAt(n);
    }

    /**
     * Stores a copy, so later changes to the caller's guess do not affect the game; a null
     * argument gives a blank guess through the copy constructor.
     */
    public void SetCurGuess(Guess guess)
    {
        m_curguess = new Guess(guess);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter the game's history.
     */
    public ArrayList<Guess> GuessArray()
    {
        return guesses;
    }

    public boolean IsPlaying()
    {
        return m_bIsPlaying;
    }

    /**
     * Needs a current guess, set through SetCurGuess or created by GetCurguess, before it is
     * called.
     */
    public int MakeGuess()
    {
        if (m_puzzle == null)
        {
            return INVALIDGUESS;
        }
        boolean guessisvalid = true;
        // Stops at the first out-of-range peg by pushing n past the loop bound. For example, the
        // guess 2,-1,3,4 fails at index 1 and is not recorded.
        for (int n = 0; n <= 3; n++)
        {
            if (!IsPegValid(m_curguess.PegAt(n)))
            {
                guessisvalid = false;
                n = 4; // end loop
            }
        }
        if (guessisvalid == false) // do not record invalid guess
        {
            return INVALIDGUESS;
        }

        int currentgrade = m_curguess.Evaluate(m_puzzle);
        // A copy is stored, so further edits to the current guess leave this history entry and its
        // place and color counts unchanged.
        guesses.add(0, new Guess(m_curguess));
        if (currentgrade == WINNER)
        {
            m_bIsPlaying = false;
        }
        else
        {
            m_bIsPlaying = true;
        }

        return currentgrade;
    }

    /**
     * Peg values run from 0 to 5, six values; position indexes run from 0 to 3.
     */
    public static boolean IsPegValid(int n)
    {
        return Guess.Between(n, 0, 5);
    }

    public static boolean IsGuessIndexValid(int n)
    {
        return Guess.Between(n, 0, 3);
    }

    public int NumberOfGuesses()
    {
        return guesses.size();
    }

    public Guess GuessAt(int i)
    {
        return guesses.get(i);
    }

    public Guess Puzzle()
    {
        return m_puzzle;
    }

    /**
     * Builds a new hidden puzzle for the given game type, then clears the history and the current
     * guess and starts play. The fixed table below is used only by the no-ads type.
     */
    public void NewGame(int gametype)
    {
        int listpeg[] = { 0, 0, 0, 0, 0, 0 };
        int pegtest = 0;
        int listgame[][] = new int[10][ ];
        listgame[0] = new int[] { 0, 1, 2, 3 };
        listgame[1] = new int[] { 1, 2, 3, 4 };
        listgame[2] = new int[] { 2, 3, 4, 5 };
        listgame[3] = new int[] { 3, 4, 5, 0 };
        listgame[4] = new int[] { 0, 2, 3, 5 };
        listgame[5] = new int[] { 2, 3, 4, 5 };
        listgame[6] = new int[] { 0, 1, 0, 1 }; // two pairs
        listgame[7] = new int[] { 3, 1, 0, 4 };
        listgame[8] = new int[] { 3, 0, 3, 3 };
        listgame[9] = new int[] { 2, 4, 0, 5 };

        m_puzzle = new Guess();

        if (gametype == GAMETYPE_NOADS)
        {
            // nextInt(10) picks one of the ten table rows, which are copied peg by peg into the
            // puzzle.
            int mygame = new Random().nextInt(10);
            for (int n = 0; n <= 3; n++)
            {
                m_puzzle.pegs[n] = listgame[mygame][n];
            }
        }
        else
        {
            for (int n = 0; n <= 3; n++)
            {
                if (gametype == GAMETYPE_NORMAL)
                {
                    // Each peg is drawn on its own from 0 to 5, so repeats such as 3,3,1,3 can
                    // occur.
                    m_puzzle.pegs[n] = new Random().nextInt(6); // normal (hard) mode
                }
                else // easy mode, no repeat pegs
                {
                    boolean bValid;
                    // Retries until a value not yet used in this puzzle comes up. With six values
                    // and only four pegs, a free value always remains.
                    do
                    {
                        bValid = true;
                        pegtest = new Random().nextInt(6);
                        if (listpeg[pegtest] != 0)
                        {
                            bValid = false;
                        }
                    }
                    while (!bValid); // until valid pegtest
                    // Marks the value as used so that later pegs of this puzzle skip it. For
                    // example, after drawing 4 and then 1, listpeg holds 1 at indexes 1 and 4.
                    listpeg[pegtest] = 1;
                    m_puzzle.pegs[n] = pegtest;
                }
            }
        }
        m_bIsPlaying = true;
        // With the history cleared and the current guess dropped, GetCurguess builds a blank guess
        // for the new round.
        guesses.clear();
        m_curguess = null;
    }

    /**
     * Restarts with the same puzzle: the history and current guess are cleared but m_puzzle is
     * kept.
     */
    public void ReplayGame()
    {
        m_bIsPlaying = true;
        guesses.clear();
        m_curguess = null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The parcel constructor reads these back in this same order, with the count before the
        // guesses and the playing flag last.
        dest.writeParcelable(m_puzzle, 0);
        dest.writeParcelable(m_curguess, 0);
        int count = guesses.size();
        dest.writeInt(guesses.size());
        for (int c = 0; c < count; c++)
        {
            dest.writeParcelable(guesses.get(c), 0);
        }
        // The flag is written as 1 or 0 because the parcel constructor reads it back with readInt.
        dest.writeInt(m_bIsPlaying ? 1 : 0);
    }

    @Override
    public String toString()
    {
        return "Guess4Game";
    }

    static public class Guess implements Parcelable
    {

        public static final Parcelable.Creator<Guess> CREATOR = new Parcelable.Creator<Guess>()
        {
            public Guess createFromParcel(Parcel in)
            {
                return new Guess(in);
            }

            public Guess[] newArray(int size)
            {
                return new Guess[size];
            }
        };
        /**
         * Every slot starts empty (INVALIDPEG) until it is set.
         */
        private int pegs[] = new int[] { Guess4Game.INVALIDPEG,
                Guess4Game.INVALIDPEG, Guess4Game.INVALIDPEG,
                Guess4Game.INVALIDPEG };
        int place = 0; // how many matches by place
        int color = 0; // how many of the rest were found elsewhere in the puzzle

        public Guess()
        {

        }

        public Guess(int p1, int p2, int p3, int p4)
        {
            pegs[0] = p1;
            pegs[1] = p2;
            pegs[2] = p3;
            pegs[3] = p4;
        }

        public Guess(Parcel in)
        {
            for (int c = 0; c <= 3; c++)
            {
                pegs[c] = in.readInt();
            }
            place = in.readInt();
            color = in.readInt();
        }

        /**
         * A null original leaves the new guess blank, with zero counts, instead of failing.
         */
        public Guess(Guess orig)
        {
            if (orig == null)
                return;
            for (int c = 0; c <= 3; c++)
            {
                pegs[c] = orig.pegs[c];
            }
            place = orig.place;
            color = orig.color;
        }

        public void Reset()
        {
            for (int n = 0; n <= 3; n++)
            {
                pegs[n] = Guess4Game.INVALIDPEG;
            }
            color = 0;
            place = 0;
        }

        /**
         * Grades this guess against the puzzle, storing exact matches in place and value-only
         * matches in color; each puzzle peg is counted at most once. It works on copies and marks
         * matched slots with -1 so they are not reused. Example: guess 0,1,1,2 against puzzle
         * 1,1,2,3 gives place 1 (index 1) and color 2, because the 1 at index 2 matches the
         * puzzle's index 0 and the 2 at index 3 matches its index 2.
         */
        public int Evaluate(Guess puzzle)
        {
            // The starting values differ from one another and from every peg value, but each slot
            // is overwritten in the first loop before any comparison is made.
            int[] peg = new int[ ] { -2, -2, -2, -2 };
            int[] puz = new int[ ] { -3, -3, -3, -3 };
            color = 0;
            place = 0;

            int n, c;

            for (n = 0; n <= 3; n++) // count exact matches by position
            {
                peg[n] = pegs[n];
                puz[n] = puzzle.pegs[n];
                if (peg[n] == puz[n])
                {
                    peg[n] = -1;
                    puz[n] = -1;
                    place++;
                }
            }
            for (n = 0; n <= 3; n++)
            {
                // Slots marked -1 were matched by place in the first loop, so they are skipped
                // here.
                if (peg[n] == -1) // already found
                {
                    continue;
                }

                for (c = 0; c <= 3; c++)
                {
                    if (puz[c] == -1)
                    {
                        continue;
                    }
                    if (peg[n] == puz[c])
                    {
                        color++;
                        puz[c] = -1;
                        // Stopping after the first match lets one guess peg use up only one puzzle
                        // peg: guess 5,0,0,0 against puzzle 1,5,5,3 scores color 1, not 2.
                        break; // breaks the loop for this peg position
                    }
                }

            }

            // Four exact places means every peg matches, which is the only winning case.
            if (place >= 4)
            {
                return WINNER;
            }
            return NOTWINNER;
        }

        /**
         * An out-of-range index returns INVALIDPEG instead of throwing.
         */
        public int PegAt(int n)
        {
            if (IsGuessIndexValid(n))
            {
                return pegs[n];
            }
            return INVALIDPEG;
        }

        /**
         * Positions outside 0 to 3 are ignored. The value itself is not checked, so an
         * out-of-range peg is caught later by MakeGuess.
         */
        public void SetPeg(int where, int which)
        {
            if (Between(where, 0, 3))
            {
                pegs[where] = which;
            }
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * The field order must match the Parcel constructor: the four pegs, then place, then
         * color.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            for (int c = 0; c <= 3; c++)
            {
                dest.writeInt(pegs[c]);
            }
            dest.writeInt(place);
            dest.writeInt(color);
        }

        @Override
        public String toString()
        {
            return super.toString();
        }

        /**
         * Inclusive at both ends: Between(3, 0, 3) is true.
         */
        public static boolean Between(int val, int min, int max)
        {
            return ((min <= val) && (val <= max));
        }
    }
}
