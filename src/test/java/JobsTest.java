/*
 * Drives the running game through each player-facing job, one test per job, by holding keys
 * through Game and waiting for the game state, menu cursor, timers, lives or score to change. Each
 * test begins from Game.title, Game.play or Game.shieldedPlay, so all tests share one MIDlet and
 * its static fields but start from a known screen. To reach a situation quickly, some tests set
 * fields or call canvas methods such as spawnEnemy, fireEnemyBullet or setState directly. The
 * game's own tick then carries out the rule being checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** One test for each job in JOBS.md but launch and exit, through the running MIDlet. */
public class JobsTest {
    /**
     * Holds the key until the title cursor reaches index, then releases it; press fails after its
     * 30 s wait if that entry is never reached.
     */
    private static void menu(int keyCode, int index) throws Exception {
        Game.press(keyCode, "menu entry " + index, () -> ShootGameCanvas.menuIndex == index);
    }

    /**
     * Counts active shots in column x across the 30-slot shot pool, so only shots leaving the ship
     * at that x are counted; for example, twin shots appear at playerX + 4.
     */
    private static int shotsAt(ShootGameCanvas c, int x) {
        int count = 0;
        for (int i = 0; i < 30; i++) {
            if (c.playerShotActive[i] && c.playerShotX[i] == x) {
                count++;
            }
        }
        return count;
    }

