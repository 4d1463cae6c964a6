/*
 * Checks single rules of the canvas by calling its methods and setting its fields directly, then
 * reading the results at once rather than waiting on the tick. The @Before step brings the game
 * back to the title menu before each test. The clamp test instead starts a shielded game and waits
 * for the tick to pull the ship back onto the screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on. Each test but the clamps runs on the title screen, where the game's
 * tick changes none of what it checks.
 */
public class RulesTest {
    private ShootGameCanvas c;

    @Before
    public void title() throws Exception {
        c = Game.title();
    }

    @Test
    public void aimAtStepsNineOnTheLongerAxisAndScalesBySpeed() {
        // From (0,0) to (40,20) the x axis is longer, so x steps 9 and y steps 20*9/40 = 4, both
        // times speed 4, giving {36,16}; -4.5 truncates to -4; a diagonal steps 9 on both axes;
        // equal points give {9,9}.
        assertArrayEquals(new int[] {36, 16}, c.aimAt(0, 0, 40, 20, 4));
        assertArrayEquals(new int[] {0, 36}, c.aimAt(64, 20, 70, 100, 4));
        assertArrayEquals(new int[] {-9, -4}, c.aimAt(40, 20, 0, 0, 1));
        assertArrayEquals(new int[] {-18, 18}, c.aimAt(5, 0, 0, 5, 2));
        assertArrayEquals(new int[] {9, 9}, c.aimAt(3, 3, 3, 3, 1));
    }

    @Test
    public void theShipAcceleratesFromThreeToSixAndReversesAtThree() {
        // From rest, each step right starts at speed 3 and adds 1 up to 6, so x moves 3+4+5+6+6 =
        // 24; a step against the motion restarts at 3 in the new direction.
        c.moveVelX = 0;
        c.playerX = 0;
        int[] steps = {3, 4, 5, 6, 6};
        for (int i = 0; i < steps.length; i++) {
            c.movePlayerX(1);
            assertEquals(steps[i], c.moveVelX);
        }
        assertEquals(24, c.playerX);
        c.movePlayerX(-1);
        assertEquals(-3, c.moveVelX);
        c.moveVelY = -6;
        c.movePlayerY(-1);
        assertEquals(-6, c.moveVelY);
        c.movePlayerY(1);
        assertEquals(3, c.moveVelY);
    }

    @Test
    public void playKeepsTheShipOnScreen() throws Exception {
        c = Game.shieldedPlay();
        // Positions far off screen are pulled back by the tick into x 10..118 and y 0..109.
        c.playerX = -50;
        c.playerY = 500;
        Game.waitFor("the bottom-left clamp", () -> c.playerX == 10 && c.playerY == 109);
        c.playerX = 500;
        c.playerY = -50;
        Game.waitFor("the top-right clamp", () -> c.playerX == 118 && c.playerY == 0);
    }

    @Test
    public void theLatestOfTwoOppositeDirectionsWins() {
        // Each row holds a first key, a second key and the mask bit for each; pressing the second
        // key must leave only its bit set, and releasing both keys clears both bits. The joystick
        // row uses the same bits as keys 52 and 54.
        int[][] pairs = {{52, 54, 0x100000, 0x400000}, {54, 52, 0x400000, 0x100000}, {50, 56, 0x40000, 0x1000000},
                {56, 50, 0x1000000, 0x40000}, {49, 57, 0x20000, 0x2000000}, {57, 49, 0x2000000, 0x20000},
                {51, 55, 0x80000, 0x800000}, {55, 51, 0x800000, 0x80000},
                {Game.JOY_LEFT, Game.JOY_RIGHT, 0x100000, 0x400000}};
        for (int i = 0; i < pairs.length; i++) {
            ShootGameCanvas.keyMask = 0;
            c.keyPressed(pairs[i][0]);
            c.keyPressed(pairs[i][1]);
            assertEquals("pair " + i, pairs[i][3], ShootGameCanvas.keyMask);
            c.keyReleased(pairs[i][1]);
            c.keyReleased(pairs[i][0]);
            assertEquals("pair " + i, 0, ShootGameCanvas.keyMask & (pairs[i][2] | pairs[i][3]));
        }
    }

