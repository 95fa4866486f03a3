/*
 * Robolectric tests that drive the app as a user would, through FreeG4 and the fragment it shows.
 * Each test builds the activity with launch, then clicks, taps, drags and presses Back, and checks
 * the shown fragment, the live game in a.game, the stored preferences, toasts, drawables and the
 * fields kept by the ad views. launch stores the shared controller, which close and the recreate
 * calls rely on. click and back idle the main looper so that posted fragment work is done before
 * the next check. stored() reads a fresh GamePreferences, so checks see what was persisted rather
 * than what is in memory.
 */
package rand.dev.freemindlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.time.Duration;

/** The app's jobs, each started from FreeG4 as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class FreeG4Test {
    /**
     * The application context, used to grant permissions, look up drawables and reach the same
     * preferences the activity writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by launch, so close and controller.recreate() must come after a launch in the same
     * test.
     */
    private ActivityController<FreeG4> controller;

    @Before
    public void resetAds() {
        // The ad id is a static field, so a test that grants internet would otherwise leave it set
        // and break the assertNull checks of a later test.
        MobileAds.applicationId = null;
    }

    private FreeG4 launch() {
        // setup() takes the activity through create, start and resume, so the main fragment and
        // its banner already exist when this returns.
        controller = Robolectric.buildActivity(FreeG4.class).setup();
        return controller.get();
    }

    private void close() {
        // Runs the lifecycle down in Android's order; destroy is the step the ad and saved-game
        // tests rely on.
        controller.pause().stop().destroy();
    }

    static void idle() {
        // Runs all work queued on the main looper, such as fragment transactions and posted
        // callbacks; without it shown() can still return the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(FreeG4 a) {
        // R.id.fragframe holds whichever screen is on top, main or game.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragframe);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static View play(FreeG4 a) {
        // Only suits a first start: when a game is already in play, Play opens the new-game dialog
        // instead, and the instanceof check would fail.
        click(shown(a).getView(), R.id.btn_play);
        assertTrue(shown(a) instanceof GameFragment);
        return shown(a).getView();
    }

    /** Plays and makes one full guess that misses the puzzle by its first peg. */
    static View playAndGuess(FreeG4 a) {
        View game = play(a);
        enterNearMiss(a, game);
        click(game, R.id.btn_guess);
        return game;
    }

    static void back(FreeG4 a) {
        a.onBackPressed();
        idle();
    }

    static void doubleTap(View v) {
        // Two clicks in a row act as a double tap. On a peg button this places that peg in the
        // focused slot. On a slot it empties the slot. A single click on a slot only moves the
        // focus to it, as tapsBuildTheGuess shows.
        v.performClick();
        v.performClick();
    }

    /** Double-taps each peg in turn, which fills the slots from the focused one on. */
    static void enter(View game, int... pegs) {
        for (int peg : pegs) {
            // FriendsPegId maps a peg number from 0 to 5 to the view id of its button.
            doubleTap(game.findViewById(GameFragment.FriendsPegId(peg)));
        }
    }

    /** A full guess that differs from the puzzle in its first peg only. */
    static void enterNearMiss(FreeG4 a, View game) {
        Guess4Game.Guess p = a.game.Puzzle();
        // (peg + 1) % 6 always gives a different peg in the 0..5 range; for example, a puzzle of
        // 5,1,2,3 gives the guess 0,1,2,3, which scores 3 in place.
        enter(game, (p.PegAt(0) + 1) % 6, p.PegAt(1), p.PegAt(2), p.PegAt(3));
    }

    static int drawn(ImageView v) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so images can be
        // compared with R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private int drawable(String name) {
        // getIdentifier returns 0 for a missing resource, so calling drawable(name) alone fails
        // the test with the missing name.
        int id = app.getResources().getIdentifier(name, "drawable", app.getPackageName());
        assertTrue(name, id != 0);
        return id;
    }

    private GamePreferences stored() {
        // A new instance over the app context, so what it returns comes from storage, not from the
        // activity's own object.
        GamePreferences prefs = new GamePreferences();
        prefs.SetContext(app);
        return prefs;
    }

    private static View row(ListView list, int position) {
        // Builds the row through the adapter rather than taking a laid-out child, so it works for
        // rows that are off screen; row 0 of both lists is a header.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void launchShowsMainScreenAndAsksForInternet() {
        FreeG4 a = launch();
        Fragment main = shown(a);
        assertTrue(main instanceof MainFragment);
        for (int id : new int[] { R.id.btn_play, R.id.btn_help, R.id.sw_gamemode, R.id.sw_handedness, R.id.lv_friends, R.id.adView }) {
            assertNotNull(main.getView().findViewById(id));
        }
        // Internet is not granted by default under Robolectric, so launch asks for it.
        assertEquals(Manifest.permission.INTERNET, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // With no answer yet, ads count as declined and the ad library is not started.
        assertTrue(a.gamePreferences.UserDeclinedAds());
        assertNull(MobileAds.applicationId);
    }

    @Test
    public void launchWithInternetInitialisesAds() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        FreeG4 a = launch();
        assertNotNull(MobileAds.applicationId);
        assertFalse(a.gamePreferences.UserDeclinedAds());
        // No request is made when the permission is already held.
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void permissionAnswerSetsUserMode() {
        FreeG4 a = launch();
        int requestCode = shadowOf(a).getLastRequestedPermission().requestCode;
        String[] internet = { Manifest.permission.INTERNET };
        a.onRequestPermissionsResult(requestCode, internet, new int[] { PackageManager.PERMISSION_GRANTED });
        assertFalse(stored().UserDeclinedAds());
        a.onRequestPermissionsResult(requestCode, internet, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(stored().UserDeclinedAds());
        a.onRequestPermissionsResult(requestCode, internet, new int[] { PackageManager.PERMISSION_GRANTED });
        // An empty answer, as Android gives when the request is cancelled, counts as a refusal
        // even after a grant.
        a.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        assertTrue(stored().UserDeclinedAds());
    }

    @Test
    public void gameModeSwitchShowsAndStoresKidMode() {
        stored().SetKidMode(true);
        FreeG4 a = launch();
        // The switch starts from the stored kid mode, and each click stores the new mode at once
        // and shows a toast.
        SwitchCompat sw = shown(a).getView().findViewById(R.id.sw_gamemode);
        assertTrue(sw.isChecked());
        sw.performClick();
        assertFalse(stored().KidMode());
        assertEquals("challenge mode", ShadowToast.getTextOfLatestToast());
        sw.performClick();
        assertTrue(stored().KidMode());
        assertEquals("Easy mode selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void handednessSwitchMirrorsGameScreen() {
        FreeG4 a = launch();
        // Right-handed is the default and shows the switch checked; in that mode the peg buttons
        // are not to the left of the guess list.
        assertTrue(((SwitchCompat) shown(a).getView().findViewById(R.id.sw_handedness)).isChecked());
        assertFalse(pegsLeftOfGuesses(play(a)));
        back(a);
        ((SwitchCompat) shown(a).getView().findViewById(R.id.sw_handedness)).performClick();
        assertTrue(stored().IsLefty());
        assertEquals("Lefty", ShadowToast.getTextOfLatestToast());
        // The earlier game is still in play, so Play opens the new-game dialog, and resuming
        // reaches the game screen.
        click(shown(a).getView(), R.id.btn_play);
        answer(a, R.id.btnresume);
        assertTrue(pegsLeftOfGuesses(shown(a).getView()));
        back(a);
        ((SwitchCompat) shown(a).getView().findViewById(R.id.sw_handedness)).performClick();
        assertFalse(stored().IsLefty());
        assertEquals("Righty", ShadowToast.getTextOfLatestToast());
    }

    private static boolean pegsLeftOfGuesses(View game) {
        // Compares the x positions in the window of the first peg button and the guess list to
        // tell which side the pegs are on.
        int[] peg = new int[2];
        int[] list = new int[2];
        game.findViewById(R.id.peg0).getLocationInWindow(peg);
        game.findViewById(R.id.lv_guesses).getLocationInWindow(list);
        return peg[0] < list[0];
    }

    /** Presses a button of the new-game dialog that Play shows while a game is in play. */
    private static void answer(FreeG4 a, int button) {
        // The dialog is found by its fragment tag; its buttons live in the dialog window's decor
        // view, not in the activity's view.
        NewGameDialog dlg = (NewGameDialog) a.getSupportFragmentManager().findFragmentByTag("NEWGAMEDLG");
        click(dlg.getDialog().getWindow().getDecorView(), button);
        assertTrue(shown(a) instanceof GameFragment);
    }

    @Test
    public void pegSetListShowsEverySetAndStoresTheChosenOne() {
        FreeG4 a = launch();
        ListView list = shown(a).getView().findViewById(R.id.lv_friends);
        ListAdapter adapter = list.getAdapter();
        // One header row plus one row per peg set, numbered 0 to MAXPEGSET.
        assertEquals(GamePreferences.MAXPEGSET + 2, adapter.getCount());
        assertEquals("Choose pegs:", ((TextView) row(list, 0).findViewById(R.id.header1)).getText().toString());
        for (int set = 0; set <= GamePreferences.MAXPEGSET; set++) {
            // Set n is at row n + 1 because of the header.
            assertEquals(drawable("pegset" + set), drawn((ImageView) row(list, set + 1).findViewById(R.id.image_pegset)));
            for (int n = 0; n <= 5; n++) {
                // Each set must supply six peg images, peg<set>_0 to peg<set>_5.
                drawable("peg" + set + "_" + n);
            }
        }
        // Row 2 is peg set 1.
        tap(list, 2);
        assertEquals(1, stored().PegSet());
        // Tapping the header leaves the stored choice unchanged.
        tap(list, 0);
        assertEquals(1, stored().PegSet());
        // Only the chosen row gets a background.
        assertNotNull(row(list, 2).getBackground());
        assertNull(row(list, 1).getBackground());
        View game = play(a);
        for (int n = 0; n <= 5; n++) {
            assertEquals(drawable("peg1_" + n), drawn((ImageView) game.findViewById(GameFragment.FriendsPegId(n))));
        }
    }

    /** Taps a list row with a touch down and up at its centre. */
    private static void tap(ListView list, int position) {
        // getChildAt indexes the visible children, so the first visible position is subtracted
        // from the adapter position.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        // A real down and up touch is sent because the list only reports an item click through its
        // touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The list runs the click after delayed callbacks, so the looper is moved on by a second
        // rather than just idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void helpShowsPageAndCloses() throws Exception {
        FreeG4 a = launch();
        click(shown(a).getView(), R.id.btn_help);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        WebView web = dlg.findViewById(R.id.webview);
        assertEquals("file:///android_asset/helpfile.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset throws if helpfile.html is missing, which fails the test.
        a.getAssets().open("helpfile.html").close();
        click(dlg.getWindow().getDecorView(), R.id.dismissdlg);
        assertFalse(dlg.isShowing());
    }

    @Test
    public void bannersLoadChildDirectedAdsAndFollowTheFragments() {
        FreeG4 a = launch();
        AdView mainAd = shown(a).getView().findViewById(R.id.adView);
        AdView gameAd = play(a).findViewById(R.id.adView);
        for (AdView ad : new AdView[] { mainAd, gameAd }) {
            // Both the main and the game banners must ask for child-directed ads and carry the
            // families flag under AdMobAdapter.
            assertTrue(ad.request.childDirected);
            assertTrue(ad.request.networkExtras.get(AdMobAdapter.class).getBoolean("is_designed_for_families"));
            assertTrue(ad.resumed);
            assertFalse(ad.destroyed);
        }
        // Destroying the activity destroys both banners.
        close();
        assertTrue(mainAd.destroyed);
        assertTrue(gameAd.destroyed);
    }

    @Test
    public void playStartsGameAndBackReturns() {
        FreeG4 a = launch();
        play(a);
        assertTrue(a.game.IsPlaying());
        // Play puts the game screen on the back stack, so Back returns to the main screen.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        back(a);
        assertTrue(shown(a) instanceof MainFragment);
    }

    @Test
    public void winnerAndConfiguratorMessagesStillWork() {
        FreeG4 a = launch();
        play(a);
        Guess4Game.Guess puzzle = a.game.Puzzle();
        // WINNER starts a fresh puzzle and keeps the game screen; CONFIGURATOR returns to the main
        // screen.
        a.OnFreeG4Message(FreeG4Messenger.WINNER);
        idle();
        assertNotSame(puzzle, a.game.Puzzle());
        assertTrue(shown(a) instanceof GameFragment);
        a.OnFreeG4Message(FreeG4Messenger.CONFIGURATOR);
        idle();
        assertTrue(shown(a) instanceof MainFragment);
    }

    @Test
    public void playDuringGameAsksNewOrResume() {
        FreeG4 a = launch();
        playAndGuess(a);
        Guess4Game.Guess puzzle = a.game.Puzzle();
        back(a);
        click(shown(a).getView(), R.id.btn_play);
        // Resume keeps the same puzzle and its one guess; a new game gives a new puzzle and no
        // guesses.
        answer(a, R.id.btnresume);
        assertSame(puzzle, a.game.Puzzle());
        assertEquals(1, a.game.NumberOfGuesses());
        back(a);
        click(shown(a).getView(), R.id.btn_play);
        answer(a, R.id.btnnewgame);
        assertNotSame(puzzle, a.game.Puzzle());
        assertEquals(0, a.game.NumberOfGuesses());
    }

    @Test
    public void tapsBuildTheGuess() {
        FreeG4 a = launch();
        View game = play(a);
        ImageView[] slots = slots(game);
        doubleTap(game.findViewById(R.id.peg2));
        // Slot 0 has focus at the start. Placing a peg shows it with set 0 images, and the
        // highlight moves on to slot 1.
        assertEquals(2, a.game.GetCurguessAt(0));
        assertEquals(drawable("peg0_2"), drawn(slots[0]));
        assertEquals(R.drawable.gbknd, background(slots[0]));
        assertEquals(R.drawable.gbknd_hl, background(slots[1]));
        // A single click on a slot only moves the highlight there.
        slots[3].performClick();
        assertEquals(R.drawable.gbknd_hl, background(slots[3]));
        doubleTap(game.findViewById(R.id.peg5));
        assertEquals(5, a.game.GetCurguessAt(3));
        // After slot 3 is filled, the focus wraps round to slot 0.
        assertEquals(R.drawable.gbknd_hl, background(slots[0]));
        // A double tap on a filled slot empties it and removes its image.
        doubleTap(slots[0]);
        assertEquals(Guess4Game.INVALIDPEG, a.game.GetCurguessAt(0));
        assertNull(slots[0].getDrawable());
    }

    private static ImageView[] slots(View game) {
        ImageView[] slots = new ImageView[4];
        for (int n = 0; n <= 3; n++) {
            // GuessPegId maps slot 0..3 to its view id.
            slots[n] = game.findViewById(GameFragment.GuessPegId(n));
        }
        return slots;
    }

    /** Touches `from`, moves past the shake limit, then delivers the drag to the slots as Android would. */
    private static void drag(View from, View to, View[] slots) {
        // Cleared so that the assertion below proves this drag began and not an earlier one.
        ShadowWindowManagerGlobal.clearLastDragClipData();
        from.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The touch moves 55 px along x, from 5 to 60, which starts the drag; the clip data being
        // set shows that a drag began.
        from.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 5, 0));
        assertNotNull(ShadowWindowManagerGlobal.getLastDragClipData());
        // Drag events are not routed here, so every slot gets the start, only the target gets the
        // drop, and every slot gets the end, as Android sends them.
        for (View slot : slots) {
            slot.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        }
        // A null target stands for a release outside every slot.
        if (to != null) {
            to.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
        }
        for (View slot : slots) {
            slot.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        }
    }

    @Test
    public void dragsBuildTheGuess() {
        FreeG4 a = launch();
        View game = play(a);
        ImageView[] slots = slots(game);
        drag(game.findViewById(R.id.peg3), slots[1], slots);
        drag(game.findViewById(R.id.peg4), slots[2], slots);
        assertEquals(3, a.game.GetCurguessAt(1));
        assertEquals(4, a.game.GetCurguessAt(2));
        // A drop leaves the target slot highlighted.
        assertEquals(R.drawable.gbknd_hl, background(slots[2]));
        // Dragging one filled slot onto another swaps their pegs.
        drag(slots[1], slots[2], slots);
        assertEquals(4, a.game.GetCurguessAt(1));
        assertEquals(3, a.game.GetCurguessAt(2));
        // Dragging a slot out to nowhere empties it and leaves the others alone.
        drag(slots[2], null, slots);
        assertEquals(Guess4Game.INVALIDPEG, a.game.GetCurguessAt(2));
        assertEquals(4, a.game.GetCurguessAt(1));
        assertNull(slots[2].getDrawable());
    }

    @Test
    public void guessIsScoredListedAndHinted() {
        FreeG4 a = launch();
        View game = play(a);
        GameFragment fragment = (GameFragment) shown(a);
        ListView list = game.findViewById(R.id.lv_guesses);
        Guess4Game.Guess p = a.game.Puzzle();
        // With only three pegs placed, Guess is refused and nothing is recorded.
        enter(game, p.PegAt(0), p.PegAt(1), p.PegAt(2));
        click(game, R.id.btn_guess);
        assertEquals(0, a.game.NumberOfGuesses());

        // After three placements the focus is on slot 3, so it is moved back to slot 0 before the
        // full near miss is entered.
        slots(game)[0].performClick();
        enterNearMiss(a, game);
        click(game, R.id.btn_guess);
        // Two rows: the header plus the one guess.
        assertEquals(2, list.getAdapter().getCount());
        Guess4Game.Guess scored = a.game.GuessAt(0);
        assertEquals(3, scored.place);
        assertEquals(fragment.getHintText(scored.place, scored.color), ShadowToast.getTextOfLatestToast());
        View row = row(list, 1);
        assertEquals("1. ", ((TextView) row.findViewById(R.id.guess_num)).getText().toString());
        assertEquals(drawable("peg0_" + scored.PegAt(0)), drawn((ImageView) row.findViewById(R.id.guess_peg0)));
        assertEquals(drawable("peg0_" + p.PegAt(3)), drawn((ImageView) row.findViewById(R.id.guess_peg3)));
        // The score is shown as the images place<n> and color<n>; the loop below checks that the
        // images for 0 to 4 exist.
        assertEquals(drawable("place3"), drawn((ImageView) row.findViewById(R.id.guess_place)));
        assertEquals(drawable("color" + scored.color), drawn((ImageView) row.findViewById(R.id.guess_color)));
        for (int n = 0; n <= 4; n++) {
            drawable("place" + n);
            drawable("color" + n);
        }

        enter(game, p.PegAt(0), p.PegAt(1), p.PegAt(2), p.PegAt(3));
        View trophy = game.findViewById(R.id.winnertrophy);
        // Clicked without idling, so the trophy is checked while its animation is still on.
        game.findViewById(R.id.btn_guess).performClick();
        assertEquals(View.VISIBLE, trophy.getVisibility());
        assertNotNull(trophy.getAnimation());
        assertEquals("We have a Winner!!", ShadowToast.getTextOfLatestToast());
        idle(); // the animation runs out and hides the trophy again
        assertEquals(View.GONE, trophy.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is now numbered 2, so the newest guess is listed first.
        assertEquals("2. ", ((TextView) row(list, 1).findViewById(R.id.guess_num)).getText().toString());
        assertFalse(a.game.IsPlaying());
    }

    @Test
    public void tappingPastGuessShowsItsHint() {
        FreeG4 a = launch();
        View game = playAndGuess(a);
        Guess4Game.Guess scored = a.game.GuessAt(0);
        // Cleared so the toast checked below comes from the row click, not from the guess.
        ShadowToast.reset();
        row((ListView) game.findViewById(R.id.lv_guesses), 1).performClick();
        assertEquals(((GameFragment) shown(a)).getHintText(scored.place, scored.color), ShadowToast.getTextOfLatestToast());
    }

    private static void menu(View game, int item) {
        click(game, R.id.btn_configure);
        // The game menu opens as a popup list; item 0 replays, item 1 starts a new puzzle and item
        // 2 goes back to the main screen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, item, item);
        idle();
    }

    @Test
    public void gameMenuReplaysRenewsAndConfigures() {
        FreeG4 a = launch();
        View game = playAndGuess(a);
        Guess4Game.Guess puzzle = a.game.Puzzle();
        // Replay keeps the puzzle but clears the history and the current guess, and puts the focus
        // back on slot 0.
        menu(game, 0);
        assertSame(puzzle, a.game.Puzzle());
        assertEquals(0, a.game.NumberOfGuesses());
        assertEquals(Guess4Game.INVALIDPEG, a.game.GetCurguessAt(1));
        assertEquals(R.drawable.gbknd_hl, background(slots(game)[0]));
        menu(game, 1);
        assertNotSame(puzzle, a.game.Puzzle());
        menu(game, 2);
        assertTrue(shown(a) instanceof MainFragment);
    }

    @Test
    public void gameAndSettingsSurviveRecreationAndRestart() {
        FreeG4 a = launch();
        ((SwitchCompat) shown(a).getView().findViewById(R.id.sw_handedness)).performClick();
        playAndGuess(a);
        Guess4Game.Guess puzzle = a.game.Puzzle();

        // recreate destroys and rebuilds the activity, as Android does when the screen is turned.
        controller.recreate();
        FreeG4 b = controller.get();
        idle();
        assertNotSame(a, b);
        assertTrue(shown(b) instanceof GameFragment);
        assertTrue(b.gamePreferences.IsLefty());
        assertTrue(b.game.IsPlaying());
        assertEquals(1, b.game.NumberOfGuesses());
        for (int n = 0; n <= 3; n++) {
            assertEquals(puzzle.PegAt(n), b.game.Puzzle().PegAt(n));
        }
        // The header plus the one guess that was kept.
        assertEquals(2, ((ListView) shown(b).getView().findViewById(R.id.lv_guesses)).getAdapter().getCount());

        // turned while the new-game dialog is open: it shows again and still answers
        back(b);
        click(shown(b).getView(), R.id.btn_play);
        // Recreated while the new-game dialog is open.
        controller.recreate();
        idle();
        answer(controller.get(), R.id.btnresume);
        assertEquals(1, controller.get().game.NumberOfGuesses());

        close();
        // The preferences file "fml" holds data after the activity closes.
        assertFalse(app.getSharedPreferences("fml", Context.MODE_PRIVATE).getAll().isEmpty());
        FreeG4 c = launch();
        assertTrue(c.gamePreferences.IsLefty());
        // The switch shows left-handed as unchecked.
        assertFalse(((SwitchCompat) shown(c).getView().findViewById(R.id.sw_handedness)).isChecked());
    }

    @Test
    public void leavingDuringGameSavesPuzzle() {
        FreeG4 a = launch();
        View game = play(a);
        Guess4Game.Guess p = a.game.Puzzle();
        // A winning guess ends play, so closing saves nothing.
        enter(game, p.PegAt(0), p.PegAt(1), p.PegAt(2), p.PegAt(3));
        click(game, R.id.btn_guess);
        close();
        assertFalse(stored().GameWasSaved());

        a = launch();
        play(a);
        p = a.game.Puzzle();
        close();
        // Closing mid-game saves the puzzle, and the pegs read back match it.
        assertTrue(stored().GameWasSaved());
        Guess4Game.Guess saved = stored().LoadSavedGame();
        for (int n = 0; n <= 3; n++) {
            assertEquals(p.PegAt(n), saved.PegAt(n));
        }
    }
}