    /**
     * Takes getNextRecordID() - 1 as the latest record written and reads its first int; the store
     * is opened with create set to false, so a missing HiScore store throws here.
     */
    private static int savedScore() throws Exception {
        RecordStore store = RecordStore.openRecordStore("HiScore", false);
        try {
            byte[] data = store.getRecord(store.getNextRecordID() - 1);
            return new DataInputStream(new ByteArrayInputStream(data)).readInt();
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void titleMenuWrapsBothWaysAndOffersResumeFirstDuringAGame() throws Exception {
        ShootGameCanvas c = Game.title();
        // On the four-entry menu, key 54 (the MIDP code for 6) and joystick right step forward,
        // with 54 wrapping from 3 to 0; joystick left wraps from 0 back to 3.
        menu(54, 1);
        menu(Game.JOY_RIGHT, 2);
        menu(54, 3);
        menu(54, 0);
        menu(Game.JOY_LEFT, 3);
        // Marking a game in progress adds a fifth entry, so both wraps now happen at 4 instead of
        // 3.
        c.gameInProgress = true;
        menu(54, 4);
        menu(54, 0);
        menu(52, 4);
        menu(52, 3);
        // Entry 3 is 关于游戏 when a game can be resumed.
        Game.pressTo(Game.LEFT_SOFT, 5);
    }

    @Test
    public void helpShowsTwoPagesThenReturns() throws Exception {
        Game.title();
        menu(54, 1);
        // Entry 1 opens help as state 10 on page 0; the left soft key turns to page 1 and the
        // right soft key goes back to the title.
        Game.pressTo(Game.LEFT_SOFT, 10);
        assertEquals(0, ShootGameCanvas.helpPage);
        Game.press(Game.LEFT_SOFT, "page 1", () -> ShootGameCanvas.helpPage == 1);
        Game.pressTo(Game.RIGHT_SOFT, 2);
    }

    @Test
    public void aboutOpensAndReturns() throws Exception {
        Game.title();
        // From entry 0, two steps left wrap to 3 and then to 2, which FIRE opens as state 5.
        menu(52, 3);
        menu(52, 2);
        Game.pressTo(Game.FIRE, 5);
        assertEquals("\u8fd4\u56de", ShootGameCanvas.rightLabel);
        Game.pressTo(Game.RIGHT_SOFT, 2);
    }

    @Test
    public void newGameLoadsTheStageAndStartsLevelOne() throws Exception {
        // A leftover score is planted first so the check below shows that a new game resets it to
        // 0.
        ShootGameCanvas.score = 500;
        ShootGameCanvas c = Game.play();
        assertEquals(1, ShootGameCanvas.levelNumber);
        assertEquals(0, ShootGameCanvas.score);
        // A new game starts on level 1 with 2 lives left, 2 bombs, the first background and all 7
        // enemy images loaded.
        assertEquals(2, c.livesLeft);
        assertEquals(2, c.bombs);
        assertTrue(ShootGameCanvas.bannerTimer > 0);
        assertNotNull(c.backgroundImages[0]);
        for (int i = 0; i < 7; i++) {
            assertNotNull(c.enemyImages[i]);
        }
    }

    @Test
    public void theShipFliesInsideTheScreenAndItsShotsKillForScore() throws Exception {
        ShootGameCanvas c = Game.shieldedPlay();
        int x = c.playerX;
        // Key 54 keeps the ship moving right until it rests at x = 118, the right clamp that
        // RulesTest also checks.
        Game.press(54, "the right edge", () -> c.playerX == 118);
        assertTrue(c.playerX > x);
        Game.waitFor("a shot in flight", () -> shotsAt(c, c.playerX) > 0);
        // The slot index is taken as the first slot whose kind is 0, the slot the new enemy is
        // expected to take, so the test can watch that enemy.
        int slot = 0;
        while (c.enemyKind[slot] != 0) {
            slot++;
        }
        int score = ShootGameCanvas.score;
        // A kind-1 enemy placed 40 pixels above the ship is in the path of its shots, and its kill
        // must add exactly 100 points.
        c.spawnEnemy(1, c.playerX, c.playerY - 40);
        int enemy = slot;
        Game.waitFor("the kill", () -> !c.enemyAlive[enemy]);
        assertEquals(score + 100, ShootGameCanvas.score);
    }

    @Test
    public void wavesSpawnEnemiesAndABulletKillsTheShipWhichRespawnsBlinking() throws Exception {
        ShootGameCanvas c = Game.play();
        Game.waitFor("the first wave", () -> ShootGameCanvas.totalEnemiesSpawned > 0);
        // Power 3 and a zero invulnTimer are set so the death can be seen to drop the power to 1
        // and leave a power item in slot 0.
        c.powerLevel = 3;
        ShootGameCanvas.invulnTimer = 0;
        // A motionless bullet, with both speeds 0, is placed on the ship so that it hits on a
        // following tick.
        c.fireEnemyBullet(0, c.playerX, c.playerY, 0, 0);
        Game.waitFor("the death", () -> !c.playerAlive);
        Game.waitFor("the respawn", () -> c.playerAlive);
        assertEquals(1, c.livesLeft);
        // After respawning, one life is gone and invulnTimer is above 20, which gives the blinking
        // period.
        assertTrue(ShootGameCanvas.invulnTimer > 20);
        assertEquals(1, c.powerLevel);
        assertTrue(c.powerItemActive[0]);
    }

    @Test
    public void aBombClearsBulletsAndHurtsEnemiesOnlyWhileBombsLast() throws Exception {
        ShootGameCanvas c = Game.shieldedPlay();
        // The blast has one bullet and one kind-5 enemy to clear, and the enemy's death must add
        // exactly 1000 points.
        c.fireEnemyBullet(0, 20, 20, 0, 0);
        c.spawnEnemy(5, 64, 20);
        int score = ShootGameCanvas.score;
        // Key 48 (the MIDP code for 0) drops a bomb, which is seen as the count falling from 2 to
        // 1.
        Game.press(48, "the bomb", () -> c.bombs == 1);
        Game.waitFor("the blast", () -> !c.bulletActive[0] && !c.enemyAlive[0]);
        assertEquals(score + 1000, ShootGameCanvas.score);
        Game.waitFor("the end of the flash", () -> !c.bombActive);
        // With no bombs left, the same key is held for 3 live ticks so a tick surely takes it; no
        // blast may start and the count must stay at 0.
        c.bombs = 0;
        c.keyPressed(48);
        Game.ticks(3);
        c.keyReleased(48);
        assertFalse(c.bombActive);
        assertEquals(0, c.bombs);
    }

    @Test
    public void powerItemsRaiseThePowerThenScoreAndTheBombItemAddsABomb() throws Exception {
        ShootGameCanvas c = Game.shieldedPlay();
        // At power 1, a single shot leaves at the ship's own x.
        Game.waitFor("a single shot", () -> shotsAt(c, c.playerX) > 0);
        // Slot 10 of the power item pool is filled by hand on top of the ship so that the tick
        // picks it up.
        c.powerItemX[10] = c.playerX;
        c.powerItemY[10] = c.playerY;
        c.powerItemActive[10] = true;
        Game.waitFor("the pickup", () -> c.powerLevel == 2);
        Game.waitFor("twin shots", () -> shotsAt(c, c.playerX + 4) > 0);
        // At power 5, a further pickup adds 1000 points and leaves the power at 5.
        c.powerLevel = 5;
        int score = ShootGameCanvas.score;
        c.powerItemX[10] = c.playerX;
        c.powerItemY[10] = c.playerY;
        c.powerItemActive[10] = true;
        Game.waitFor("the bonus", () -> !c.powerItemActive[10]);
        assertEquals(score + 1000, ShootGameCanvas.score);
        assertEquals(5, c.powerLevel);
        // The bomb item is picked up the same way and raises bombs from 2 to 3.
        c.bombItemX = c.playerX;
        c.bombItemY = c.playerY;
        c.bombItemActive = true;
        Game.waitFor("the bomb item", () -> c.bombs == 3);
    }

    @Test
    public void theBossFollowsTheWarningAndItsDeathLeadsToLevelTwo() throws Exception {
        ShootGameCanvas c = Game.shieldedPlay();
        // The waves are cut short: the warning starts at once.
        ShootGameCanvas.battlePhase = 1;
        // The level 1 boss is of type 1, and its image is loaded when it appears.
        Game.waitFor("the boss", () -> ShootGameCanvas.battlePhase == 2);
        assertEquals(1, c.bossType[0]);
        assertNotNull(c.bossImages[0]);
        // Leaving the boss 1 hit point lets the ship's shots finish it, which leads to state 15;
        // the left soft key there passes through state 7 into play on level 2.
        c.bossHp[0] = 1;
        Game.waitState(15);
        Game.pressTo(Game.LEFT_SOFT, 7);
        Game.waitState(8);
        assertEquals(2, ShootGameCanvas.levelNumber);
        assertNotNull(c.backgroundImages[1]);
    }

    @Test
    public void killingTheLevelFourBossShowsTheEnding() throws Exception {
        ShootGameCanvas c = Game.shieldedPlay();
        // Level 3 is shown cleared, so that the next stage loaded is level 4.
        c.setState(15);
        // levelNumber is set after setState(15), so the next stage loaded is level 4, whose
        // background is in slot 3.
        ShootGameCanvas.levelNumber = 3;
        Game.pressTo(Game.LEFT_SOFT, 7);
        Game.waitState(8);
        assertNotNull(c.backgroundImages[3]);
        // The shield is set again once the new stage runs; a bossWarningTimer of 40 with
        // battlePhase 1 brings the type-4 boss in quickly.
        ShootGameCanvas.invulnTimer = 1000000;
        c.bossWarningTimer = 40;
        ShootGameCanvas.battlePhase = 1;
        Game.waitFor("the boss", () -> c.bossType[0] == 4);
        c.bossHp[0] = 1;
        // Killing the level 4 boss leads to state 9 and leaves no game in progress.
        Game.waitState(9);
        assertFalse(c.gameInProgress);
    }

    @Test
    public void losingTheLastShipEndsTheGameAndSavesTheHighScore() throws Exception {
        ShootGameCanvas c = Game.play();
        // highScore is cleared so the 4321 added surely becomes the best; with no lives left, a
        // single bullet ends the game.
        ShootGameCanvas.highScore = 0;
        c.addScore(4321);
        c.livesLeft = 0;
        ShootGameCanvas.invulnTimer = 0;
        c.fireEnemyBullet(0, c.playerX, c.playerY, 0, 0);
        Game.waitFor("game over", () -> ShootGameCanvas.gameOverFlag);
        Game.waitState(2);
        assertFalse(c.gameInProgress);
        // The test waits for the stored record to match highScore, then clears highScore and
        // reloads it to prove the value came from the store.
        Game.waitFor("the saved score", () -> savedScore() == ShootGameCanvas.highScore);
        int best = ShootGameCanvas.highScore;
        assertTrue(best >= 4321);
        ShootGameCanvas.highScore = 0;
        c.loadRecord();
        assertEquals(best, ShootGameCanvas.highScore);
    }

    @Test
    public void theRightSoftKeyPausesAndResumesPlay() throws Exception {
        ShootGameCanvas c = Game.shieldedPlay();
        Game.press(Game.RIGHT_SOFT, "the pause", () -> c.paused);
        // The tick count is read only after the pause has been seen.
        int ticks = c.aliveTicks;
        // Five ticks' time in which nothing may move.
        Thread.sleep(500);
        assertEquals(ticks, c.aliveTicks);
        Game.press(Game.RIGHT_SOFT, "the resume", () -> !c.paused);
        Game.ticks(2);
    }

    @Test
    public void leavingPlayOffersResumeFirstAndResumesTheSameGame() throws Exception {
        ShootGameCanvas c = Game.shieldedPlay();
        c.addScore(777);
        int score = ShootGameCanvas.score;
        // The left soft key in play returns to the title with the game kept and the cursor on
        // entry 0, the resume entry; pressing it again returns to state 8 with the same score and
        // level.
        Game.pressTo(Game.LEFT_SOFT, 2);
        assertTrue(c.gameInProgress);
        assertEquals(0, ShootGameCanvas.menuIndex);
        Game.pressTo(Game.LEFT_SOFT, 8);
        assertEquals(score, ShootGameCanvas.score);
        assertEquals(1, ShootGameCanvas.levelNumber);
    }
}
