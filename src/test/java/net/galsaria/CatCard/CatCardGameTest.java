/*
 * Drives the CatCardGame activity under Robolectric on a 480x800 screen, with GameSurface as the
 * shadow of the game view, and checks each behaviour against drawn pixels, the view's card arrays,
 * saved preferences, media players and log counts. Each test builds the activity through start(),
 * and most then create the surface and poll pixels with waitFor, because frames are drawn on
 * another thread. Touches and the back key go through the activity's dispatch methods. The main
 * looper is run with idle so that posted work such as dialog clicks and ad callbacks finishes
 * before anything is asserted. tearDown destroys any surface a test created.
 */
package net.galsaria.CatCard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** One test a job of the game, then the rules that they rest on, grouped by job. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatCardGameTest {
    // Colours of the placeholder art.
    static final int TOP = Color.rgb(250, 230, 180);
    /**
     * Expected on the title screen at (150, 680).
     */
    static final int PLAY = Color.rgb(200, 40, 40);
    /**
     * Background of the play screen, seen at (470, 400) and in the gap beside a narrowing card.
     */
    static final int BACKGLAND = Color.rgb(30, 110, 60);
    /**
     * Middle of a face-down card.
     */
    static final int BACK = Color.rgb(40, 60, 160);
    /**
     * Seen at (240, 175) once a stage is cleared.
     */
    static final int MARU = Color.rgb(230, 30, 30);
    /**
     * Indexed by a card's value in view.card, so a face-up card k shows FACES[view.card[k]] at its
     * middle.
     */
    static final int[] FACES = {Color.rgb(230, 40, 40), Color.rgb(250, 150, 20), Color.rgb(240, 230, 40),
            Color.rgb(40, 180, 60), Color.rgb(40, 200, 220), Color.rgb(160, 60, 200), Color.rgb(240, 120, 190)};

    /**
     * Kept so the release test can drive pause, stop and destroy itself.
     */
    ActivityController<CatCardGame> controller;
    CatCardGame game;
    CatCardView view;
    /**
     * The shadow extracted from view; it is used to create and destroy the surface and to read
     * back drawn pixels.
     */
    GameSurface surface;

    @Before
    public void setUp() {
        // Runs before every test, so it always comes before the activity is built in start().
        GameSurface.knowMedia();
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test never called start().
        if (surface != null) surface.destroy();
    }

    void start() {
        // setup() takes the activity through create, start and resume, so the dialog, ads and
        // sounds are already in place on return; a second call builds a fresh activity and
        // replaces all four fields.
        controller = Robolectric.buildActivity(CatCardGame.class).setup();
        game = controller.get();
        view = ReflectionHelpers.getField(game, "catCardView");
        surface = Shadow.extract(view);
    }

    void startPlay() throws Exception {
        start();
        surface.create();
        // The first wait ensures the title is drawn before the centre tap, so the tap reaches the
        // title screen; the second wait ensures play has begun.
        waitFor(() -> surface.pixel(10, 10) == TOP);
        tap(240, 400);
        waitFor(() -> surface.pixel(470, 400) == BACKGLAND);
    }

    /**
     * Checks the condition first and then sleeps 2 ms between checks, failing with "timed out"
     * after 5000 ms; a condition that already holds returns without waiting.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    /**
     * Runs only the main-looper tasks that are already due; delayed tasks need idleFor, which
     * advances the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Mode 0 is private mode; the game keeps the current stage here under "stage".
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PreferencesEx", 0);
    }

    static int pauses() {
        return ShadowLog.getLogsForTag("--------surfacepause").size();
    }

    static int resumes() {
        return ShadowLog.getLogsForTag("---------surfaceresume").size();
    }

    /**
     * Sends only ACTION_DOWN, and the tests rely on the game acting on that event alone.
     */
    void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    void tapCard(int k) {
        // Offsets (70, 85) from a card's corner give the point where tests read its colour.
        tap(view.x[k] + 70, view.y[k] + 85);
    }

    void back() {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns the first other index with the same value, so for a face that appears twice it
     * returns its partner.
     */
    int twin(int k) {
        for (int i = 0; i < 12; i++) {
            if (i != k && view.card[i] == view.card[k]) return i;
        }
        throw new AssertionError("no twin");
    }

    /**
     * Tapping k and then its twin matches both at once, so no unmatched card is ever left face up;
     * cards matched earlier have stat 2 and are skipped.
     */
    void playAllPairs() {
        for (int k = 0; k < 12; k++) {
            if (view.stat[k] == 0) {
                tapCard(k);
                tapCard(twin(k));
            }
        }
    }

    /**
     * Index 0 sounds on a card tap, 1 at launch and on a match, and 3 on clearing a stage.
     */
    MediaPlayer player(int n) {
        return ReflectionHelpers.<MediaPlayer[]>getField(view, "mSePlayer")[n];
    }

    <T> T field(String name) {
        // The caller picks T, so a wrong type fails only when the result is used.
        return ReflectionHelpers.getField(game, name);
    }

    // Job 1
    @Test
    public void startFillsTheScreenAndDrawsTheTitleOnceTheSurfaceExists() throws Exception {
        start();
        // The view takes the full 800 px height.
        assertEquals(800, view.getHeight());
        View banner = this.<AdView>field("adView");
        // The banner's container ends at the bottom of the screen.
        assertEquals(800, ((View) banner.getParent()).getBottom());
        assertTrue(banner.getHeight() > 0);
        assertTrue(this.<InterstitialAd>field("interstitial").isLoaded());
        assertTrue(player(1).isPlaying());
        surface.create();
        waitFor(() -> surface.pixel(10, 10) == TOP && surface.pixel(150, 680) == PLAY);
    }

    // Job 2
    @Test
    public void continuePromptNoResetsTheStageAndYesKeepsIt() {
        start();
        // With no stored stage, no continue prompt is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            // commit() writes synchronously, so the activity built next sees stage 3.
            prefs().edit().putInt("stage", 3).commit();
            start();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Continue the stage?", shadowOf(dialog).getMessage());
            dialog.getButton(button).performClick();
            idle();
            // "No" resets the stage to 1, while "Yes" keeps 3.
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? 1 : 3, prefs().getInt("stage", 0));
        }
    }

    // Job 3
    @Test
    public void titleTapStartsPlayWithEveryCardFaceDown() throws Exception {
        startPlay();
        for (int k = 0; k < 12; k++) {
            assertEquals(0, view.stat[k]);
            assertEquals(BACK, surface.pixel(view.x[k] + 70, view.y[k] + 85));
        }
    }

    // Job 4
    @Test
    public void tapsTurnCardsAndAPairStaysFaceUp() throws Exception {
        startPlay();
        // b is never 0, so c is 1 unless b is 1, in which case it is 2; this makes c a card that
        // does not match a.
        int a = 0, b = twin(a), c = b == 1 ? 2 : 1;
        // Advancing the clock one second lets the launch sound finish, so its restart on a match
        // can be detected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player(1).isPlaying());
        tapCard(a);
        assertTrue(player(0).isPlaying());
        int left = view.x[a], cy = view.y[a] + 85;
        boolean[] squeezed = {false};
        // In every frame, points 30 px left and 29 px right of the middle must agree, so the card
        // narrows evenly; the wait ends when the middle shows a's face.
        waitFor(() -> {
            Bitmap frame = surface.frame();
            int centre = frame.getPixel(left + 70, cy);
            assertEquals("the turning card narrows to its middle",
                    frame.getPixel(left + 40, cy) == BACK, frame.getPixel(left + 99, cy) == BACK);
            // Records a frame whose middle is still the back while 5 px in from the left edge is
            // already background, which shows the card was narrower than usual.
            squeezed[0] |= centre == BACK && frame.getPixel(left + 5, cy) == BACKGLAND;
            return centre == FACES[view.card[a]];
        });
        assertTrue(squeezed[0]);

        tapCard(c);
        assertEquals(1, view.stat[a]);
        assertEquals(1, view.stat[c]);
        tap(240, 740); // outside the grid: turns nothing, but turns the mismatch back
        assertArrayEquals(new int[12], view.stat);
        // d is a row-3 card (index 9 to 11) that does not match card 4, whose column 1 is hit by x
        // = 240.
        int d = twin(4) == 9 ? 10 : 9;
        tap(240, 195); // top of row 1
        tap(view.x[d] + 70, 700); // bottom of row 3
        assertEquals(1, view.stat[4]);
        assertEquals(1, view.stat[d]);
        tap(240, 740);

        tapCard(a);
        tapCard(b);
        // A pair gets stat 2, sets off sound 1, adds 22 stars and raises the score to 1.
        assertEquals(2, view.stat[a]);
        assertEquals(2, view.stat[b]);
        assertTrue(player(1).isPlaying());
        assertEquals(22, view.stars.size());
        assertEquals(1, (int) ReflectionHelpers.getField(view, "score"));
    }

    @Test
    public void aTapOnAMatchedCardDoesNotUseUpHalfATurn() throws Exception {
        startPlay();
        // Because each face appears twice, if card 1 matches card 0 then card 2 cannot, so a never
        // matches m.
        int m = 0, a = view.card[1] != view.card[0] ? 1 : 2;
        int b = 3;
        while (b == twin(m) || b == twin(a)) b++;
        tapCard(m);
        tapCard(twin(m));
        tapCard(a);
        tapCard(b);
        // This tap on a matched card only turns the mismatch back, so the next tap on twin(a)
        // becomes the first card of a new turn.
        tapCard(m);
        tapCard(twin(a));
        assertEquals(0, view.stat[a]);
        assertEquals(1, view.stat[twin(a)]);
    }

    @Test
    public void starsStartFromTheMatchedCardsColumnAndRow() throws Exception {
        startPlay();
        surface.destroy(); // no more frames, so the stars stay where they start
        int a = 4, b = twin(a);
        tapCard(a);
        tapCard(b);
        for (int i = 0; i < 2; i++) {
            int k = i == 0 ? a : b;
            // Card 4 sits in column 1 and row 1, so its star starts at 1*155+70 = 225 and 1*185+85
            // = 270; the first star comes from a, the second from b.
            assertEquals(k % 3 * 155 + 70, view.stars.get(i).starX);
            assertEquals(k / 3 * 185 + 85, view.stars.get(i).starY);
        }
    }

    // Job 5
    @Test
    public void redealAreaDealsAgainAndResetsScoreAndTurn() throws Exception {
        startPlay();
        int a = 2;
        while (twin(a) < 2) a++;
        tapCard(a);
        tapCard(twin(a));
        tap(210, 80); // right of the area: turns card 1, deals nothing
        assertEquals(2, view.stat[a]);
        tap(160, 80); // in the area: deals again, then this tap turns card 0
        int[] expected = new int[12];
        expected[0] = 1;
        assertArrayEquals(expected, view.stat);
        // count is 1 because only the tap's own card has turned since the redeal.
        assertEquals(1, view.count);
        assertEquals(0, (int) ReflectionHelpers.getField(view, "score"));
    }

    // Job 6
    @Test
    public void sixthPairClearsTheStageAndATapGoesBackToTheTitle() throws Exception {
        startPlay();
        InterstitialAd interstitial = field("interstitial");
        back();
        idle();
        // The first back press shows the loaded interstitial, so it is no longer loaded.
        assertFalse(interstitial.isLoaded());
        playAllPairs();
        idle();
        // Clearing the stage loads a new interstitial.
        assertTrue(interstitial.isLoaded());
        assertEquals(51, view.harts.size());
        assertTrue(player(3).isPlaying());
        // Starting from the default stage, a clear saves stage 2.
        waitFor(() -> prefs().getInt("stage", 0) == 2);
        waitFor(() -> surface.pixel(240, 175) == MARU);

        tap(240, 400);
        idle();
        // The tap back to the title shows the interstitial again.
        assertFalse(interstitial.isLoaded());
        waitFor(() -> surface.pixel(10, 10) == TOP);
        assertArrayEquals(new int[12], view.stat);
        tap(240, 400);
        // Starting play again empties the hearts.
        assertTrue(view.harts.isEmpty());
    }

    @Test
    public void clearingTheLastStageWrapsToStageOne() throws Exception {
        // Stage 5 wraps to 1 when cleared.
        prefs().edit().putInt("stage", 5).commit();
        startPlay();
        playAllPairs();
        waitFor(() -> prefs().getInt("stage", 0) == 1);
    }

    // Job 7
    @Test
    public void firstBackShowsTheInterstitialAndSecondLeaves() {
        start();
        back();
        idle();
        assertFalse(this.<InterstitialAd>field("interstitial").isLoaded());
        // The first press does not finish the activity; the second does.
        assertFalse(game.isFinishing());
        back();
        assertEquals(2, pauses());
        assertTrue(game.isFinishing());
    }

    // Job 8
    @Test
    public void anAdPausesAndResumesTheGameAndTheBannerShowsOrHides() throws Exception {
        start();
        surface.create();
        AdView banner = field("adView");
        // A banner click logs one pause and one resume, and the game still responds afterwards.
        banner.performClick();
        assertEquals(1, pauses());
        assertEquals(1, resumes());
        tap(240, 400);
        waitFor(() -> surface.pixel(470, 400) == BACKGLAND);
        game.onViewAd(false);
        // The visibility change is posted to the main looper, so it applies only after idle.
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        game.onViewAd(true);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    // Job 9
    @Test
    public void soundCallsRestartAndStopAndDoNothingAfterDestroy() {
        start();
        MediaPlayer tapSound = player(0);
        view.playSeGame(0);
        // Advancing 100 ms moves the sound past its start, so the second call is seen to rewind it
        // to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.playSeGame(0);
        idle();
        assertEquals(0, tapSound.getCurrentPosition());
        assertTrue(tapSound.isPlaying());
        view.stopSeGame(0);
        assertFalse(tapSound.isPlaying());
        view.playSeGame(0);
        assertTrue(tapSound.isPlaying());
        // After destroy, both sound calls must return without throwing.
        view.destroy();
        view.playSeGame(0);
        view.stopSeGame(0);
    }

    // Job 10
    @Test
    public void destroyedSurfaceStopsDrawingAndOnDestroyReleases() throws Exception {
        start();
        surface.create();
        waitFor(() -> surface.pixel(10, 10) == TOP);
        assertTrue(surface.destroy());
        // Read before destroy, so the released players can still be checked.
        MediaPlayer[] players = ReflectionHelpers.getField(view, "mSePlayer");
        AdView banner = field("adView");
        controller.pause().stop().destroy();
        for (MediaPlayer player : players) {
            // END is the state of a released MediaPlayer.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        banner.performClick();
        // After destroy, a banner click no longer pauses the game.
        assertEquals(0, pauses());
    }
}
