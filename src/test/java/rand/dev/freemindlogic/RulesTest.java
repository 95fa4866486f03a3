/*
 * Robolectric tests of the rules beneath the screens: Guess4Game scoring, how guesses are checked
 * and kept, puzzle choice per mode through FreeG4.StartNewGame, GameFragment hint texts per score,
 * and the keeping of GamePreferences and Guess4Game. Round trips through a Parcel go through
 * parcelled, which writes a value and reads it back with the type's CREATOR.
 */
package rand.dev.freemindlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The rules that the jobs rest on: scoring, recording guesses, new puzzles, hints and what is kept. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Only the first four values are used; fewer than four throws.
     */
    private static Guess4Game.Guess guess(int... pegs) {
        return new Guess4Game.Guess(pegs[0], pegs[1], pegs[2], pegs[3]);
    }

    private static void assertScore(int place, int color, Guess4Game.Guess g, Guess4Game.Guess puzzle) {
        // Evaluate returns the win flag and also stores the place and colour counts on g itself.
        int result = g.Evaluate(puzzle);
        assertEquals("place", place, g.place);
        assertEquals("color", color, g.color);
        // A win is reported exactly when all four pegs are in place.
        assertEquals(place == 4 ? Guess4Game.WINNER : Guess4Game.NOTWINNER, result);
    }

    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds the parcel, since reading starts from the current position, which is at the end
        // after the write.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The parcel is recycled only after the copy has been read.
        parcel.recycle();
        return copy;
    }

    @Test
    public void evaluateCountsPlaceThenColourOncePerPeg() {
        // Place counts equal pegs at the same position. Colour counts the remaining guess pegs
        // that match a remaining puzzle peg, and each puzzle peg can be matched only once.
        assertScore(4, 0, guess(0, 1, 2, 3), guess(0, 1, 2, 3));
        assertScore(0, 0, guess(4, 4, 4, 4), guess(0, 1, 2, 3));
        assertScore(0, 4, guess(3, 2, 1, 0), guess(0, 1, 2, 3));
        // the second 3 finds no 3 left
        assertScore(1, 2, guess(1, 2, 3, 3), guess(3, 2, 1, 0));
        // a peg in place is not counted again as a colour
        assertScore(1, 0, guess(0, 0, 0, 0), guess(0, 1, 2, 3));
        // repeats in the puzzle: each guess peg claims one
        assertScore(0, 2, guess(1, 0, 3, 3), guess(0, 1, 1, 4));
        // Guess 3,3,5,5 against puzzle 3,0,3,3: position 0 is in place, so place is 1. The puzzle
        // has 0,3,3 left, the second 3 claims one of them, and neither 5 matches, so colour is 1.
        assertScore(1, 1, guess(3, 3, 5, 5), guess(3, 0, 3, 3));
    }

    @Test
    public void makeGuessRefusesWithoutPuzzleOrFullGuess() {
        Guess4Game game = new Guess4Game();
        // A current guess exists, but there is no puzzle yet, so the guess is refused.
        game.GetCurguess();
        assertEquals(Guess4Game.INVALIDGUESS, game.MakeGuess());
        game.NewGame(Guess4Game.GAMETYPE_NORMAL);
        Guess4Game.Guess current = game.GetCurguess();
        current.SetPeg(0, 1);
        current.SetPeg(1, 2);
        // Slot 2 is left empty, so the guess is not full.
        current.SetPeg(3, 0);
        assertEquals(Guess4Game.INVALIDGUESS, game.MakeGuess());
        // 6 is outside the pegs 0 to 5.
        current.SetPeg(2, 6);
        assertEquals(Guess4Game.INVALIDGUESS, game.MakeGuess());
        // Refused guesses are not recorded.
        assertEquals(0, game.NumberOfGuesses());
    }

    @Test
    public void makeGuessRecordsNewestFirstAndAWinEndsPlay() {
        Guess4Game game = new Guess4Game();
        game.NewGame(Guess4Game.GAMETYPE_EASY);
        Guess4Game.Guess puzzle = game.Puzzle();
        game.SetCurGuess(guess((puzzle.PegAt(0) + 1) % 6, puzzle.PegAt(1), puzzle.PegAt(2), puzzle.PegAt(3)));
        assertEquals(Guess4Game.NOTWINNER, game.MakeGuess());
        assertTrue(game.IsPlaying());
        game.SetCurGuess(puzzle);
        assertEquals(Guess4Game.WINNER, game.MakeGuess());
        assertFalse(game.IsPlaying());
        // GuessAt(0) is the winning guess and GuessAt(1) the earlier near miss, so the newest
        // comes first.
        assertEquals(2, game.NumberOfGuesses());
        assertEquals(4, game.GuessAt(0).place);
        assertEquals(3, game.GuessAt(1).place);
        // history holds copies: editing the current guess leaves it alone
        game.GetCurguess().SetPeg(0, Guess4Game.INVALIDPEG);
        assertEquals(puzzle.PegAt(0), game.GuessAt(0).PegAt(0));
    }

    /** StartNewGame picks the mode from the settings; each mode's puzzles keep to its rule. */
    @Test
    public void newGamePerModeFromSettings() {
        // Goes through the activity because StartNewGame reads its preferences; internet is not
        // granted, so ads count as declined.
        FreeG4 a = Robolectric.buildActivity(FreeG4.class).setup().get();
        a.gamePreferences.SetKidMode(true);
        Set<String> fixed = puzzles(a, 200);
        // ads declined wins over kid mode: one of the fixed patterns, each one winnable
        assertTrue(fixed.size() <= 10);
        for (String p : fixed) {
            assertTrue(p, p.matches("[0-5]{4}"));
        }
        // Ads are now accepted, so kid mode applies: more than 10 distinct puzzles, each with four
        // different pegs.
        a.gamePreferences.SetUserMode(false);
        Set<String> kid = puzzles(a, 100);
        assertTrue(kid.size() > 10);
        for (String p : kid) {
            assertEquals(p, 4, distinctPegs(p));
        }
        // In normal mode pegs may repeat; 100 draws showing no repeat at all would be very
        // unlikely.
        a.gamePreferences.SetKidMode(false);
        boolean repeats = false;
        for (String p : puzzles(a, 100)) {
            repeats |= distinctPegs(p) < 4;
        }
        assertTrue(repeats);
    }

    private static int distinctPegs(String puzzle) {
        // Splitting a four-digit string on "" gives its four characters, and the set keeps the
        // distinct ones.
        return new HashSet<>(Arrays.asList(puzzle.split(""))).size();
    }

    private static Set<String> puzzles(FreeG4 a, int count) {
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < count; i++) {
            // Each call replaces the puzzle and starts play.
            a.StartNewGame();
            assertTrue(a.game.IsPlaying());
            StringBuilder s = new StringBuilder();
            for (int n = 0; n <= 3; n++) {
                s.append(a.game.Puzzle().PegAt(n));
            }
            seen.add(s.toString());
        }
        return seen;
    }

    @Test
    public void hintTextPerScoreGroup() {
        GameFragment f = new GameFragment();
        assertEquals("Sorry, none of the game pieces you chose are in the solution.", f.getHintText(0, 0));
        assertEquals("You've got one of the pieces and it's in the correct place.", f.getHintText(1, 0));
        assertTrue(f.getHintText(0, 1).startsWith("One of the pieces you chose is in the solution"));
        assertEquals("You're getting close.  3 of your game pieces are in the solution: 1 is in the right place and 2 are not in the right place.  Keep solving!", f.getHintText(1, 2));
        assertEquals("You're getting close.  2 of your game pieces are in the solution: 2 are in the right place and 0 are not in the right place.  Keep solving!", f.getHintText(2, 0));
        assertTrue(f.getHintText(3, 0).startsWith("You're almost there."));
        assertEquals("You got it!  Woo, hoo and yeah, yeah!", f.getHintText(4, 0));
        assertTrue(f.getHintText(2, 2).endsWith("You got 2 in the right place and 2 need to be moved."));
        assertEquals("Nice going, 3 game pieces you chose are in the solution, however, they are not in the correct place.", f.getHintText(0, 3));
        // No text is defined for a place count of 5, so the result is empty.
        assertEquals("", f.getHintText(5, 0));
    }

    @Test
    public void preferencesKeptAcrossInstancesAndParcel() {
        GamePreferences prefs = new GamePreferences();
        prefs.SetContext(RuntimeEnvironment.getApplication());
        prefs.SetLefty(true);
        prefs.SetKidMode(false);
        prefs.SetUserMode(true);
        prefs.SetPegSet(7);
        prefs.SaveGame(guess(1, 2, 3, 4));
        GamePreferences loaded = new GamePreferences();
        loaded.SetContext(RuntimeEnvironment.getApplication());
        // A fresh instance reading storage and a parcel copy must both give back what was set.
        for (GamePreferences p : new GamePreferences[] { loaded, parcelled(prefs, GamePreferences.CREATOR) }) {
            assertTrue(p.IsLefty());
            assertFalse(p.KidMode());
            assertTrue(p.UserDeclinedAds());
            assertEquals(7, p.PegSet());
            assertTrue(p.GameWasSaved());
        }
        // The saved guess was 1,2,3,4, so slot 2 holds 3.
        assertEquals(3, loaded.LoadSavedGame().PegAt(2));
        // Starting a new game clears the saved-game flag.
        loaded.NewGame();
        assertFalse(loaded.GameWasSaved());
    }

    @Test
    public void gameKeptAcrossParcel() {
        Guess4Game game = new Guess4Game();
        game.NewGame(Guess4Game.GAMETYPE_NORMAL);
        game.SetCurGuess(guess(5, 5, 5, 5));
        game.MakeGuess();
        // The current guess is left part-filled, so the parcel must keep an unfinished guess too.
        game.GetCurguess().SetPeg(1, Guess4Game.INVALIDPEG);
        Guess4Game copy = parcelled(game, Guess4Game.CREATOR);
        assertEquals(game.IsPlaying(), copy.IsPlaying());
        assertEquals(1, copy.NumberOfGuesses());
        // The colour count is compared because the puzzle is random and the exact score is
        // unknown.
        assertEquals(game.GuessAt(0).color, copy.GuessAt(0).color);
        assertEquals(Guess4Game.INVALIDPEG, copy.GetCurguessAt(1));
        assertEquals(5, copy.GetCurguessAt(2));
        for (int n = 0; n <= 3; n++) {
            assertEquals(game.Puzzle().PegAt(n), copy.Puzzle().PegAt(n));
        }
        // The pegs match one by one, yet the copy's puzzle is not equal to the original under
        // Guess's equals, so the peg-by-peg loop is the check that proves the round trip.
        assertNotEquals(game.Puzzle(), copy.Puzzle());
    }
}