    @Test
    public void scoreIsCappedAtEightDigitsAndOnlyRaisesTheHighScore() {
        // A score below 5000 leaves highScore alone; 99999990 + 100 is capped at 99999999, and the
        // cap carries into highScore.
        ShootGameCanvas.highScore = 5000;
        ShootGameCanvas.score = 0;
        c.addScore(10);
        assertEquals(5000, ShootGameCanvas.highScore);
        ShootGameCanvas.score = 99999990;
        c.addScore(100);
        assertEquals(99999999, ShootGameCanvas.score);
        assertEquals(99999999, ShootGameCanvas.highScore);
    }

    @Test
    public void fullPoolsDropNewcomersAndAFreedSlotIsReused() {
        // resetStage empties the pools; 30 shots, 30 enemies and 50 bullets then fill them, the
        // extra one of each is dropped, and every slot keeps its first value.
        c.resetStage();
        for (int i = 0; i < 30; i++) {
            c.firePlayerShot(0, 0, -8, i, 50);
            c.spawnEnemy(1, i, 20);
        }
        for (int i = 0; i < 50; i++) {
            c.fireEnemyBullet(0, i, 10, 0, 0);
        }
        c.firePlayerShot(1, 0, -8, 99, 50);
        c.spawnEnemy(2, 99, 20);
        c.fireEnemyBullet(1, 99, 10, 0, 0);
        assertEquals(30, ShootGameCanvas.totalEnemiesSpawned);
        for (int i = 0; i < 30; i++) {
            assertEquals(i, c.playerShotX[i]);
            assertEquals(1, c.enemyKind[i]);
        }
        for (int i = 0; i < 50; i++) {
            assertEquals(i * 10, c.bulletX10[i]);
        }
        // The freed slot 7 is taken by the next bullet, whose x of 99 is stored times ten as 990;
        // the final resetStage leaves no full pools behind.
        c.bulletActive[7] = false;
        c.fireEnemyBullet(2, 99, 10, 0, 60);
        assertTrue(c.bulletActive[7]);
        assertEquals(990, c.bulletX10[7]);
        assertEquals(2, c.bulletType[7]);
        c.resetStage();
    }

    @Test
    public void setStateResetsTheMenuLoadingAndTickAndWorksOutTheClearPercent() {
        // setState clears the cursor, loading progress and help page and sets frameDelay to 100;
        // state 12 also gives clearPercent (50 - 10) * 100 / 50 = 80, and 0 when no enemy was
        // spawned.
        ShootGameCanvas.menuIndex = 3;
        ShootGameCanvas.loadProgress = 9;
        ShootGameCanvas.frameDelay = 150;
        ShootGameCanvas.helpPage = 1;
        ShootGameCanvas.totalEnemiesSpawned = 50;
        ShootGameCanvas.enemiesEscaped = 10;
        c.setState(12);
        assertEquals(0, ShootGameCanvas.menuIndex);
        assertEquals(0, ShootGameCanvas.loadProgress);
        assertEquals(100, ShootGameCanvas.frameDelay);
        assertEquals(80, ShootGameCanvas.clearPercent);
        ShootGameCanvas.totalEnemiesSpawned = 0;
        c.setState(12);
        assertEquals(0, ShootGameCanvas.clearPercent);
        c.setState(10);
        assertEquals(0, ShootGameCanvas.helpPage);
        assertEquals("\u8fd4\u56de", ShootGameCanvas.rightLabel);
        c.setState(2);
        assertEquals("", ShootGameCanvas.rightLabel);
    }

    @Test
    public void theHighScoreRoundTripsThroughAFreshRecordStore() throws Exception {
        // With the store deleted, loadRecord leaves highScore at 0; a save and load then restores
        // 4321, and the store holds exactly one record.
        RecordStore.deleteRecordStore("HiScore");
        ShootGameCanvas.highScore = 0;
        c.loadRecord();
        assertEquals(0, ShootGameCanvas.highScore);
        ShootGameCanvas.highScore = 4321;
        c.saveRecord();
        ShootGameCanvas.highScore = 0;
        c.loadRecord();
        assertEquals(4321, ShootGameCanvas.highScore);
        RecordStore store = RecordStore.openRecordStore("HiScore", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
