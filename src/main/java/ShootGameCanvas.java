/*
 * Runs a vertically scrolling shooter on a MIDP canvas as a state machine keyed by the static
 * gameState, with screens for the splash, two loading passes, a title menu, help and about pages,
 * play, stage clear and an ending. A thread started in the constructor calls update, then
 * handleInput, then repaint once every frameDelay milliseconds, and paint draws whichever screen
 * gameState names. Key callbacks only set static flags and bits in keyMask, which handleInput
 * reads on the next tick. Shots, enemies, boss slots, bullets and items live in parallel
 * fixed-size arrays whose slots are claimed by scanning for the first free index. paint also
 * advances scroll offsets and explosion counters, so animation speed follows paint calls. The high
 * score is kept as one int in the record store HiScore, read in the constructor and written after
 * a game over and from the final screens.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends FullCanvas so the soft-key area is drawable, and the soft keys reach keyPressed as codes
 * -6 and -7. The class is the Runnable for its own game thread and holds all game state; many
 * counters are static.
 */
public class ShootGameCanvas extends FullCanvas implements Runnable, CommandListener {
    /**
     * Set when boss type 4 finishes its death count. Once stageCompleted has run 40 ticks, update
     * then goes to the ending state 9 instead of the stage-clear state 15. newGame and resetStage
     * clear it.
     */
    public boolean gameCleared;
    /**
     * Latched by a press of key 0. It is cleared on release, when handleInput spends a bomb, or at
     * respawn, so a press with no bombs left stays latched until the key comes up.
     */
    public boolean bombKeyPressed;
    public int idleCounter = 0;
    public boolean bossBarrageStarted = false;
    public boolean extraFlag = false;
    /**
     * Set while a slot-0 boss of type 1, 3 or 4 is dead. With it set, the type-1 path in update
     * counts bossDownTicks, and level 2's background moves to its faster offset pair once that
     * count passes 33.
     */
    public boolean bossDown = false;
    /**
     * Ticks counted in update's type-1 boss path while bossDown is set; nextLevel and resetStage
     * zero it.
     */
    public int bossDownTicks = 0;
    public boolean bossMoving;
    /**
     * Per-paint frame counters for the three staggered explosions paint draws at a dying boss:
     * burstMain at the boss itself, burstLeft and burstRight at side offsets. They only grow
     * during a stage and resetStage zeroes them.
     */
    public int burstMain;
    public int burstLeft;
    public int burstRight;
    public int burstExtra;
    public boolean powerMaxed;
    /**
     * Allows one bomb item per stage. Killing a kind-7 enemy drops the item only while this is
     * false, and only resetStage clears it again.
     */
    public boolean bombItemDropped;
    /**
     * Icon and item sprites, loaded once during the state 0 loading pass; the bomb icon and the
     * bomb item use the same file.
     */
    public Image lifeIcon;
    public Image bombIcon;
    public Image bombItemImage;
    public Image powerImage;
    /**
     * Top-left pixel position of the bomb item. paint draws it with anchor 20 (TOP|LEFT), and the
     * pickup test in update measures the item's 18 by 9 box from here.
     */
    public int bombItemX;
    private final int marginSize;
    public int bombItemY;
    /**
     * Power item positions in 34 slots. The respawn drop fills slots 0 to 2, and a kill of a
     * kind-4 enemy in enemy slot e uses slot e + 4, so the 30 enemy slots map onto indices 4 to
     * 33.
     */
    public int[] powerItemX;
    public int[] powerItemY;
    public int[] spareValues;
    /**
     * True while the bomb item is on screen; collecting it adds a bomb and clears this.
     */
    public boolean bombItemActive;
    public boolean[] powerItemActive;
    public boolean bombItemBounced;
    /**
     * Marks an item that has already reached the right edge once. In state 1 such an item also
     * climbs, and at the left edge it goes to state 3 instead of state 2.
     */
    public boolean[] powerItemBounced;
    /**
     * Step of the bomb item's movement state machine in update; resetStage sets 0.
     */
    public int bombItemState;
    public int[] powerItemState;
    public int[] extraSlots;
    public int aliveTicks;
    /**
     * Sprite sheet with three frames side by side; paint clips one frame from it.
     */
    public Image playerImage;
    /**
     * laserActive turns on the beam hit test in update. handleInput turns laserQueued into
     * laserActive once the action key is up, and a death clears both.
     */
    public boolean laserQueued;
    public boolean laserActive;
    public int laserTicks;
    /**
     * While true update skips auto-fire; handleInput clears it on every tick the action key is not
     * held.
     */
    public boolean fireBlocked;
    public int legacyCounter;
    public int legacyTimer;
    public int legacyIndex;
    public int spreadDir;
    public Image[] legacyImages;
    public Image arrowImage;
    /**
     * Freezes update's play logic and makes paint draw only the pause band. The right soft key
     * toggles it during play, and showNotify and hideNotify force it on.
     */
    public boolean paused;
    /**
     * Flipped on every title-screen paint, so the side arrows show on alternate frames.
     */
    public boolean arrowBlink;
    /**
     * Ticks since start, counted in run up to 100. The splash state shows its image below 20,
     * hands over to the loading state below 40, and goes straight to the title from 40. keyPressed
     * jumps it to 20 or 40 to skip ahead.
     */
    private int splashTicks;
    private Image splashImage;
    private Font font;
    /**
     * True after the player leaves play for the menu with the left soft key. It switches the title
     * menu from four entries to five, with resume at index 0. update clears it on game over and
     * before the ending screen.
     */
    public boolean gameInProgress;
    public boolean legacyFlag;
    public boolean legacyEnabled;
    public int legacyValue;
    public boolean legacyVisible;
    public boolean legacyActive;
    public int legacyScore;
    public int legacyOffset;
    public boolean legacyToggle;
    /**
     * Set when the last life is lost; it stops paint from drawing the death explosion again.
     */
    public boolean playerGone;
    public boolean legacyState;
    /**
     * deathExplosion enables the six-frame player explosion in paint. paint clears it after the
     * sixth frame and respawn sets it again; deathExplosionFrame counts those frames.
     */
    public boolean deathExplosion;
    public int deathExplosionFrame;
    public int legacyFrame;
    /**
     * One counter shared by all dying enemies. paint adds one for each dying enemy it draws, so
     * with two explosions on screen it advances twice per frame and both show the same image.
     */
    public int enemyExplosionFrame;
    /**
     * Two explosion frames that paint alternates for enemies, bosses and the player.
     */
    public Image[] explosionImages;
    public Image blastImage;
    /**
     * Bomb count, drawn as icons at the bottom right. newGame and respawn set 2, and the bomb item
     * adds one.
     */
    public byte bombs;
    /**
     * Starts at 1 when handleInput spends a bomb. paint adds one per frame and ends the bomb once
     * it passes 15, so update's bomb damage lasts as many ticks as paint takes to count to 16.
     */
    public byte bombFlashTicks;
    /**
     * While true, update clears every enemy bullet, damages all enemies or bosses each tick and
     * holds auto-fire.
     */
    public boolean bombActive;
    public boolean legacyReady;
    /**
     * 0 for even enemy slots and 1 for odd ones, set by spawnEnemy. Kinds 1 and 4 read it to take
     * a mirrored path, so neighbouring members of a formation go opposite ways.
     */
    public int[] enemySide;
    /**
     * 1 to 5; chooses the volley auto-fire shoots. Power items raise it, and a death resets it to
     * 1 and drops part of it as items.
     */
    public int powerLevel;
    /**
     * Step counter used by kinds 1 and 3 to time their turn.
     */
    public int[] enemySteps;
    /**
     * One background per level 1 to 4; the stage loader drops the previous level's image before
     * loading the current one.
     */
    public Image[] backgroundImages;
    /**
     * Scroll positions in pairs, one pair per background: 0 and 1 for level 1, 2 and 3 for level 2
     * before its switch, 4 and 5 for level 2 after it and for level 3, and 6 and 7 for level 4.
     * resetStage leaves them as they are, so levels 2 and 3 continue from the same pair 4 and 5
     * positions.
     */
    public int[] scrollOffsets;
    public static int weaponType = 1;
    public boolean legacyPaused;
    public MainMidlet midlet;
    public Display display;
    public Thread gameThread;
    public Random random;
    /**
     * Fixed at 128 by the constructor instead of being read from getWidth and getHeight. Game
     * geometry uses these, while the splash, the first loading bar and the title clip use getWidth
     * and getHeight.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Default font height, read once; paint uses it to place the soft-key labels and help lines.
     */
    public final int fontHeight;
    // Direction tables over 40 steps, scaled by 10
    public static final int[] cosTable = {10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8,
            -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2};
    /**
     * Used as velX = sinTable[k] * speed and velY = cosTable[k] * speed, index 0 points straight
     * down the screen, 8 left, 16 up and 24 right. Entries 32 to 39 repeat entries 0 to 7, so
     * indices 0 to 31 make one full turn, and stepping k by 2 below 32 gives 16 evenly spread
     * directions.
     */
    public static final int[] sinTable = {0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3,
            6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10};
    /**
     * Current screen, starting at 6, the splash. It changes only through setState, which also
     * resets per-screen counters.
     */
    public static int gameState = 6;
    /**
     * Milliseconds between ticks in run. setState resets it to 100 on every change, and entering
     * play sets 150 when options[1] is false.
     */
    public static int frameDelay = 100;
    /**
     * Tick counter for the two loading states. setState zeroes it and update adds one per
     * completed tick.
     */
    public static int loadProgress = 0;
    /**
     * Bit set of held keys: keyPressed sets a bit and keyReleased clears it. handleInput moves the
     * player from the bits of keys 1 to 9, so holding a key keeps moving while the one-shot flags
     * below act once.
     */
    public static int keyMask = 0;
    public static int gameAction = 0;
    /**
     * One-shot press flags. keyPressed sets them and handleInput acts on and clears them on the
     * next tick. During play handleInput sets leftPressed and rightPressed again while the key is
     * held, and paint reads them to pick the banking sprite frame.
     */
    public static boolean leftSoftPressed = false;
    public static boolean rightSoftPressed = false;
    public static boolean actionPressed = false;
    public static boolean upPressed = false;
    public static boolean downPressed = false;
    public static boolean leftPressed = false;
    public static boolean rightPressed = false;
    public static int introTicks = 0;
    public static int titleTicks = 0;
    public static int clearTicks = 0;
    /**
     * Selected title-menu entry: 0 to 3, or 0 to 4 with a game in progress. setState resets it to
     * 0 on every state change.
     */
    public static int menuIndex = 0;
    public static int helpSource = 0;
    public static String[] menuItems = null;
    public static String[] helpLines = null;
    /**
     * Soft-key captions drawn by paint on every screen; only updateSoftLabels sets them.
     */
    public static String leftLabel = "";
    public static String rightLabel = "";
    public RecordStore recordStore;
    /**
     * Id of the record holding the high score, found by loadRecord and reused by saveRecord.
     */
    public int recordId;
    public Image titleImage;
    /**
     * Enemy sprites indexed by kind - 1. The stage loader fills them and the boss warning drops
     * them again.
     */
    public Image[] enemyImages;
    /**
     * Eight slots. During the boss warning paint loads index level - 1 for levels 1 to 3, and
     * entering state 7 drops them all.
     */
    public Image[] bossImages;
    /**
     * Three sprites each, indexed by player shot type and by enemy bullet type.
     */
    public Image[] shotImages;
    public Image[] bulletImages;
    public boolean playerAlive;
    /**
     * Ticks since death; at 15 update respawns the player or ends the game. Boss types 4 and 5
     * wait for it to be 0 before completing the stage.
     */
    public int respawnTimer;
    /**
     * Player position. paint centres the sprite horizontally on playerX and draws it downward from
     * playerY, and handleInput clamps it to 10..screenWidth - 10 and 0..screenHeight - 19.
     */
    public int playerX;
    public int playerY;
    /**
     * Current movement speeds set by movePlayerX and movePlayerY; they persist between ticks, so
     * repeated movement in one direction accelerates.
     */
    public int moveVelX;
    public int moveVelY;
    /**
     * Ticks of invulnerability. Every test that can kill the player requires it below 1, and paint
     * hides the player on odd values to blink. Respawn sets 30, and a dead boss sets 10 on each
     * tick of its death.
     */
    public static int invulnTimer = 0;
    public static int hitCooldown = 0;
    /**
     * Ticks until the next auto-fire volley; it counts down each tick the player is alive and is
     * set to 3 after a volley.
     */
    public static int fireCooldown;
    /**
     * Player shot pool of 30. Positions are in whole pixels and velocities in pixels per pass,
     * with two passes per tick.
     */
    public boolean[] playerShotActive;
    public int[] playerShotType;
    public int[] playerShotX;
    public int[] playerShotY;
    public int[] playerShotVelX;
    public int[] playerShotVelY;
    /**
     * Ticks until the next wave entry while battlePhase is 0. resetStage sets 0, so the first
     * entry spawns on the first tick, then 16 ticks separate entries.
     */
    public static int spawnTimer;
    /**
     * Enemy pool of 30. enemyKind 0 marks a free slot, and a killed enemy keeps its kind with
     * enemyAlive false while its explosion plays. Positions are sprite centres.
     */
    public int[] enemyKind;
    public boolean[] enemyAlive;
    /**
     * Hit points, set from spawnEnemy's table; shots take 1, the laser 10 and the bomb 25 per
     * tick.
     */
    public int[] enemyHp;
    public int[] enemyX;
    public int[] enemyY;
    public int[] enemyWidth;
    public int[] enemyHeight;
    /**
     * Path phase or animation step whose meaning differs by kind; spawnEnemy presets it for kinds
     * 2 and 3.
     */
    public int[] enemyFrame;
    /**
     * Per-enemy shot clock. Some kinds set it negative after a shot or on arrival, so the next
     * shot waits longer.
     */
    public int[] enemyShootTimer;
    /**
     * Ticks since death for a dying enemy; update frees the slot at 5.
     */
    public int[] enemyAge;
    public int[] enemyScore;
    /**
     * Counts ticks in battlePhase 1; the boss spawns at 45.
     */
    public int bossWarningTimer;
    /**
     * Five boss slots; bossType 0 marks an empty slot. spawnBoss fills only slot 0, with a type
     * equal to the level, and bossX and bossY are the centre used for drawing and shot hits.
     */
    public int[] bossType;
    public boolean[] bossAlive;
    /**
     * Set when a boss takes damage in the current tick; cleared at the start of each play tick.
     */
    public boolean[] bossHit;
    /**
     * bossHp[0] at spawn. It is the reference for type 2's half-health switch, for the health
     * pinning of types 1 and 5, and for type 5's phase thresholds.
     */
    public int bossMaxHp;
    public int[] bossHp;
    public int[] bossX;
    public int[] bossY;
    public int[] bossWidth;
    public int[] bossHeight;
    public int[] bossMoveState;
    /**
     * Per-boss attack clock, advanced once per tick. Each type's script keys its attacks off this
     * value and sets it back to loop.
     */
    public int[] bossTimer;
    /**
     * Marks type 5's pending crosshair strike: 1 in its second phase, 2 in its third, and 0 once
     * the strike fires or a phase changes.
     */
    public int[] bossWarnFlag;
    public int[] bossDeathTicks;
    public int[] bossScore;
    /**
     * Crosshair shown by paint during the boss phase. Type 5 records the player position here,
     * then fires a type-8 bullet at that spot a few ticks later.
     */
    public boolean aimActive;
    public int aimX;
    public int aimY;
    /**
     * Enemy bullet pool of 50. Positions and velocities are in tenths of a pixel, and bulletType
     * indexes both bulletImages and the hit-box tables in update.
     */
    public boolean[] bulletActive;
    public int[] bulletType;
    public int[] bulletX10;
    public int[] bulletY10;
    public int[] bulletVelX;
    public int[] bulletVelY;
    public int[] bulletAge;
    public static int[] spareScores = new int[5];
    public static int spareIndex = 0;
    /**
     * Three game options, all set true by the constructor. options[0] picks difficulty 1 over 2 in
     * newGame, and options[1] picks a 100 ms tick over 150 ms in play.
     */
    public static boolean[] options = new boolean[3];
    /**
     * 1 or 2. Values other than 1 add bullets or harder patterns in several enemy and boss
     * scripts.
     */
    public static int difficulty = 1;
    public static int levelNumber = 1;
    /**
     * Current score, capped by addScore at 99999999; highScore follows it live and is the value
     * saveRecord stores.
     */
    public static int score = 0;
    public static int highScore = 0;
    public static int bonusScore = 0;
    public static int comboCount = 0;
    public static int clearPercent = 0;
    /**
     * Feed clearPercent: spawnEnemy counts every enemy placed, and removeEnemy counts those that
     * leave the screen. setState(12) derives the percentage.
     */
    public static int totalEnemiesSpawned = 0;
    public static int enemiesEscaped = 0;
    public static int bossSpawnCount = 1;
    /**
     * Spare lives shown as icons. It starts at 2, so the third death ends the game.
     */
    public int livesLeft;
    /**
     * Set when the boss is finished; 40 ticks later update moves to the stage-clear or ending
     * screen.
     */
    public static boolean stageCompleted = false;
    public static boolean gameOverFlag = false;
    /**
     * 0 while waves spawn, 1 for the 45-tick wait before the boss, 2 while the boss fights. It
     * decides whether update moves and tests enemies or bosses.
     */
    public static int battlePhase = 0;
    /**
     * Next entry of the level's formation table in spawnWave.
     */
    public static int waveIndex = 0;
    /**
     * Ticks the black stage-name screen shows; resetStage sets 20.
     */
    public static int bannerTimer = 0;
    /**
     * While above 0, paint skips the score and phase text on odd values; update counts it down.
     */
    public static int blinkTimer = 0;
    /**
     * Raised by 2 per tick after game over, so the title returns after 25 ticks.
     */
    public static int gameOverTimer = 0;
    /**
     * Help page for state 10; the left soft key moves it from 0 to 1 and setState(10) resets it.
     */
    public static int helpPage = 0;
    /**
     * Holds the last aimAt result; each caller reads it right after the call.
     */
    public static int[] aimVector = new int[2];

    /**
     * Allocates every pool and table before starting the game thread, because run begins calling
     * update and repaint as soon as start returns. It fixes the logical screen at 128 by 128,
     * loads the saved high score, switches all options on and fills the soft-key labels for the
     * splash state.
     */
    public ShootGameCanvas(Display display, MainMidlet midlet) {
        marginSize = 77;
        powerItemX = new int[34];
        powerItemY = new int[34];
        spareValues = new int[30];
        powerItemActive = new boolean[34];
        powerItemBounced = new boolean[34];
        powerItemState = new int[34];
        extraSlots = new int[30];
        legacyCounter = 0;
        legacyTimer = 0;
        legacyIndex = 0;
        legacyImages = new Image[2];
        paused = false;
        splashTicks = 0;
        legacyFlag = false;
        legacyEnabled = true;
        legacyValue = 0;
        legacyVisible = true;
        legacyActive = false;
        legacyScore = 0;
        legacyOffset = 0;
        legacyToggle = false;
        playerGone = false;
        legacyState = false;
        deathExplosion = true;
        deathExplosionFrame = 0;
        legacyFrame = 0;
        enemyExplosionFrame = 0;
        explosionImages = new Image[2];
        // One bomb here; newGame sets 2 before play.
        bombs = 1;
        bombFlashTicks = 0;
        bombActive = false;
        enemySide = new int[30];
        enemySteps = new int[30];
        backgroundImages = new Image[4];
        scrollOffsets = new int[10];
        legacyPaused = false;
        fontHeight = Font.getDefaultFont().getHeight();
        recordId = 0;
        enemyImages = new Image[7];
        bossImages = new Image[8];
        shotImages = new Image[3];
        bulletImages = new Image[3];
        playerAlive = true;
        respawnTimer = 0;
        playerShotActive = new boolean[30];
        playerShotType = new int[30];
        playerShotX = new int[30];
        playerShotY = new int[30];
        playerShotVelX = new int[30];
        playerShotVelY = new int[30];
        enemyKind = new int[30];
        enemyAlive = new boolean[30];
        enemyHp = new int[30];
        enemyX = new int[30];
        enemyY = new int[30];
        enemyWidth = new int[30];
        enemyHeight = new int[30];
        enemyFrame = new int[30];
        enemyShootTimer = new int[30];
        enemyAge = new int[30];
        enemyScore = new int[30];
        bossWarningTimer = 0;
        bossType = new int[5];
        bossAlive = new boolean[5];
        bossHit = new boolean[5];
        bossMaxHp = 0;
        bossHp = new int[5];
        bossX = new int[5];
        bossY = new int[5];
        bossWidth = new int[5];
        bossHeight = new int[5];
        bossMoveState = new int[5];
        bossTimer = new int[5];
        bossWarnFlag = new int[5];
        bossDeathTicks = new int[5];
        bossScore = new int[5];
        bulletActive = new boolean[50];
        bulletType = new int[50];
        bulletX10 = new int[50];
        bulletY10 = new int[50];
        bulletVelX = new int[50];
        bulletVelY = new int[50];
        bulletAge = new int[50];
        livesLeft = 2;
        screenWidth = 128;
        screenHeight = 128;
        for (int i = 0; i < 10; i++) {
            scrollOffsets[i] = 0;
        }
        legacyReady = false;
        random = new Random();
        recordStore = null;
        this.midlet = midlet;
        this.display = display;
        powerLevel = 1;
        // Runs before play so highScore holds the stored value before addScore compares against
        // it.
        loadRecord();
        for (int i = 0; i < options.length; i++) {
            options[i] = true;
        }
        // Started last, after every array the thread reads on its first tick exists.
        gameThread = new Thread(this);
        gameThread.start();
        updateSoftLabels();
    }

    /**
     * Draws text with a one-pixel outline: four copies shifted left, right, up and down in
     * outlineColor, then the text itself in textColor on top. The anchor is passed through
     * unchanged, so outline and text line up for any anchor.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int outlineColor,
            int textColor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws the screen for gameState, and also changes game state: it advances background scroll
     * and boss, enemy and player explosion counters, ends the bomb, loads and drops images, and
     * calls setState from the splash. Animation speed therefore follows how often paint runs, and
     * its changes are seen by the next update. Every branch ends at the soft-key labels.
     */
    public void paint(Graphics graphics) {
        switch (gameState) {
            case 0:
                // State 0 loading screen: white background with a progress bar below the centre.
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(698880);
                graphics.drawRect((getWidth() - 100) / 2, (getHeight() - 50) / 2 + 50 + 10, 100, 6);
                graphics.setColor(698880);
                // The bar grows with loadProgress from 6: at 6 it is 1 pixel wide, and at 21 it is
                // 15 * 99 / 16 + 1 = 93. Below 6 the width is zero or negative and fillRect draws
                // nothing; update leaves this state when loadProgress reaches 22.
                graphics.fillRect((getWidth() - 100) / 2 + 1, (getHeight() - 50) / 2 + 50 + 11,
                        (loadProgress - 6) * 99 / 16 + 1, 4);
                graphics.setColor(16777215);
                break;
            case 2:
                // Title state: the splash image is dropped before gc to make room for the title
                // images.
                if (splashImage != null) {
                    splashImage = null;
                }
                System.gc();
                try {
                    // These are null again after handleInput drops them to start play; the null
                    // checks make each load happen once per visit.
                    if (titleImage == null) {
                        titleImage = Image.createImage("/title.png");
                    }
                    if (arrowImage == null) {
                        arrowImage = Image.createImage("/imgjt.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                graphics.setClip(0, 0, getWidth(), getHeight());
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // Anchor 20 is TOP|LEFT, so the title image starts at the corner.
                graphics.drawImage(titleImage, 0, 0, 20);
                // Only the selected entry is drawn, centred 30 pixels above the bottom with anchor
                // 17 (TOP|HCENTER). The five-entry menu has its own label at index 0 followed by
                // the four-entry menu's labels shifted down by one, matching the actions
                // handleInput takes for each index.
                if (!gameInProgress) {
                    switch (menuIndex) {
                        case 0:
                            drawOutlinedText(graphics, "\u5f00\u59cb\u6e38\u620f", screenWidth >> 1, screenHeight - 30,
                                    17, 16777215, 16711680);
                            break;
                        case 1:
                            drawOutlinedText(graphics, "\u6e38\u620f\u5e2e\u52a9", screenWidth >> 1, screenHeight - 30,
                                    17, 16777215, 16711680);
                            break;
                        case 2:
                            drawOutlinedText(graphics, "\u5173\u4e8e\u6e38\u620f", screenWidth >> 1, screenHeight - 30,
                                    17, 16777215, 16711680);
                            break;
                        case 3:
                            drawOutlinedText(graphics, "\u9000\u51fa\u6e38\u620f", screenWidth >> 1, screenHeight - 30,
                                    17, 16777215, 16711680);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (menuIndex) {
                        case 0:
                            drawOutlinedText(graphics, "\u8fd4\u56de\u6e38\u620f", screenWidth >> 1, screenHeight - 30,
                                    17, 16777215, 16711680);
                            break;
                        case 1:
                            drawOutlinedText(graphics, "\u5f00\u59cb\u6e38\u620f", screenWidth >> 1, screenHeight - 30,
                                    17, 16777215, 16711680);
                            break;
                        case 2:
                            drawOutlinedText(graphics, "\u6e38\u620f\u5e2e\u52a9", screenWidth >> 1, screenHeight - 30,
                                    17, 16777215, 16711680);
                            break;
                        case 3:
                            drawOutlinedText(graphics, "\u5173\u4e8e\u6e38\u620f", screenWidth >> 1, screenHeight - 30,
                                    17, 16777215, 16711680);
                            break;
                        case 4:
                            drawOutlinedText(graphics, "\u9000\u51fa\u6e38\u620f", screenWidth >> 1, screenHeight - 30,
                                    17, 16777215, 16711680);
                            break;
                        default:
                            break;
                    }
                }
                // Flipping on each paint makes the arrows blink at half the paint rate.
                arrowBlink = !arrowBlink;
                if (arrowBlink) {
                    // The arrow image holds two 8-pixel arrows side by side. Each draw is clipped
                    // to an 8 by 13 box just outside a 53-pixel label area: the left box shows the
                    // image's left half, and the right draw is shifted 8 pixels left so its box
                    // shows the right half.
                    graphics.setClip((screenWidth - 53) / 2 - 8 - 1 - 4, screenHeight - 30, 8, 13);
                    graphics.drawImage(arrowImage, (screenWidth - 53) / 2 - 8 - 1 - 4, screenHeight - 30, 20);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setClip((screenWidth - 53) / 2 + 53 + 1 + 4, screenHeight - 30, 8, 13);
                    graphics.drawImage(arrowImage, (screenWidth - 53) / 2 + 53 + 1 + 4 - 8, screenHeight - 30, 20);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                break;
            case 5:
                {
                    int lineHeight = 14;
                    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("\u53d1\u884c", screenWidth / 2, 2, 17);
                    graphics.drawString("\u793a\u4f8b\u6e38\u620f", screenWidth / 2, 2 + lineHeight, 17);
                    graphics.drawString("\u5de5\u4f5c\u5ba4", screenWidth / 2, 2 + lineHeight * 2, 17);
                    graphics.drawString("\u5ba2\u670d\u7535\u8bdd:000- ", screenWidth / 2, 2 + lineHeight * 3, 17);
                    graphics.drawString("00000000", screenWidth / 2, 2 + lineHeight * 4, 17);
                    graphics.drawString("\u5ba2\u670d\u90ae\u7bb1\uff1ahelp", screenWidth / 2, 2 + lineHeight * 5, 17);
                    graphics.drawString("@mail.example", screenWidth / 2, 2 + lineHeight * 6, 17);
                    break;
                }
            case 6:
                try {
                    // Splash state: the image is loaded on the first paint and drawn centred on
                    // white while splashTicks is under 20.
                    if (splashImage == null) {
                        splashImage = Image.createImage("/sp.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                graphics.setFont(font);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (splashTicks < 20) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawImage(splashImage, (getWidth() - splashImage.getWidth()) / 2,
                            (getHeight() - splashImage.getHeight()) / 2, 0);
                    break;
                }
                // From 20 to 39 ticks the loading state 0 takes over. If this state paints at 40
                // or more, the image is released and the title opens without a loading pass.
                if (splashTicks < 40) {
                    setState(0);
                    break;
                }
                splashImage = null;
                System.gc();
                setState(2);
                break;
            case 7:
                // Stage loading screen: update enters play at loadProgress 23, so the widest bar
                // drawn is 22 * 99 / 23 = 94 pixels.
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
                graphics.setColor(16754688);
                graphics.drawRect(screenWidth / 2 - 50, screenHeight - 25, 101, 6);
                graphics.setColor(16754688);
                graphics.fillRect(screenWidth / 2 - 50 + 1, screenHeight - 25 + 1, loadProgress * 99 / 23, 4);
                graphics.setColor(16777215);
                break;
            case 8:
                // Play screen, drawn back to front: background, boss or enemies, bomb flash,
                // player shots, player, bullets, items, crosshair, text, then bomb and life icons.
                if (!paused) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // Two copies of the background scroll down to loop seamlessly
                    if (levelNumber == 1) {
                        // Each copy scrolls 4 pixels per paint. Copy A starts at 0 and copy B at
                        // -128; when A reaches 128 it jumps to -128, above B, and B's offset runs
                        // from 0 to 256 before wrapping to 0. The two copies stay 128 pixels
                        // apart, which tiles seamlessly when the image is screenHeight tall.
                        graphics.drawImage(backgroundImages[0], 0, scrollOffsets[0], 20);
                        graphics.drawImage(backgroundImages[0], 0, scrollOffsets[1] - screenHeight, 20);
                        scrollOffsets[0] += 4;
                        scrollOffsets[1] += 4;
                        if (scrollOffsets[0] >= screenHeight) {
                            scrollOffsets[0] = -screenHeight;
                        }
                        if (scrollOffsets[1] - screenHeight >= screenHeight) {
                            scrollOffsets[1] = 0;
                        }
                    } else if (levelNumber == 2) {
                        // Level 2 switches to its second offset pair at double speed once
                        // bossDownTicks passes 33.
                        if (bossDownTicks > 33) {
                            graphics.drawImage(backgroundImages[1], 0, scrollOffsets[4], 20);
                            graphics.drawImage(backgroundImages[1], 0, scrollOffsets[5] - screenHeight, 20);
                            scrollOffsets[4] += 8;
                            scrollOffsets[5] += 8;
                            if (scrollOffsets[4] >= screenHeight) {
                                scrollOffsets[4] = -screenHeight;
                            }
                            if (scrollOffsets[5] - screenHeight >= screenHeight) {
                                scrollOffsets[5] = 0;
                            }
                        } else {
                            graphics.drawImage(backgroundImages[1], 0, scrollOffsets[2], 20);
                            graphics.drawImage(backgroundImages[1], 0, scrollOffsets[3] - screenHeight, 20);
                            scrollOffsets[2] += 4;
                            scrollOffsets[3] += 4;
                            if (scrollOffsets[2] >= screenHeight) {
                                scrollOffsets[2] = -screenHeight;
                            }
                            if (scrollOffsets[3] - screenHeight >= screenHeight) {
                                scrollOffsets[3] = 0;
                            }
                        }
                    } else if (levelNumber == 3) {
                        graphics.drawImage(backgroundImages[2], 0, scrollOffsets[4], 20);
                        graphics.drawImage(backgroundImages[2], 0, scrollOffsets[5] - screenHeight, 20);
                        scrollOffsets[4] += 4;
                        scrollOffsets[5] += 4;
                        if (scrollOffsets[4] >= screenHeight) {
                            scrollOffsets[4] = -screenHeight;
                        }
                        if (scrollOffsets[5] - screenHeight >= screenHeight) {
                            scrollOffsets[5] = 0;
                        }
                    } else if (levelNumber == 4) {
                        graphics.drawImage(backgroundImages[3], 0, scrollOffsets[6], 20);
                        graphics.drawImage(backgroundImages[3], 0, scrollOffsets[7] - screenHeight, 20);
                        scrollOffsets[6] += 4;
                        scrollOffsets[7] += 4;
                        if (scrollOffsets[6] >= screenHeight) {
                            scrollOffsets[6] = -screenHeight;
                        }
                        if (scrollOffsets[7] - screenHeight >= screenHeight) {
                            scrollOffsets[7] = 0;
                        }
                    }
                    // Boss phase: only slot 0 is drawn, centred (anchor 3) on the boss position
                    // with bossImages[type - 1].
                    if (battlePhase == 2) {
                        for (int i = 0; i < 5; i++) {
                            switch (bossType[i]) {
                                case 1:
                                    if (i == 0) {
                                        if (bossDeathTicks[i] == 0) {
                                            graphics.drawImage(bossImages[0], bossX[i], bossY[i], 3);
                                            break;
                                        }
                                        // Explosions show while bossDeathTicks is 15 or less (15
                                        // / 4 = 3). update empties the slot at 20.
                                        if (bossDeathTicks[i] / 4 <= 3) {
                                            // burstMain advances once per paint; for type 1 the
                                            // two frames swap every 2 counts, and nothing is drawn
                                            // at the boss once it reaches 13.
                                            burstMain++;
                                            if (burstMain < 3) {
                                                graphics.drawImage(explosionImages[0], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 5) {
                                                graphics.drawImage(explosionImages[1], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 7) {
                                                graphics.drawImage(explosionImages[0], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 9) {
                                                graphics.drawImage(explosionImages[1], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 11) {
                                                graphics.drawImage(explosionImages[0], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 13) {
                                                graphics.drawImage(explosionImages[1], bossX[i], bossY[i], 3);
                                            }
                                            // The side bursts are chained. The left one starts
                                            // once burstMain passes 5 and, because its own count
                                            // then exceeds 5, keeps going after that; the right
                                            // one starts once the left count passes 5. With one
                                            // paint per tick, the left burst starts on the sixth
                                            // frame and the right on the eleventh, and the window
                                            // closes after bossDeathTicks 15.
                                            if (burstMain > 5 || burstLeft > 5) {
                                                burstLeft++;
                                                if (burstLeft < 4) {
                                                    graphics.drawImage(explosionImages[0], bossX[i] - 80,
                                                            bossY[i] + 10, 3);
                                                } else if (burstLeft < 7) {
                                                    graphics.drawImage(explosionImages[1], bossX[i] - 80,
                                                            bossY[i] + 10, 3);
                                                } else if (burstLeft < 10) {
                                                    graphics.drawImage(explosionImages[0], bossX[i] - 80,
                                                            bossY[i] + 10, 3);
                                                } else if (burstLeft < 13) {
                                                    graphics.drawImage(explosionImages[1], bossX[i] - 80,
                                                            bossY[i] + 10, 3);
                                                } else if (burstLeft < 16) {
                                                    graphics.drawImage(explosionImages[0], bossX[i] - 80,
                                                            bossY[i] + 10, 3);
                                                } else if (burstLeft < 19) {
                                                    graphics.drawImage(explosionImages[1], bossX[i] - 80,
                                                            bossY[i] + 10, 3);
                                                }
                                            }
                                            if (burstLeft <= 5 && burstRight <= 5) {
                                                break;
                                            }
                                            burstRight++;
                                            if (burstRight < 4) {
                                                graphics.drawImage(explosionImages[0], bossX[i] + 70, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 7) {
                                                graphics.drawImage(explosionImages[1], bossX[i] + 70, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 10) {
                                                graphics.drawImage(explosionImages[0], bossX[i] + 70, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 13) {
                                                graphics.drawImage(explosionImages[1], bossX[i] + 70, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 16) {
                                                graphics.drawImage(explosionImages[0], bossX[i] + 70, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 19) {
                                                graphics.drawImage(explosionImages[1], bossX[i] + 70, bossY[i] - 10, 3);
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    if (i == 0) {
                                        if (bossDeathTicks[i] == 0) {
                                            graphics.drawImage(bossImages[1], bossX[i], bossY[i], 3);
                                            break;
                                        }
                                        // Type 2 steps frames every 3 counts. Once burstMain
                                        // reaches 16 this branch draws at the right-hand offset
                                        // instead while burstRight is under 19, and its left burst
                                        // varies its offsets slightly below the boss.
                                        if (bossDeathTicks[i] / 4 <= 3) {
                                            burstMain++;
                                            if (burstMain < 4) {
                                                graphics.drawImage(explosionImages[0], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 7) {
                                                graphics.drawImage(explosionImages[1], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 10) {
                                                graphics.drawImage(explosionImages[0], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 13) {
                                                graphics.drawImage(explosionImages[1], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 16) {
                                                graphics.drawImage(explosionImages[0], bossX[i], bossY[i], 3);
                                            } else if (burstRight < 19) {
                                                graphics.drawImage(explosionImages[1], bossX[i] + 70, bossY[i] - 10, 3);
                                            }
                                            if (burstMain > 5 || burstLeft > 5) {
                                                burstLeft++;
                                                if (burstLeft < 4) {
                                                    graphics.drawImage(explosionImages[0], bossX[i] - 70,
                                                            bossY[i] + 30, 3);
                                                } else if (burstLeft < 7) {
                                                    graphics.drawImage(explosionImages[1], bossX[i] - 75,
                                                            bossY[i] + 40, 3);
                                                } else if (burstLeft < 10) {
                                                    graphics.drawImage(explosionImages[0], bossX[i] - 70,
                                                            bossY[i] + 30, 3);
                                                } else if (burstLeft < 13) {
                                                    graphics.drawImage(explosionImages[1], bossX[i] - 74,
                                                            bossY[i] + 40, 3);
                                                } else if (burstLeft < 16) {
                                                    graphics.drawImage(explosionImages[0], bossX[i] - 74,
                                                            bossY[i] + 30, 3);
                                                } else if (burstRight < 19) {
                                                    graphics.drawImage(explosionImages[1], bossX[i] + 74,
                                                            bossY[i] + 40, 3);
                                                }
                                            }
                                            if (burstLeft <= 5 && burstRight <= 5) {
                                                break;
                                            }
                                            burstRight++;
                                            if (burstRight < 4) {
                                                graphics.drawImage(explosionImages[0], bossX[i] + 25, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 7) {
                                                graphics.drawImage(explosionImages[1], bossX[i] + 25, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 10) {
                                                graphics.drawImage(explosionImages[0], bossX[i] + 25, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 13) {
                                                graphics.drawImage(explosionImages[1], bossX[i] + 25, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 16) {
                                                graphics.drawImage(explosionImages[0], bossX[i] + 25, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 19) {
                                                graphics.drawImage(explosionImages[1], bossX[i] + 70, bossY[i] - 10, 3);
                                            }
                                        }
                                    }
                                    break;
                                case 3:
                                    if (i == 0) {
                                        if (bossDeathTicks[i] == 0) {
                                            graphics.drawImage(bossImages[2], bossX[i], bossY[i], 3);
                                            break;
                                        }
                                        // Type 3 uses the type 2 timing with its own offsets
                                        // around the boss.
                                        if (bossDeathTicks[i] / 4 <= 3) {
                                            burstMain++;
                                            if (burstMain < 4) {
                                                graphics.drawImage(explosionImages[0], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 7) {
                                                graphics.drawImage(explosionImages[1], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 10) {
                                                graphics.drawImage(explosionImages[0], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 13) {
                                                graphics.drawImage(explosionImages[1], bossX[i], bossY[i], 3);
                                            } else if (burstMain < 16) {
                                                graphics.drawImage(explosionImages[0], bossX[i], bossY[i], 3);
                                            } else if (burstRight < 19) {
                                                graphics.drawImage(explosionImages[1], bossX[i] + 70, bossY[i] - 10, 3);
                                            }
                                            if (burstMain > 5 || burstLeft > 5) {
                                                burstLeft++;
                                                if (burstLeft < 4) {
                                                    graphics.drawImage(explosionImages[0], bossX[i] - 20,
                                                            bossY[i] + 52, 3);
                                                } else if (burstLeft < 7) {
                                                    graphics.drawImage(explosionImages[1], bossX[i] - 20,
                                                            bossY[i] + 50, 3);
                                                } else if (burstLeft < 10) {
                                                    graphics.drawImage(explosionImages[0], bossX[i] - 20,
                                                            bossY[i] + 50, 3);
                                                } else if (burstLeft < 13) {
                                                    graphics.drawImage(explosionImages[1], bossX[i] - 20,
                                                            bossY[i] + 50, 3);
                                                } else if (burstLeft < 16) {
                                                    graphics.drawImage(explosionImages[0], bossX[i] - 20,
                                                            bossY[i] + 10, 3);
                                                } else if (burstRight < 19) {
                                                    graphics.drawImage(explosionImages[0], bossX[i] + 70,
                                                            bossY[i] - 10, 3);
                                                }
                                            }
                                            if (burstLeft <= 5 && burstRight <= 5) {
                                                break;
                                            }
                                            burstRight++;
                                            if (burstRight < 4) {
                                                graphics.drawImage(explosionImages[0], bossX[i] + 45, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 7) {
                                                graphics.drawImage(explosionImages[1], bossX[i] + 35, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 10) {
                                                graphics.drawImage(explosionImages[0], bossX[i] + 45, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 13) {
                                                graphics.drawImage(explosionImages[1], bossX[i] + 45, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 16) {
                                                graphics.drawImage(explosionImages[0], bossX[i] + 45, bossY[i] - 10, 3);
                                                break;
                                            }
                                            if (burstRight < 19) {
                                                graphics.drawImage(explosionImages[0], bossX[i] + 70, bossY[i] - 10, 3);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // Wave phase: live enemies are drawn centred with enemyImages[kind - 1],
                        // and dying ones (kind still set, enemyAlive false) show the explosion
                        // instead.
                        for (int i = 0; i < 30; i++) {
                            if (enemyKind[i] != 0) {
                                if (enemyAlive[i]) {
                                    switch (enemyKind[i]) {
                                        case 1:
                                            graphics.drawImage(enemyImages[0], enemyX[i], enemyY[i], 3);
                                            break;
                                        case 2:
                                            graphics.drawImage(enemyImages[1], enemyX[i], enemyY[i], 3);
                                            break;
                                        case 3:
                                            graphics.drawImage(enemyImages[2], enemyX[i], enemyY[i], 3);
                                            break;
                                        case 4:
                                            graphics.drawImage(enemyImages[3], enemyX[i], enemyY[i], 3);
                                            break;
                                        case 5:
                                            graphics.drawImage(enemyImages[4], enemyX[i], enemyY[i], 3);
                                            break;
                                        case 6:
                                            graphics.drawImage(enemyImages[5], enemyX[i], enemyY[i], 3);
                                            break;
                                        case 7:
                                            graphics.drawImage(enemyImages[6], enemyX[i], enemyY[i], 3);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // The explosion is anchored TOP|LEFT 10 pixels left of the
                                    // centre. Frames alternate every 4 counts of the shared
                                    // counter, which restarts at 0 after 15.
                                    enemyExplosionFrame++;
                                    if (enemyExplosionFrame < 5) {
                                        graphics.drawImage(explosionImages[0], enemyX[i] - 10, enemyY[i] - 1, 20);
                                    } else if (enemyExplosionFrame < 9) {
                                        graphics.drawImage(explosionImages[1], enemyX[i] - 10, enemyY[i] - 1, 20);
                                    } else if (enemyExplosionFrame < 13) {
                                        graphics.drawImage(explosionImages[0], enemyX[i] - 10, enemyY[i] - 1, 20);
                                    } else if (enemyExplosionFrame < 16) {
                                        graphics.drawImage(explosionImages[1], enemyX[i] - 10, enemyY[i] - 1, 20);
                                        enemyExplosionFrame = 0;
                                    }
                                }
                            }
                        }
                    }
                    // Bomb flash: each paint advances bombFlashTicks, fills the screen with one of
                    // three colours chosen by the count modulo 3 and 4, scatters eleven blast
                    // images at random offsets, and draws one horizontally centred on the player
                    // with its top 128 pixels above. While the player is dead the count does not
                    // advance.
                    if (gameState == 8 && bombActive && bombFlashTicks != 0 && playerAlive) {
                        bombFlashTicks++;
                        if (bombFlashTicks % 3 == 0) {
                            graphics.setColor(255, 119, 68);
                        } else if (bombFlashTicks % 4 == 0) {
                            graphics.setColor(204, 0, 85);
                        } else {
                            graphics.setColor(255, 255, 204);
                        }
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(blastImage, randomInt(30), randomInt(30), 0);
                        graphics.drawImage(blastImage, randomInt(100), randomInt(100), 0);
                        graphics.drawImage(blastImage, randomInt(50), randomInt(50), 0);
                        graphics.drawImage(blastImage, randomInt(50), randomInt(50), 0);
                        graphics.drawImage(blastImage, randomInt(70), randomInt(70), 0);
                        graphics.drawImage(blastImage, randomInt(100), randomInt(100), 0);
                        graphics.drawImage(blastImage, randomInt(100), randomInt(100), 0);
                        graphics.drawImage(blastImage, randomInt(100), randomInt(100), 0);
                        graphics.drawImage(blastImage, randomInt(20), randomInt(20), 0);
                        graphics.drawImage(blastImage, randomInt(20), randomInt(20), 0);
                        graphics.drawImage(blastImage, randomInt(90), randomInt(90), 0);
                        graphics.drawImage(blastImage, playerX - blastImage.getWidth() / 2, playerY - 128, 20);
                        // The 16th count ends the bomb, and update's bomb damage, which runs every
                        // tick while bombActive, stops with it.
                        if (bombFlashTicks > 15) {
                            bombFlashTicks = 0;
                            bombActive = false;
                        }
                    }
                    for (int i = 0; i < 30; i++) {
                        if (playerShotActive[i]) {
                            // Shots are drawn centred 10 pixels above their hit point;
                            // playerShotType picks among the three shot images.
                            graphics.drawImage(shotImages[playerShotType[i]], playerShotX[i], playerShotY[i] - 10, 3);
                        }
                    }
                    if (playerAlive) {
                        // Blink while invulnerable; the sprite sheet holds three frames side by side
                        if ((invulnTimer & 1) == 0) {
                            // The clip is one frame wide, a third of the image, centred on
                            // playerX. Shifting the whole image left by 0, 1 or 2 frame widths
                            // shows the left-bank, level or right-bank frame, chosen from
                            // leftPressed and rightPressed, which handleInput sets while a key is
                            // held.
                            graphics.setClip(playerX - playerImage.getWidth() / 6, playerY,
                                    playerImage.getWidth() / 3, playerImage.getHeight());
                            if (rightPressed) {
                                graphics.drawImage(playerImage,
                                        playerX - playerImage.getWidth() / 6 - playerImage.getWidth() / 3 * 2,
                                        playerY, 0);
                            } else if (leftPressed) {
                                graphics.drawImage(playerImage, playerX - playerImage.getWidth() / 6, playerY, 0);
                            } else {
                                graphics.drawImage(playerImage,
                                        playerX - playerImage.getWidth() / 6 - playerImage.getWidth() / 3, playerY, 0);
                            }
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                    } else if (!playerGone && deathExplosion) {
                        deathExplosionFrame++;
                        if (deathExplosionFrame < 2) {
                            graphics.drawImage(explosionImages[0], playerX, playerY, 3);
                        } else if (deathExplosionFrame < 3) {
                            graphics.drawImage(explosionImages[1], playerX, playerY, 3);
                        } else if (deathExplosionFrame < 4) {
                            graphics.drawImage(explosionImages[0], playerX, playerY, 3);
                        } else if (deathExplosionFrame < 5) {
                            graphics.drawImage(explosionImages[1], playerX, playerY, 3);
                        } else if (deathExplosionFrame < 6) {
                            graphics.drawImage(explosionImages[0], playerX, playerY, 3);
                        } else if (deathExplosionFrame < 7) {
                            graphics.drawImage(explosionImages[1], playerX, playerY, 3);
                            deathExplosion = false;
                            deathExplosionFrame = 0;
                        }
                    }
                    for (int i = 0; i < 50; i++) {
                        if (bulletActive[i]) {
                            // Positions are stored in tenths, so dividing by 10 gives pixels.
                            graphics.drawImage(bulletImages[bulletType[i]], bulletX10[i] / 10, bulletY10[i] / 10, 3);
                        }
                    }
                    if (bombItemActive) {
                        graphics.drawImage(bombItemImage, bombItemX, bombItemY, 20);
                    }
                    for (int i = 0; i < 34; i++) {
                        if (powerItemActive[i]) {
                            graphics.drawImage(powerImage, powerItemX[i], powerItemY[i], 20);
                        }
                    }
                    // The crosshair is a 10-pixel square with two crossing 20-pixel diagonals at
                    // the marked point.
                    if (battlePhase == 2 && aimActive) {
                        graphics.setColor(16711680);
                        graphics.drawRect(aimX - 5, aimY - 5, 10, 10);
                        graphics.drawLine(aimX - 10, aimY - 10, aimX + 10, aimY + 10);
                        graphics.drawLine(aimX + 10, aimY - 10, aimX - 10, aimY + 10);
                    }
                    // Game-over text is drawn in grey one pixel lower, then in white, for a drop
                    // shadow; it takes precedence over the banner and score.
                    if (gameOverFlag) {
                        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                        graphics.setFont(font);
                        graphics.setColor(8421504);
                        graphics.drawString("\u6e38\u620f\u7ed3\u675f", screenWidth / 2, screenHeight / 2 + 1, 17);
                        graphics.setColor(16777215);
                        graphics.drawString("\u6e38\u620f\u7ed3\u675f", screenWidth / 2, screenHeight / 2, 17);
                    } else if (bannerTimer > 0) {
                        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                        graphics.setFont(font);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
                        graphics.setColor(255, 255, 255);
                        if (levelNumber == 1) {
                            graphics.drawString("\u6d69\u701a\u94f6\u6cb3", screenWidth >> 1, screenHeight >> 1, 17);
                        } else if (levelNumber == 2) {
                            graphics.drawString("\u654c\u65b9\u57fa\u5730", screenWidth >> 1, screenHeight >> 1, 17);
                        } else if (levelNumber == 3) {
                            graphics.drawString("\u6700\u540e\u51b3\u6597", screenWidth >> 1, screenHeight >> 1, 17);
                        } else if (levelNumber == 4) {
                            graphics.drawString("\u6700\u540e\u51b3\u6597", screenWidth >> 1, screenHeight >> 1, 17);
                        }
                    } else if (blinkTimer <= 0 || blinkTimer % 2 == 0) {
                        // During the 45-tick wait before the boss, the enemy images are dropped
                        // and the level's boss image is loaded here so it is ready when spawnBoss
                        // runs. A failed load is ignored and tried again on the next paint, since
                        // the slot stays null.
                        if (battlePhase == 1) {
                            if (levelNumber == 1) {
                                try {
                                    for (int i = 0; i < 7; i++) {
                                        if (enemyImages[i] != null) {
                                            enemyImages[i] = null;
                                        }
                                    }
                                    System.gc();
                                    if (bossImages[0] == null) {
                                        bossImages[0] = Image.createImage("/boss0.png");
                                    }
                                } catch (Exception e) {}
                            } else if (levelNumber == 2) {
                                try {
                                    for (int i = 0; i < 7; i++) {
                                        if (enemyImages[i] != null) {
                                            enemyImages[i] = null;
                                        }
                                    }
                                    System.gc();
                                    if (bossImages[1] == null) {
                                        bossImages[1] = Image.createImage("/boss1.png");
                                    }
                                } catch (Exception e) {}
                            } else if (levelNumber == 3) {
                                try {
                                    for (int i = 0; i < 7; i++) {
                                        if (enemyImages[i] != null) {
                                            enemyImages[i] = null;
                                        }
                                    }
                                    System.gc();
                                    if (bossImages[2] == null) {
                                        bossImages[2] = Image.createImage("/boss2.png");
                                    }
                                } catch (Exception e) {}
                            }
                        } else if (stageCompleted) {
                            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                            graphics.setFont(font);
                            graphics.setColor(8421504);
                            graphics.drawString("\u606d\u559c\u60a8!\u4efb\u52a1\u5b8c\u6210\uff01", screenWidth / 2,
                                    screenHeight / 2 + 1, 17);
                            graphics.setColor(16777215);
                            graphics.drawString("\u606d\u559c\u60a8!\u4efb\u52a1\u5b8c\u6210\uff01", screenWidth / 2,
                                    screenHeight / 2, 17);
                        } else if (battlePhase != 2) {
                            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                            graphics.setFont(font);
                            graphics.setColor(8421504);
                            graphics.drawString("" + score, 4, 3, 0);
                            graphics.setColor(16777215);
                            graphics.drawString("" + score, 3, 2, 0);
                        }
                    }
                    // Bomb icons stack leftward from the bottom-right corner and life icons
                    // rightward from the bottom-left.
                    for (int i = 0; i < bombs; i++) {
                        graphics.drawImage(bombIcon, screenWidth - bombIcon.getWidth() * (i + 1),
                                screenHeight - bombIcon.getHeight(), 0);
                    }
                    for (int i = 0; i < livesLeft; i++) {
                        graphics.drawImage(lifeIcon, lifeIcon.getWidth() * i, screenHeight - lifeIcon.getHeight(), 0);
                    }
                    break;
                }
                // Reached only while paused: a black band with centred text is drawn across the
                // middle.
                font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                graphics.setFont(font);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);
                graphics.setColor(16777215);
                graphics.drawString("\u6682\u505c\u6e38\u620f", screenWidth / 2, screenHeight / 2 - 8, 17);
                break;
            case 9:
                // Ending screen, entered after the type 4 boss: two centred lines on black.
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("\u5f3a\u5927\u654c\u4eba\u6d88\u5931\u4e86\u800c", screenWidth / 2,
                        screenHeight / 2 - 30, 17);
                graphics.setColor(16777215);
                graphics.drawString("\u96f7\u7535\u6c38\u8fdc\u4e0d\u4f1a\u6d88\u5931", screenWidth / 2,
                        screenHeight / 2, 17);
                break;
            case 10:
                {
                    // Help screen: helpPage picks one of three six-line pages. The first line is
                    // placed with fontHeight + 2 spacing and the rest start 7 pixels lower; page 0
                    // also draws a hint at the bottom left.
                    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
                    String[][] pages = {{"\u6e38\u620f\u5e2e\u52a9", "2\u6216\u4e0a:\u5411\u4e0a\u79fb\u52a8",
                            "4\u6216\u5de6:\u5411\u5de6\u79fb\u52a8", "6\u6216\u53f3:\u5411\u53f3\u79fb\u52a8",
                            "8\u6216\u4e0b:\u5411\u4e0b\u79fb\u52a8", "0:\u4fdd\u9669"},
                            {"\u6e38\u620f\u7b80\u4ecb", "3026\u5e74\u96f7\u7535\u673a\u6218\u7ec4",
                            "\u9677\u5165\u5f02\u4e16\u754c\u5305\u56f4",
                            "\u4e3a\u4e86\u56f4\u527f\u9b54\u6b66\u6587\u660e",
                            "\u62ef\u6551\u94f6\u6cb3,\u548c\u654c\u4eba",
                            "\u5c55\u5f00\u4e86\u6b8a\u6b7b\u6218\u6597..."}, {"", "", "", "", "", ""}};
                    // Only pages 0 and 1 can be shown, since the left soft key stops at 1.
                    for (int i = 0; i < 6; i++) {
                        graphics.setColor(16777215);
                        if (i == 0) {
                            graphics.drawString(pages[helpPage][i], screenWidth / 2, (fontHeight + 2) * i + 2, 17);
                        } else {
                            graphics.drawString(pages[helpPage][i], screenWidth / 2, 7 + fontHeight * i + 2, 17);
                        }
                    }
                    if (helpPage == 0) {
                        graphics.drawString("\u66f4\u591a", 0, screenHeight - fontHeight, 20);
                    }
                    break;
                }
            case 15:
                // Stage-clear screen: two centred lines in blue (0x0000FF); the left soft key or
                // action continues.
                font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                graphics.setFont(font);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
                graphics.setColor(255);
                graphics.drawString("\u4efb\u52a1\u5b8c\u6210", screenWidth / 2, screenHeight / 2 - 8, 17);
                graphics.drawString("\u8fdb\u5165\u4e0b\u4e00\u5173", screenWidth / 2, screenHeight / 2 + 8, 17);
                break;
            default:
                break;
        }
        // Soft-key labels are drawn on every screen, one font height above the bottom, the left at
        // x 0 and the right starting 30 pixels from the right edge.
        graphics.setColor(16777215);
        graphics.drawString(leftLabel, 0, screenHeight - fontHeight, 20);
        graphics.drawString(rightLabel, screenWidth - 30, screenHeight - fontHeight, 20);
    }

    /**
     * Game loop on its own thread. Each pass yields and, once frameDelay milliseconds have passed
     * since the last tick, runs update, then handleInput, counts splashTicks and requests a
     * repaint. Because update runs first, a key handled in tick N affects firing and bombs only in
     * update of tick N + 1. An exception inside a tick is swallowed and the loop carries on; the
     * loop has no exit condition.
     */
    public void run() {
        long lastTick = 0L;
        try {
            while (true) {
                // Yielding on every pass gives the display thread a chance to run paint while this
                // loop waits for the next tick.
                Thread.yield();
                try {
                    // lastTick is taken at the start of a tick, so the time update and handleInput
                    // take counts toward the delay.
                    if (System.currentTimeMillis() - lastTick >= frameDelay) {
                        lastTick = System.currentTimeMillis();
                        update();
                        handleInput();
                        // splashTicks stops at 100, well past the 40 the splash uses.
                        if (splashTicks < 100) {
                            splashTicks++;
                        }
                        // repaint only queues a paint, which runs later on the display thread.
                        repaint();
                    }
                } catch (Exception e) {}
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Empty, so any command delivered here is ignored; soft keys are read as raw key codes in
     * keyPressed.
     */
    public void commandAction(Command command, Displayable displayable) {}

    /**
     * Advances one tick of the active state. The two loading states load images step by step. Play
     * runs respawn, timers, shot and item movement, damage from shots, laser and bomb, auto-fire,
     * bullet movement, the boss or enemy scripts, player collisions, wave and boss spawning, and
     * the stage-end and game-over countdowns, in that order. Other states do nothing here.
     */
    public void update() {
        switch (gameState) {
            case 0:
                try {
                    // loadProgress 0 only counts, so the bar shows before any load. Steps 1 to 21
                    // load shots, bullets, icons and items, each only if still null, so the real
                    // work happens on step 1. Step 22 loads the player, bomb, blast and explosion
                    // images and opens the title.
                    if (loadProgress != 0) {
                        if (loadProgress < 1 || loadProgress >= 22) {
                            if (playerImage == null) {
                                playerImage = Image.createImage("/player.png");
                            }
                            if (bombIcon == null) {
                                bombIcon = Image.createImage("/bomb.png");
                            }
                            if (blastImage == null) {
                                blastImage = Image.createImage("/b0.png");
                            }
                            for (int i = 0; i < 2; i++) {
                                if (explosionImages[i] == null) {
                                    explosionImages[i] = Image.createImage("/eb" + i + ".png");
                                }
                            }
                            // setState zeroes loadProgress, but the increment below still runs
                            // afterwards.
                            setState(2);
                        } else {
                            if (shotImages[0] == null) {
                                shotImages[0] = Image.createImage("/tshot0.png");
                            }
                            if (shotImages[1] == null) {
                                shotImages[1] = Image.createImage("/tshot1.png");
                            }
                            if (shotImages[2] == null) {
                                shotImages[2] = Image.createImage("/tshot2.png");
                            }
                            if (bulletImages[0] == null) {
                                bulletImages[0] = Image.createImage("/e0.png");
                            }
                            if (bulletImages[1] == null) {
                                bulletImages[1] = Image.createImage("/e1.png");
                            }
                            if (bulletImages[2] == null) {
                                bulletImages[2] = Image.createImage("/e2.png");
                            }
                            if (lifeIcon == null) {
                                lifeIcon = Image.createImage("/lifeicon.png");
                            }
                            if (bombItemImage == null) {
                                bombItemImage = Image.createImage("/bomb.png");
                            }
                            if (powerImage == null) {
                                powerImage = Image.createImage("/power.png");
                            }
                        }
                    }
                    loadProgress++;
                    break;
                } catch (Exception e) {
                    break;
                }
            case 1:
                // Intro state: shows for 20 ticks, then the title.
                introTicks++;
                if (introTicks >= 20) {
                    setState(2);
                }
                break;
            case 7:
                try {
                    // Stage loading: steps 1 to 22 load the enemy images and this level's
                    // background, first dropping the previous level's background to free memory,
                    // and step 23 starts play. setState(7) has already dropped every boss image.
                    if (loadProgress != 0) {
                        if (loadProgress >= 1 && loadProgress < 23) {
                            for (int i = 0; i < 7; i++) {
                                if (enemyImages[i] == null) {
                                    enemyImages[i] = Image.createImage("/z" + i + ".png");
                                }
                            }
                            if (levelNumber == 1) {
                                if (backgroundImages[0] == null) {
                                    backgroundImages[0] = Image.createImage("/bg0.png");
                                }
                            } else if (levelNumber == 2) {
                                if (backgroundImages[0] != null) {
                                    backgroundImages[0] = null;
                                }
                                System.gc();
                                if (backgroundImages[1] == null) {
                                    backgroundImages[1] = Image.createImage("/bg1.png");
                                }
                            } else if (levelNumber == 3) {
                                if (backgroundImages[1] != null) {
                                    backgroundImages[1] = null;
                                }
                                System.gc();
                                if (backgroundImages[2] == null) {
                                    backgroundImages[2] = Image.createImage("/bg2.png");
                                }
                            } else if (levelNumber == 4) {
                                if (backgroundImages[2] != null) {
                                    backgroundImages[2] = null;
                                }
                                System.gc();
                                if (backgroundImages[3] == null) {
                                    backgroundImages[3] = Image.createImage("/bg3.png");
                                }
                            }
                        } else {
                            setState(8);
                        }
                    }
                    loadProgress++;
                    break;
                } catch (Exception e) {
                    break;
                }
            case 8:
                if (!paused) {
                    // Death and respawn: 15 ticks after death a spare life, if any, brings the
                    // player back at the bottom centre with 30 ticks of invulnerability, power 1
                    // and 2 bombs.
                    if (!playerAlive) {
                        laserQueued = false;
                        laserActive = false;
                        respawnTimer++;
                        if (respawnTimer > 14) {
                            respawnTimer = 0;
                            if (livesLeft > 0) {
                                // Drop some of the lost power as collectable items
                                if (powerLevel == 5) {
                                    for (int i = 0; i < 3; i++) {
                                        powerItemActive[i] = true;
                                        powerItemX[i] = playerX + i * 7 + 10;
                                        powerItemY[i] = playerY - 40 - i * 10;
                                    }
                                } else if (powerLevel == 4) {
                                    for (int i = 0; i < 2; i++) {
                                        powerItemActive[i] = true;
                                        powerItemX[i] = playerX + i * 4 + 10;
                                        powerItemY[i] = playerY - 40 - i * 10;
                                    }
                                } else if (powerLevel == 3) {
                                    for (int i = 0; i < 1; i++) {
                                        powerItemActive[i] = true;
                                        powerItemX[i] = playerX + i + 10;
                                        powerItemY[i] = playerY - 40 - i * 3;
                                    }
                                }
                                // Clearing the latch means a press of 0 made while dead does not
                                // spend a bomb on respawn.
                                bombKeyPressed = false;
                                playerAlive = true;
                                respawnTimer = 0;
                                moveVelX = 0;
                                moveVelY = 0;
                                invulnTimer = 30;
                                playerX = screenWidth / 2;
                                playerY = screenHeight - 20;
                                livesLeft--;
                                deathExplosion = true;
                                weaponType = 1;
                                powerLevel = 1;
                                bombs = 2;
                            } else {
                                // With no spare life the game ends: the game-over text shows and
                                // the countdown at the end of this method runs.
                                gameOverFlag = true;
                                playerGone = true;
                            }
                        }
                    }
                    // bossHit is per tick; the hit tests below set it again.
                    for (int i = 0; i < 5; i++) {
                        bossHit[i] = false;
                    }
                    // Per-tick countdowns for the hit cooldown, the invulnerability blink, the
                    // stage banner and the text blink.
                    if (hitCooldown > 0) {
                        hitCooldown--;
                    }
                    if (invulnTimer > 0) {
                        invulnTimer--;
                    }
                    if (bannerTimer > 0) {
                        bannerTimer--;
                    }
                    if (blinkTimer > 0) {
                        blinkTimer--;
                    }
                    // Player shots move twice per tick
                    for (int pass = 0; pass < 2; pass++) {
                        // Each pass moves every active shot, drops it 10 pixels beyond either side
                        // or the bottom or as soon as it passes the top, then tests hits. A shot
                        // that hits is deactivated and skipped on the second pass.
                        for (int s = 0; s < 30; s++) {
                            if (playerShotActive[s]) {
                                playerShotX[s] += playerShotVelX[s];
                                playerShotY[s] += playerShotVelY[s];
                                if (playerShotX[s] < -10) {
                                    playerShotActive[s] = false;
                                }
                                if (playerShotX[s] > screenWidth + 10) {
                                    playerShotActive[s] = false;
                                }
                                if (playerShotY[s] < 0) {
                                    playerShotActive[s] = false;
                                }
                                if (playerShotY[s] > screenHeight + 10) {
                                    playerShotActive[s] = false;
                                }
                                // In the boss phase shots test only bosses, against half the boss
                                // width and height around its centre, and take 1 HP per hit;
                                // continue skips the enemy tests. A shot overlapping two bosses
                                // damages both in the same pass.
                                if (battlePhase == 2) {
                                    for (int b = 0; b < 5; b++) {
                                        if (bossType[b] != 0 && bossAlive[b]
                                                && Math.abs(bossX[b] - playerShotX[s]) <= bossWidth[b] >> 1
                                                && Math.abs(bossY[b] - playerShotY[s]) <= bossHeight[b] >> 1) {
                                            playerShotActive[s] = false;
                                            bossHit[b] = true;
                                            bossHp[b]--;
                                            if (bossHp[b] <= 0) {
                                                bossAlive[b] = false;
                                                addScore(bossScore[b]);
                                            }
                                        }
                                    }
                                    continue;
                                }
                                // Enemy hit boxes get 4 pixels of slack on each side. The loop
                                // does not stop at the first hit, so overlapping enemies can each
                                // lose 1 HP from one shot.
                                for (int e = 0; e < 30; e++) {
                                    if (enemyKind[e] != 0 && enemyAlive[e]
                                            && Math.abs(enemyX[e] - playerShotX[s]) <= (enemyWidth[e] >> 1) + 4
                                            && Math.abs(enemyY[e] - playerShotY[s]) <= (enemyHeight[e] >> 1) + 4) {
                                        playerShotActive[s] = false;
                                        enemyHp[e]--;
                                        // A kill scores, turns a kind-7 enemy into the stage's one
                                        // bomb item and a kind-4 enemy into a power item in slot e
                                        // + 4. The slot is not freed here; the enemy update frees
                                        // it 5 ticks later.
                                        if (enemyHp[e] <= 0) {
                                            enemyAlive[e] = false;
                                            addScore(enemyScore[e]);
                                            if (enemyKind[e] == 7 && !bombItemActive && !bombItemDropped) {
                                                bombItemActive = true;
                                                bombItemDropped = true;
                                                bombItemX = enemyX[e];
                                                bombItemY = enemyY[e];
                                            }
                                            if (enemyKind[e] == 4) {
                                                // e + 4 keeps enemy drops clear of slots 0 to 2,
                                                // which the respawn drop uses.
                                                powerItemActive[e + 4] = true;
                                                powerItemX[e + 4] = enemyX[e];
                                                powerItemY[e + 4] = enemyY[e];
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Pickup test: the item's 18 by 9 box against a 25 by 16 box down and right of
                    // the player position. For a player at (64, 100), an item whose top-left is at
                    // x 47 to 88 and y 92 to 115 is collected.
                    if (bombItemActive && bombItemX < playerX + 25 && bombItemX + 18 > playerX
                            && bombItemY < playerY + 16 && bombItemY + 9 > playerY) {
                        bombs++;
                        bombItemActive = false;
                    }
                    for (int i = 0; i < 34; i++) {
                        if (powerItemActive[i] && powerItemX[i] < playerX + 25 && powerItemX[i] + 18 > playerX
                                && powerItemY[i] < playerY + 16 && powerItemY[i] + 9 > playerY) {
                            // At full power a pickup is worth 1000 points instead.
                            if (powerLevel < 5) {
                                powerLevel++;
                            } else {
                                addScore(1000);
                                powerMaxed = true;
                            }
                            powerItemActive[i] = false;
                        }
                    }
                    // Bomb item path: state 0 falls 3 a tick until y reaches 150; state 1 slides
                    // left 2 a tick and state 2 slides down-right to the right edge. The first
                    // left-edge arrival goes to state 2, the second (after the bounce, when state
                    // 1 also climbs 1 a tick) to state 3, which rises up-right to y 32. State 4
                    // moves left until x is at most screenWidth - 2, and state 5 then drifts
                    // down-right.
                    if (bombItemActive) {
                        switch (bombItemState) {
                            case 0:
                                bombItemY += 3;
                                if (bombItemY >= 150) {
                                    bombItemState = 1;
                                }
                                break;
                            case 1:
                                bombItemX -= 2;
                                if (bombItemBounced) {
                                    bombItemY--;
                                }
                                if (bombItemX <= 4) {
                                    if (bombItemBounced) {
                                        bombItemState = 3;
                                        bombItemBounced = false;
                                        break;
                                    }
                                    bombItemState = 2;
                                }
                                break;
                            case 2:
                                bombItemX += 2;
                                bombItemY += 2;
                                if (bombItemX >= screenWidth - 8) {
                                    bombItemState = 1;
                                    bombItemBounced = true;
                                }
                                break;
                            case 3:
                                bombItemX += 2;
                                bombItemY -= 2;
                                if (bombItemY < 32) {
                                    bombItemState = 4;
                                }
                                break;
                            case 4:
                                bombItemX -= 2;
                                if (bombItemX <= screenWidth - 2) {
                                    bombItemState = 5;
                                }
                                break;
                            case 5:
                                bombItemY += 2;
                                bombItemX++;
                                break;
                            case 6:
                                bombItemY -= 2;
                                break;
                            default:
                                break;
                        }
                    }
                    // Power item path: state 0 moves down 2 and leaves for state 1 once y is at
                    // least 2, and states 1 to 4 follow the bomb item's pattern with a 3-pixel
                    // left slide. State 5 climbs up-right to y 12 and state 6 falls to y 208 and
                    // returns to state 2, so an item keeps moving until it is collected or the
                    // stage resets.
                    for (int i = 0; i < 34; i++) {
                        if (powerItemActive[i]) {
                            switch (powerItemState[i]) {
                                case 0:
                                    powerItemY[i] += 2;
                                    if (powerItemY[i] >= 2) {
                                        powerItemState[i] = 1;
                                    }
                                    break;
                                case 1:
                                    powerItemX[i] -= 3;
                                    if (powerItemBounced[i]) {
                                        powerItemY[i]--;
                                    }
                                    if (powerItemX[i] <= 2) {
                                        if (powerItemBounced[i]) {
                                            powerItemState[i] = 3;
                                            powerItemBounced[i] = false;
                                            break;
                                        }
                                        powerItemState[i] = 2;
                                    }
                                    break;
                                case 2:
                                    powerItemX[i] += 2;
                                    powerItemY[i] += 2;
                                    if (powerItemX[i] >= screenWidth - 2) {
                                        powerItemState[i] = 1;
                                        powerItemBounced[i] = true;
                                    }
                                    break;
                                case 3:
                                    powerItemX[i] += 2;
                                    powerItemY[i] -= 2;
                                    if (powerItemY[i] < 32) {
                                        powerItemState[i] = 4;
                                    }
                                    break;
                                case 4:
                                    powerItemX[i] -= 2;
                                    if (powerItemX[i] <= screenWidth - 2) {
                                        powerItemState[i] = 5;
                                    }
                                    break;
                                case 5:
                                    powerItemY[i] -= 2;
                                    powerItemX[i]++;
                                    if (powerItemY[i] < 12) {
                                        powerItemState[i] = 6;
                                    }
                                    break;
                                case 6:
                                    powerItemY[i] += 2;
                                    if (powerItemY[i] > 208) {
                                        powerItemState[i] = 2;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Laser beam: a 15-pixel-wide box starting 7 pixels left of playerX and
                    // running from 228 to 8 pixels above playerY, tested against each target's box
                    // measured from its stored position. Every tick of overlap takes 10 HP.
                    if (laserActive && playerAlive) {
                        if (battlePhase == 2) {
                            for (int i = 0; i < 5; i++) {
                                if (bossType[i] != 0 && bossAlive[i] && bossX[i] < playerX - 7 + 15
                                        && bossX[i] + bossWidth[i] > playerX - 7 && bossY[i] < playerY - 228 + 220
                                        && bossY[i] + bossHeight[i] > playerY - 228) {
                                    bossHit[i] = true;
                                    bossHp[i] -= 10;
                                    if (bossHp[i] <= 0) {
                                        bossAlive[i] = false;
                                        addScore(bossScore[i]);
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < 30; i++) {
                                if (enemyKind[i] != 0 && enemyAlive[i] && enemyX[i] < playerX - 7 + 15
                                        && enemyX[i] + enemyWidth[i] > playerX - 7 && enemyY[i] < playerY - 228 + 220
                                        && enemyY[i] + enemyHeight[i] > playerY - 228) {
                                    enemyHp[i] -= 10;
                                    if (enemyHp[i] <= 0) {
                                        enemyAlive[i] = false;
                                        addScore(enemyScore[i]);
                                        if (enemyKind[i] == 7 && !bombItemActive && !bombItemDropped) {
                                            bombItemActive = true;
                                            bombItemDropped = true;
                                            bombItemX = enemyX[i];
                                            bombItemY = enemyY[i];
                                        }
                                        if (enemyKind[i] == 4) {
                                            powerItemActive[i + 4] = true;
                                            powerItemX[i + 4] = enemyX[i];
                                            powerItemY[i + 4] = enemyY[i];
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A bomb clears all bullets and damages everything on screen
                    if (gameState == 8 && bombs >= 0 && playerAlive && bombActive) {
                        // Runs every tick while bombActive, so the damage stacks: 25 per tick to
                        // enemies, which kills a 30-HP kind 7 on the second tick, and 10 per tick
                        // to bosses. Bullets are cleared each tick, keeping the screen clear for
                        // the bomb's whole duration.
                        for (int i = 0; i < 50; i++) {
                            if (bulletActive[i]) {
                                bulletActive[i] = false;
                            }
                        }
                        if (battlePhase == 2) {
                            for (int i = 0; i < 5; i++) {
                                if (bossAlive[i]) {
                                    bossHit[i] = true;
                                    bossHp[i] -= 10;
                                    if (bossHp[i] <= 0) {
                                        bossAlive[i] = false;
                                        addScore(bossScore[i]);
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < 30; i++) {
                                if (enemyAlive[i]) {
                                    enemyHp[i] -= 25;
                                    if (enemyHp[i] <= 0) {
                                        enemyAlive[i] = false;
                                        addScore(enemyScore[i]);
                                        if (enemyKind[i] == 7 && !bombItemActive && !bombItemDropped) {
                                            bombItemActive = true;
                                            bombItemDropped = true;
                                            bombItemX = enemyX[i];
                                            bombItemY = enemyY[i];
                                        }
                                        if (enemyKind[i] == 4) {
                                            powerItemActive[i + 4] = true;
                                            powerItemX[i + 4] = enemyX[i];
                                            powerItemY[i + 4] = enemyY[i];
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Auto-fire: fireCooldown counts down each living tick, and a volley goes out
                    // at 0 or below, then waits 3 ticks. Power 1 fires one straight shot, 2 a pair
                    // 8 pixels apart, 3 adds two angled shots, and 4 and 5 fire six: the pair plus
                    // two angled shots to each side.
                    if (playerAlive) {
                        aliveTicks++;
                        fireCooldown--;
                        // No volleys while the laser or a bomb is active or fireBlocked is set.
                        if (fireCooldown <= 0 && !fireBlocked && !laserActive && !bombActive) {
                            if (powerLevel == 1) {
                                firePlayerShot(0, 0, -8, playerX, playerY + 3);
                            } else if (powerLevel == 2) {
                                firePlayerShot(0, 0, -8, playerX - 4, playerY + 3);
                                firePlayerShot(0, 0, -8, playerX + 4, playerY + 3);
                            } else if (powerLevel == 3) {
                                firePlayerShot(0, 0, -8, playerX - 4, playerY + 3);
                                firePlayerShot(0, 0, -8, playerX + 4, playerY + 3);
                                // Types 1 and 2 drift 3 pixels a pass to the left and right while
                                // climbing 8; with two passes a tick a shot climbs 16 pixels a
                                // tick.
                                firePlayerShot(1, -3, -8, playerX, playerY + 3);
                                firePlayerShot(2, 3, -8, playerX, playerY + 3);
                            } else if (powerLevel == 4) {
                                firePlayerShot(0, 0, -8, playerX - 4, playerY + 3);
                                firePlayerShot(0, 0, -8, playerX + 4, playerY + 3);
                                firePlayerShot(1, -2, -7, playerX, playerY + 3);
                                firePlayerShot(1, -2, -7, playerX - 6, playerY + 3);
                                firePlayerShot(2, 2, -7, playerX, playerY + 3);
                                firePlayerShot(2, 2, -7, playerX + 6, playerY + 3);
                            } else if (powerLevel == 5) {
                                firePlayerShot(0, 0, -8, playerX - 4, playerY + 3);
                                firePlayerShot(0, 0, -8, playerX + 4, playerY + 3);
                                firePlayerShot(1, -2, -7, playerX, playerY + 3);
                                firePlayerShot(1, -2, -7, playerX - 6, playerY + 3);
                                firePlayerShot(2, 2, -7, playerX, playerY + 3);
                                firePlayerShot(2, 2, -7, playerX + 6, playerY + 3);
                            }
                            fireCooldown = 3;
                        }
                    }
                    // Enemy bullets: positions advance by their velocity in tenths, and velY grows
                    // by 1 each tick, bending paths downward; a bullet is freed 10 pixels beyond
                    // any edge. Only types 0 to 2 are moved here. For example, velY 60 moves 6.0
                    // pixels, then 6.1, then 6.2.
                    for (int i = 0; i < 50; i++) {
                        if (bulletActive[i]) {
                            switch (bulletType[i]) {
                                case 0:
                                case 1:
                                case 2:
                                    bulletX10[i] += bulletVelX[i];
                                    bulletY10[i] += bulletVelY[i];
                                    bulletVelY[i]++;
                                    if (bulletX10[i] <= -100) {
                                        bulletActive[i] = false;
                                    }
                                    if (bulletX10[i] >= (screenWidth + 10) * 10) {
                                        bulletActive[i] = false;
                                    }
                                    if (bulletY10[i] <= -100) {
                                        bulletActive[i] = false;
                                    }
                                    if (bulletY10[i] >= (screenHeight + 10) * 10) {
                                        bulletActive[i] = false;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (battlePhase == 2) {
                        // Cleared while a boss holds still during an attack pattern
                        int bossMayMove = 1;
                        // Each slot runs the script for its type; types 2, 3 and 4 act only in
                        // slot 0, and type 1 has a slot-0 script and a second one for other slots.
                        for (int n = 0; n < 5; n++) {
                            switch (bossType[n]) {
                                case 1:
                                    if (n == 0) {
                                        // A dead type-1 boss completes the stage at once, sets
                                        // bossDown, and keeps the player invulnerable while
                                        // bossDeathTicks counts.
                                        if (!bossAlive[n]) {
                                            bossDown = true;
                                            stageCompleted = true;
                                            invulnTimer = 10;
                                            bossDeathTicks[n]++;
                                            // bossDeathTicks rises once per tick after death. At
                                            // 20 (20 / 4 = 5) the slot is emptied. paint shows the
                                            // explosion only while the count is 15 or less.
                                            if (bossDeathTicks[n] / 4 >= 5) {
                                                bossType[n] = 0;
                                            }
                                            break;
                                        }
                                        // Attack clock: below 40, every 7 ticks both guns at x -
                                        // 14 and x + 14 fire a five-bullet downward fan plus two
                                        // diagonals, 14 bullets in all; 40 to 69 is quiet; 70 to
                                        // 159 the left gun alone fires type-2 fans every 7 ticks.
                                        // From 160, at each count that is 19 mod 20, a still
                                        // type-2 bullet appears with 16-direction rings of types 0
                                        // and 1, 33 bullets against a pool of 50.
                                        bossTimer[n]++;
                                        if (bossTimer[n] < 40) {
                                            if (bossTimer[n] % 7 == 0) {
                                                fireEnemyBullet(0, bossX[n] - 14, bossY[n] + 28, -36, 48);
                                                fireEnemyBullet(0, bossX[n] - 14, bossY[n] + 28, -18, 54);
                                                fireEnemyBullet(0, bossX[n] - 14, bossY[n] + 28, 0, 60);
                                                fireEnemyBullet(0, bossX[n] - 14, bossY[n] + 28, 18, 54);
                                                fireEnemyBullet(0, bossX[n] - 14, bossY[n] + 28, 36, 48);
                                                fireEnemyBullet(0, bossX[n] - 14, bossY[n] - 8, -42, 42);
                                                fireEnemyBullet(0, bossX[n] - 14, bossY[n] - 8, 42, 42);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] + 28, -36, 48);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] + 28, -18, 54);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] + 28, 0, 60);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] + 28, 18, 54);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] + 28, 36, 48);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] - 8, -42, 42);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] - 8, 42, 42);
                                            }
                                        } else if (bossTimer[n] >= 70) {
                                            if (bossTimer[n] < 160) {
                                                if (bossTimer[n] % 7 == 0) {
                                                    fireEnemyBullet(2, bossX[n] - 14, bossY[n] + 28, -36, 48);
                                                    fireEnemyBullet(2, bossX[n] - 14, bossY[n] + 28, -18, 54);
                                                    fireEnemyBullet(2, bossX[n] - 14, bossY[n] + 28, 0, 60);
                                                    fireEnemyBullet(2, bossX[n] - 14, bossY[n] + 28, 18, 54);
                                                    fireEnemyBullet(2, bossX[n] - 14, bossY[n] + 28, 36, 48);
                                                    fireEnemyBullet(2, bossX[n] - 14, bossY[n] - 8, -42, 42);
                                                    fireEnemyBullet(2, bossX[n] - 14, bossY[n] - 8, 42, 42);
                                                }
                                            } else if (bossTimer[n] % 20 == 19) {
                                                fireEnemyBullet(2, bossX[n], bossY[n], 0, 0);
                                                for (int k = 0; k < 32; k += 2) {
                                                    fireEnemyBullet(0, bossX[n], bossY[n], sinTable[k] * 4,
                                                            cosTable[k] * 4);
                                                    fireEnemyBullet(1, bossX[n], bossY[n], sinTable[k] * 4,
                                                            cosTable[k] * 4);
                                                }
                                            }
                                        }
                                        if (bossTimer[n] > 400) {
                                            // Resetting to -70 lengthens the next opening: every
                                            // value under 40 takes the first branch, and Java's %
                                            // gives 0 for negative multiples of 7, so the fan
                                            // fires from -70 through 39, 110 ticks.
                                            bossTimer[n] = -70;
                                        }
                                        // Entry descends 4 pixels a tick until y reaches half the
                                        // boss height; from -72 to 64 for a 128-high boss takes 34
                                        // ticks. It then sweeps 2 a tick between width / 8 and
                                        // screenWidth - width / 8. Each case uses continue, so for
                                        // slot 0 the code after this switch does not run.
                                        switch (bossMoveState[n]) {
                                            case 0:
                                                bossY[n] += 4;
                                                if (bossY[n] >= bossHeight[n] / 2) {
                                                    bossMoveState[n] = 1;
                                                }
                                                continue;
                                            case 1:
                                                if (bossMayMove == 0) {
                                                    continue;
                                                }
                                                bossX[n] -= 2;
                                                if (bossX[n] <= bossWidth[n] / 8) {
                                                    bossMoveState[n] = 2;
                                                }
                                                continue;
                                            case 2:
                                                if (bossMayMove == 0) {
                                                    continue;
                                                }
                                                bossX[n] += 2;
                                                if (bossX[n] >= screenWidth - bossWidth[n] / 8) {
                                                    bossMoveState[n] = 1;
                                                }
                                                continue;
                                            default:
                                                continue;
                                        }
                                    }
                                    // Reached only by a type-1 boss in a slot other than 0.
                                    if (bossDown) {
                                        bossDownTicks++;
                                    }
                                    // Slot 1's script waits until the boss in slot 0 has been down
                                    // for more than 7 counted ticks. For its first 100 ticks it
                                    // sprays two random bullets every other tick while its HP is
                                    // held at bossMaxHp and it holds still; it then fires three
                                    // type-1 bursts at 113, 116 and 119, four faster type-2 bursts
                                    // from 140 to 149, and restarts at 200.
                                    if (n == 1 && bossDown && bossDownTicks > 7) {
                                        if (!bossAlive[n]) {
                                            invulnTimer = 10;
                                            bossDeathTicks[n]++;
                                            if (bossDeathTicks[n] / 4 >= 5) {
                                                bossType[n] = 0;
                                                stageCompleted = true;
                                            }
                                            break;
                                        }
                                        bossTimer[n]++;
                                        if (bossTimer[n] < 100) {
                                            // angle is a table index from 16 to 31 and offset a
                                            // horizontal shift from -8 to 8.
                                            int angle = Math.abs(random.nextInt() % 16) + 16;
                                            int offset = Math.abs(random.nextInt() % 17) - 8;
                                            if (bossTimer[n] % 2 == 0) {
                                                fireEnemyBullet(2, offset + bossX[n], bossY[n] - 10,
                                                        sinTable[angle] * 2, cosTable[angle] * 6);
                                            }
                                            int angle2 = Math.abs(random.nextInt() % 16) + 16;
                                            int offset2 = Math.abs(random.nextInt() % 17) - 8;
                                            if (bossTimer[n] % 2 == 0) {
                                                fireEnemyBullet(2, offset2 + bossX[n], bossY[n] - 10,
                                                        sinTable[angle2] * 2, cosTable[angle2] * 6);
                                            }
                                            bossHp[n] = bossMaxHp;
                                            bossMayMove = 0;
                                        } else if (bossTimer[n] == 113) {
                                            for (int k = 0; k < 16; k++) {
                                                fireEnemyBullet(1, bossX[n], bossY[n] + 20,
                                                        sinTable[k * 2 + 16] * 4, cosTable[k * 2 + 16] * 4);
                                            }
                                        } else if (bossTimer[n] == 116) {
                                            for (int k = 0; k < 16; k++) {
                                                fireEnemyBullet(1, bossX[n], bossY[n] + 20,
                                                        sinTable[k * 2 + 16] * 4, cosTable[k * 2 + 16] * 4);
                                            }
                                        } else if (bossTimer[n] == 119) {
                                            for (int k = 0; k < 16; k++) {
                                                fireEnemyBullet(1, bossX[n], bossY[n] + 20,
                                                        sinTable[k * 2 + 16] * 4, cosTable[k * 2 + 16] * 4);
                                            }
                                        } else if (bossTimer[n] == 140) {
                                            for (int k = 0; k < 16; k++) {
                                                fireEnemyBullet(2, bossX[n], bossY[n] + 20,
                                                        sinTable[k * 2 + 16] * 6, cosTable[k * 2 + 16] * 6);
                                            }
                                        } else if (bossTimer[n] == 143) {
                                            for (int k = 0; k < 16; k++) {
                                                fireEnemyBullet(2, bossX[n], bossY[n] + 20,
                                                        sinTable[k * 2 + 16] * 6, cosTable[k * 2 + 16] * 6);
                                            }
                                        } else if (bossTimer[n] == 146) {
                                            for (int k = 0; k < 16; k++) {
                                                fireEnemyBullet(2, bossX[n], bossY[n] + 20,
                                                        sinTable[k * 2 + 16] * 6, cosTable[k * 2 + 16] * 6);
                                            }
                                        } else if (bossTimer[n] == 149) {
                                            for (int k = 0; k < 16; k++) {
                                                fireEnemyBullet(2, bossX[n], bossY[n] + 20,
                                                        sinTable[k * 2 + 16] * 6, cosTable[k * 2 + 16] * 6);
                                            }
                                        } else if (bossTimer[n] == 200) {
                                            bossTimer[n] = 0;
                                        }
                                        // Slot 1 descends 1 pixel a tick to half its height, then
                                        // sweeps between a quarter of its width from each edge.
                                        switch (bossMoveState[n]) {
                                            case 0:
                                                bossY[n]++;
                                                if (bossY[n] >= bossHeight[n] / 2) {
                                                    bossMoveState[n] = 1;
                                                }
                                                break;
                                            case 1:
                                                bossX[n] -= 2;
                                                if (bossX[n] <= bossWidth[n] / 4) {
                                                    bossMoveState[n] = 2;
                                                }
                                                break;
                                            case 2:
                                                bossX[n] += 2;
                                                if (bossX[n] >= screenWidth - bossWidth[n] / 4) {
                                                    bossMoveState[n] = 1;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                case 2:
                                    // Type 2 (level 2): its death counts 20 ticks before
                                    // stageCompleted is set.
                                    if (n == 0) {
                                        if (!bossAlive[n]) {
                                            invulnTimer = 10;
                                            bossDeathTicks[n]++;
                                            if (bossDeathTicks[n] / 4 >= 5) {
                                                bossType[n] = 0;
                                                stageCompleted = true;
                                            }
                                            break;
                                        }
                                        // Timeline: 30 and 35 fire 14-bullet fans from guns at x -
                                        // 24 and x + 24; 50 fires a full 40-bullet ring at speed
                                        // 6, and 56 and 64 slower ones. 80 to 88, 100 to 108 and
                                        // 120 to 132 are quiet; 150 to 161, 175 to 179 and 201 to
                                        // 209 fire sweeping bursts; 240 restarts at 0. A full ring
                                        // takes 40 of the 50 bullet slots, so other bullets fired
                                        // while it is out may find no slot.
                                        bossTimer[n]++;
                                        if (bossTimer[n] != 20) {
                                            if (bossTimer[n] == 30) {
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, -36, 48);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, -18, 54);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, 0, 60);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, 18, 54);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, 36, 48);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, -42, 42);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, 42, 42);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, -36, 48);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, -18, 54);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, 0, 60);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, 18, 54);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, 36, 48);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, -42, 42);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, 42, 42);
                                            } else if (bossTimer[n] == 35) {
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, -36, 48);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, -18, 54);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, 0, 60);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, 18, 54);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, 36, 48);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, -42, 42);
                                                fireEnemyBullet(2, bossX[n] - 24, bossY[n] - 8, 42, 42);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, -36, 48);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, -18, 54);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, 0, 60);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, 18, 54);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, 36, 48);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, -42, 42);
                                                fireEnemyBullet(2, bossX[n] + 24, bossY[n] - 8, 42, 42);
                                            } else if (bossTimer[n] < 39 || bossTimer[n] >= 49) {
                                                if (bossTimer[n] >= 50 && bossTimer[n] < 70) {
                                                    if (bossTimer[n] == 50) {
                                                        for (int k = 0; k < 40; k++) {
                                                            fireEnemyBullet(0, bossX[n], bossY[n] + 10, sinTable[k] * 6,
                                                                    cosTable[k] * 6);
                                                        }
                                                    }
                                                    if (bossTimer[n] == 56) {
                                                        for (int k = 0; k < 40; k++) {
                                                            fireEnemyBullet(0, bossX[n] + 3, bossY[n], sinTable[k] * 4,
                                                                    cosTable[k] * 4);
                                                        }
                                                    }
                                                    if (bossTimer[n] == 64) {
                                                        for (int k = 0; k < 40; k++) {
                                                            fireEnemyBullet(0, bossX[n] + 3, bossY[n], sinTable[k] * 4,
                                                                    cosTable[k] * 4);
                                                        }
                                                    }
                                                } else if (bossTimer[n] >= 80 && bossTimer[n] < 89
                                                        || bossTimer[n] >= 100 && bossTimer[n] < 109) {
                                                    // Nothing is fired from 80 to 88 and from 100 to 108.
                                                } else if (bossTimer[n] < 120 || bossTimer[n] >= 133) {
                                                    if (bossTimer[n] >= 150 && bossTimer[n] < 162) {
                                                        // The k loop repeats the same four bullets three
                                                        // times, so each tick from 150 to 161 places twelve
                                                        // bullets as three stacked copies; step turns the
                                                        // tick into table indices 16 to 38.
                                                        for (int k = 1; k <= 3; k++) {
                                                            int step = bossTimer[n] - 150;
                                                            fireEnemyBullet(2, bossX[n], bossY[n],
                                                                    -sinTable[step * 2 + 16] * 6,
                                                                    -cosTable[step * 2 + 16] * 6);
                                                            fireEnemyBullet(2, bossX[n], bossY[n],
                                                                    -sinTable[step * 2 + 16] * 6,
                                                                    cosTable[step * 2 + 16] * 6);
                                                            fireEnemyBullet(2, bossX[n], bossY[n],
                                                                    sinTable[step * 2 + 16] * 6 + 14,
                                                                    -cosTable[step * 2 + 16] * 6 + 10);
                                                            fireEnemyBullet(2, bossX[n], bossY[n],
                                                                    -sinTable[step * 2 + 16] * 6 + 14,
                                                                    cosTable[step * 2 + 16] * 6 + 10);
                                                        }
                                                    } else if (bossTimer[n] >= 175 && bossTimer[n] < 180) {
                                                        // Two copies of four bullets per tick from 175 to
                                                        // 179.
                                                        for (int k = 1; k <= 2; k++) {
                                                            int step = bossTimer[n] - 175;
                                                            fireEnemyBullet(2, bossX[n], bossY[n],
                                                                    -sinTable[step * 2 + 16] * 4,
                                                                    cosTable[step * 2 + 16] * 4);
                                                            fireEnemyBullet(2, bossX[n], bossY[n],
                                                                    -sinTable[step * 2 + 16] * 4,
                                                                    cosTable[step * 2 + 16] * 4);
                                                            fireEnemyBullet(2, bossX[n], bossY[n],
                                                                    sinTable[step * 2 + 16] * 4 + 14,
                                                                    cosTable[step * 2 + 16] * 4 + 10);
                                                            fireEnemyBullet(2, bossX[n], bossY[n],
                                                                    -sinTable[step * 2 + 16] * 4 + 14,
                                                                    cosTable[step * 2 + 16] * 4 + 10);
                                                        }
                                                    } else if (bossTimer[n] < 180 || bossTimer[n] >= 185) {
                                                        if (bossTimer[n] >= 200 && bossTimer[n] < 215) {
                                                            if (bossTimer[n] >= 201 && bossTimer[n] < 210) {
                                                                for (int k = 1; k <= 2; k++) {
                                                                    int step = bossTimer[n] - 201;
                                                                    fireEnemyBullet(2, bossX[n], bossY[n],
                                                                            -sinTable[step * 2 + 16] * 6,
                                                                            cosTable[step * 2 + 16] * 6);
                                                                    fireEnemyBullet(2, bossX[n], bossY[n],
                                                                            -sinTable[step * 2 + 16] * 6,
                                                                            cosTable[step * 2 + 16] * 6);
                                                                    fireEnemyBullet(2, bossX[n], bossY[n],
                                                                            sinTable[step * 2 + 16] * 6 + 14,
                                                                            cosTable[step * 2 + 16] * 6 + 10);
                                                                    fireEnemyBullet(2, bossX[n], bossY[n],
                                                                            -sinTable[step * 2 + 16] * 6 + 14,
                                                                            cosTable[step * 2 + 16] * 6 + 10);
                                                                }
                                                            }
                                                        } else if (bossTimer[n] == 240) {
                                                            bossTimer[n] = 0;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // At half health or less the opening from 0 to 69 is
                                        // skipped by jumping the clock to 70.
                                        if (bossTimer[n] < 70 && bossHp[0] <= bossMaxHp / 2) {
                                            bossTimer[n] = 70;
                                        }
                                        // Descends 4 a tick until y 42, then sweeps between x 24
                                        // and screenWidth - 24.
                                        switch (bossMoveState[n]) {
                                            case 0:
                                                bossY[n] += 4;
                                                if (bossY[n] >= 42) {
                                                    bossMoveState[n] = 1;
                                                }
                                                break;
                                            case 1:
                                                if (bossMayMove == 0) {
                                                    break;
                                                }
                                                bossX[n] -= 2;
                                                if (bossX[n] <= 24) {
                                                    bossMoveState[n] = 2;
                                                }
                                                break;
                                            case 2:
                                                if (bossMayMove == 0) {
                                                    break;
                                                }
                                                bossX[n] += 2;
                                                if (bossX[n] >= screenWidth - 24) {
                                                    bossMoveState[n] = 1;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                case 3:
                                    // Type 3 (level 3): sets bossDown on death and completes the
                                    // stage after 20 ticks.
                                    if (n == 0) {
                                        if (!bossAlive[n]) {
                                            bossDown = true;
                                            invulnTimer = 10;
                                            bossDeathTicks[n]++;
                                            if (bossDeathTicks[n] / 4 >= 5) {
                                                bossType[n] = 0;
                                                stageCompleted = true;
                                            }
                                            break;
                                        }
                                        // Below 110 the left gun fires a type-2 fan every 7 ticks
                                        // and the right gun a type-0 fan every 9, both together at
                                        // 63. From 120 to 229 the boss holds still: 120 to 130 a
                                        // shot straight down at 12 pixels a tick, 175 to 184 two
                                        // aimed shots per tick with 40 tenths added to their
                                        // downward speed, and 200 to 214 one shot a tick launched
                                        // straight up.
                                        bossTimer[n]++;
                                        if (bossTimer[n] < 110) {
                                            if (bossTimer[n] % 7 == 0) {
                                                fireEnemyBullet(2, bossX[n] - 14, bossY[n] + 28, -36, 48);
                                                fireEnemyBullet(2, bossX[n] - 14, bossY[n] + 28, -18, 54);
                                                fireEnemyBullet(2, bossX[n] - 14, bossY[n] + 28, 0, 60);
                                                fireEnemyBullet(2, bossX[n] - 14, bossY[n] + 28, 18, 54);
                                                fireEnemyBullet(2, bossX[n] - 14, bossY[n] + 28, 36, 48);
                                                fireEnemyBullet(2, bossX[n] - 14, bossY[n] - 8, -42, 42);
                                                fireEnemyBullet(2, bossX[n] - 14, bossY[n] - 8, 42, 42);
                                            }
                                            if (bossTimer[n] % 9 == 0) {
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] + 28, -36, 48);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] + 28, -18, 54);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] + 28, 0, 60);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] + 28, 18, 54);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] + 28, 36, 48);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] - 8, -42, 42);
                                                fireEnemyBullet(0, bossX[n] + 14, bossY[n] - 8, 42, 42);
                                            }
                                        } else if (bossTimer[n] >= 120 && bossTimer[n] < 230) {
                                            if (bossTimer[n] >= 120 && bossTimer[n] < 131) {
                                                fireEnemyBullet(2, bossX[n], bossY[n], 0, 120);
                                            } else if (bossTimer[n] < 150 || bossTimer[n] >= 170) {
                                                if (bossTimer[n] >= 175 && bossTimer[n] < 180) {
                                                    aimVector = aimAt(bossX[n], bossY[n], playerX, playerY, 4);
                                                    fireEnemyBullet(0, bossX[n], bossY[n], aimVector[0],
                                                            aimVector[1] + 40);
                                                    aimVector = aimAt(bossX[n], bossY[n], playerX, playerY, 4);
                                                    fireEnemyBullet(0, bossX[n], bossY[n], aimVector[0],
                                                            aimVector[1] + 40);
                                                } else if (bossTimer[n] >= 180 && bossTimer[n] < 185) {
                                                    aimVector = aimAt(bossX[n], bossY[n], playerX, playerY, 4);
                                                    fireEnemyBullet(0, bossX[n], bossY[n], aimVector[0],
                                                            aimVector[1] + 40);
                                                    aimVector = aimAt(bossX[n], bossY[n], playerX, playerY, 4);
                                                    fireEnemyBullet(0, bossX[n], bossY[n], aimVector[0],
                                                            aimVector[1] + 40);
                                                } else if (bossTimer[n] >= 200 && bossTimer[n] < 215) {
                                                    fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[16] * 6,
                                                            cosTable[16] * 6);
                                                }
                                            }
                                            bossMayMove = 0;
                                        } else if (bossTimer[n] == 220) {
                                            fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[16] * 6, cosTable[16] * 6);
                                        } else if (bossTimer[n] == 225) {
                                            fireEnemyBullet(2, bossX[n], bossY[n], sinTable[16] * 6, -cosTable[16] * 6);
                                        } else if (bossTimer[n] == 230) {
                                            fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[16] * 6,
                                                    -cosTable[16] * 6);
                                        } else if (bossTimer[n] == 235) {
                                            fireEnemyBullet(2, bossX[n], bossY[n], sinTable[16] * 6, cosTable[16] * 6);
                                        } else if (bossTimer[n] == 240) {
                                            fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[16] * 6, cosTable[16] * 6);
                                        }
                                        // Independent of the branches above: at every count that
                                        // is 17 mod 20, a still bullet plus a 16-direction ring.
                                        if (bossTimer[n] % 20 == 17) {
                                            fireEnemyBullet(2, bossX[n], bossY[n], 0, 0);
                                            for (int k = 0; k < 32; k += 2) {
                                                fireEnemyBullet(0, bossX[n], bossY[n], sinTable[k] * 4,
                                                        cosTable[k] * 4);
                                            }
                                        }
                                        if (bossTimer[n] == 240) {
                                            bossTimer[n] = 0;
                                        }
                                        // Moves like type 1 but turns at half the boss width from
                                        // each edge, and sets bossMoving whenever it moves.
                                        switch (bossMoveState[n]) {
                                            case 0:
                                                bossY[n] += 4;
                                                bossMoving = true;
                                                if (bossY[n] >= bossHeight[n] / 2) {
                                                    bossMoveState[n] = 1;
                                                }
                                                break;
                                            case 1:
                                                if (bossMayMove == 0) {
                                                    break;
                                                }
                                                bossX[n] -= 2;
                                                bossMoving = true;
                                                if (bossX[n] <= bossWidth[n] / 2) {
                                                    bossMoveState[n] = 2;
                                                }
                                                break;
                                            case 2:
                                                if (bossMayMove == 0) {
                                                    break;
                                                }
                                                bossX[n] += 2;
                                                bossMoving = true;
                                                if (bossX[n] >= screenWidth - bossWidth[n] / 2) {
                                                    bossMoveState[n] = 1;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                case 4:
                                    // Type 4 (level 4): its death waits for 20 ticks and for no
                                    // respawn countdown in progress, then also sets gameCleared,
                                    // which leads to the ending screen instead of stage clear.
                                    if (n == 0) {
                                        if (!bossAlive[n]) {
                                            invulnTimer = 10;
                                            bossDown = true;
                                            bossDeathTicks[n]++;
                                            if (bossDeathTicks[n] / 4 >= 5 && respawnTimer <= 0) {
                                                bossType[n] = 0;
                                                stageCompleted = true;
                                                gameCleared = true;
                                            }
                                            break;
                                        }
                                        bossTimer[n]++;
                                        System.out.println(bossTimer[n]);
                                        // dir persists in spreadDir and steps through 0 to 19,
                                        // then wraps. From 10 to 60, every even tick fires four
                                        // mirrored directions, each twice, so the spray turns one
                                        // table step per volley.
                                        int dir = spreadDir;
                                        if (bossTimer[n] >= 10 && bossTimer[n] <= 60 && bossTimer[n] % 2 == 0) {
                                            aimVector = aimAt(bossX[n], bossY[n], playerX, playerY, 4);
                                            if (dir < 20) {
                                                dir++;
                                            }
                                            if (dir == 20) {
                                                dir = 0;
                                            }
                                            spreadDir = dir;
                                            fireEnemyBullet(2, bossX[n], bossY[n], sinTable[dir] * 6, cosTable[dir] * 6);
                                            fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[dir] * 6,
                                                    cosTable[dir] * 6);
                                            fireEnemyBullet(2, bossX[n], bossY[n], sinTable[dir] * 6,
                                                    -cosTable[dir] * 6);
                                            fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[dir] * 6,
                                                    -cosTable[dir] * 6);
                                            fireEnemyBullet(2, bossX[n], bossY[n], sinTable[dir] * 6, cosTable[dir] * 6);
                                            fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[dir] * 6,
                                                    cosTable[dir] * 6);
                                            fireEnemyBullet(2, bossX[n], bossY[n], sinTable[dir] * 6,
                                                    -cosTable[dir] * 6);
                                            fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[dir] * 6,
                                                    -cosTable[dir] * 6);
                                        } else if (bossTimer[n] >= 70 && bossTimer[n] < 90) {
                                            // 70 to 89: every other tick a four-bullet cross whose
                                            // arms are 8 table steps (a quarter turn) apart,
                                            // rotated by a random 0 to 7.
                                            bossBarrageStarted = true;
                                            if (bossTimer[n] % 2 == 0) {
                                                int rnd = Math.abs(random.nextInt() % 8);
                                                fireEnemyBullet(2, bossX[n], bossY[n] + 10, sinTable[rnd] * 6,
                                                        cosTable[rnd] * 6);
                                                fireEnemyBullet(2, bossX[n], bossY[n] + 10, sinTable[rnd + 8] * 6,
                                                        cosTable[rnd + 8] * 6);
                                                fireEnemyBullet(2, bossX[n], bossY[n] + 10, sinTable[rnd + 16] * 6,
                                                        cosTable[rnd + 16] * 6);
                                                fireEnemyBullet(2, bossX[n], bossY[n] + 10, sinTable[rnd + 24] * 6,
                                                        cosTable[rnd + 24] * 6);
                                            }
                                        } else if (bossTimer[n] >= 110 && bossTimer[n] < 210) {
                                            // Inside the 110 to 209 range only the even ticks 110
                                            // to 114 pass the inner test; this spray steps from
                                            // spreadDir without storing the new direction.
                                            if (bossTimer[n] >= 95 && bossTimer[n] <= 115 && bossTimer[n] % 2 == 0) {
                                                aimVector = aimAt(bossX[n], bossY[n], playerX, playerY, 4);
                                                if (dir < 20) {
                                                    dir++;
                                                }
                                                if (dir == 20) {
                                                    dir = 0;
                                                }
                                                fireEnemyBullet(2, bossX[n], bossY[n], sinTable[dir] * 6,
                                                        cosTable[dir] * 6);
                                                fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[dir] * 6,
                                                        cosTable[dir] * 6);
                                                fireEnemyBullet(2, bossX[n], bossY[n], sinTable[dir] * 6,
                                                        -cosTable[dir] * 6);
                                                fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[dir] * 6,
                                                        -cosTable[dir] * 6);
                                                fireEnemyBullet(2, bossX[n], bossY[n], sinTable[dir] * 6,
                                                        cosTable[dir] * 6);
                                                fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[dir] * 6,
                                                        cosTable[dir] * 6);
                                                fireEnemyBullet(2, bossX[n], bossY[n], sinTable[dir] * 6,
                                                        -cosTable[dir] * 6);
                                                fireEnemyBullet(2, bossX[n], bossY[n], -sinTable[dir] * 6,
                                                        -cosTable[dir] * 6);
                                            }
                                        } else if (bossTimer[n] >= 250 && bossTimer[n] < 300) {
                                            // The first even tick here, 250 itself, fires two
                                            // five-bullet fans from guns at x - 24 and x + 24 and
                                            // restarts the clock at 0, making the cycle 250 ticks.
                                            if (bossTimer[n] % 2 == 0) {
                                                fireEnemyBullet(0, bossX[n] - 24, bossY[n] - 8, -36, 48);
                                                fireEnemyBullet(0, bossX[n] - 24, bossY[n] - 8, -18, 54);
                                                fireEnemyBullet(0, bossX[n] - 24, bossY[n] - 8, 0, 60);
                                                fireEnemyBullet(0, bossX[n] - 24, bossY[n] - 8, 18, 54);
                                                fireEnemyBullet(0, bossX[n] - 24, bossY[n] - 8, 36, 48);
                                                fireEnemyBullet(0, bossX[n] + 24, bossY[n] - 8, -36, 48);
                                                fireEnemyBullet(0, bossX[n] + 24, bossY[n] - 8, -18, 54);
                                                fireEnemyBullet(0, bossX[n] + 24, bossY[n] - 8, 0, 60);
                                                fireEnemyBullet(0, bossX[n] + 24, bossY[n] - 8, 18, 54);
                                                fireEnemyBullet(0, bossX[n] + 24, bossY[n] - 8, 36, 48);
                                                bossTimer[n] = 0;
                                            }
                                        } else if ((bossTimer[n] < 270 || bossTimer[n] >= 279)
                                                && (bossTimer[n] < 280 || bossTimer[n] >= 285) && bossTimer[n] != 290
                                                && bossTimer[n] != 292 && bossTimer[n] != 295 && bossTimer[n] != 300
                                                && bossTimer[n] != 310 && bossTimer[n] != 320
                                                && (bossTimer[n] < 325 || bossTimer[n] >= 375) && bossTimer[n] != 380
                                                && (bossTimer[n] < 390 || bossTimer[n] >= 420)) {
                                            // This last branch fires nothing and only resets the
                                            // clock at 420.
                                            if (bossTimer[n] == 420) {
                                                bossTimer[n] = 0;
                                            }
                                        }
                                        // Path after entry: left to half width (1), down to
                                        // screenHeight - 40 (3), up to 40 (4), right to the far
                                        // edge (2), down (5), up (6), then left again (1); 2
                                        // pixels a tick sideways, 6 down and 4 up.
                                        switch (bossMoveState[n]) {
                                            case 0:
                                                bossY[n] += 4;
                                                if (bossY[n] >= bossHeight[n] >> 1) {
                                                    bossMoveState[n] = 1;
                                                }
                                                break;
                                            case 1:
                                                if (bossMayMove == 0) {
                                                    break;
                                                }
                                                bossX[n] -= 2;
                                                if (bossX[n] <= bossWidth[n] >> 1) {
                                                    bossMoveState[n] = 3;
                                                }
                                                break;
                                            case 2:
                                                if (bossMayMove == 0) {
                                                    break;
                                                }
                                                bossX[n] += 2;
                                                if (bossX[n] >= screenWidth - (bossWidth[n] >> 1)) {
                                                    bossMoveState[n] = 5;
                                                }
                                                break;
                                            case 3:
                                                if (bossMayMove == 0) {
                                                    break;
                                                }
                                                bossY[n] += 6;
                                                if (bossY[n] > screenHeight - 40) {
                                                    bossMoveState[n] = 4;
                                                }
                                                break;
                                            case 4:
                                                if (bossMayMove == 0) {
                                                    break;
                                                }
                                                bossY[n] -= 4;
                                                if (bossY[n] < 40) {
                                                    bossMoveState[n] = 2;
                                                }
                                                break;
                                            case 5:
                                                if (bossMayMove == 0) {
                                                    break;
                                                }
                                                bossY[n] += 6;
                                                if (bossY[n] > screenHeight - 40) {
                                                    bossMoveState[n] = 6;
                                                }
                                                break;
                                            case 6:
                                                if (bossMayMove == 0) {
                                                    break;
                                                }
                                                bossY[n] -= 4;
                                                if (bossY[n] < 40) {
                                                    bossMoveState[n] = 1;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                case 5:
                                    // Type 5 runs in any slot. Its death also marks slots 1 to 4
                                    // dead and, once 20 ticks pass with no respawn countdown,
                                    // completes the stage.
                                    if (!bossAlive[n]) {
                                        invulnTimer = 10;
                                        bossAlive[1] = false;
                                        bossAlive[2] = false;
                                        bossAlive[3] = false;
                                        bossAlive[4] = false;
                                        bossDeathTicks[n]++;
                                        if (bossDeathTicks[n] / 4 >= 5 && respawnTimer <= 0) {
                                            bossType[n] = 0;
                                            stageCompleted = true;
                                        }
                                        break;
                                    }
                                    // Phase one loops from 150 to 449. Below 100 type-6 bullets
                                    // rain from above the top edge while HP is held at bossMaxHp;
                                    // from 100 to 129 the boss drops 2 a tick firing type 5. Then
                                    // come random sprays (150-199), downward type-4 beams
                                    // (205-214, 300-309, 375-384, 440-449), side shots (220-269),
                                    // alternating rings (320-369) and a sweep (390-437); 450
                                    // returns to 150. Difficulty other than 1 doubles several of
                                    // these.
                                    bossTimer[n]++;
                                    if (bossTimer[n] < 100) {
                                        int angle = Math.abs(random.nextInt() % 16) + 16;
                                        int offset = Math.abs(random.nextInt() % 17) - 8;
                                        fireEnemyBullet(6, screenWidth / 2 + offset, -10, sinTable[angle] * 8,
                                                cosTable[angle] * 8);
                                        if (difficulty != 1) {
                                            int angle2 = Math.abs(random.nextInt() % 16) + 16;
                                            int offset2 = Math.abs(random.nextInt() % 17) - 8;
                                            fireEnemyBullet(6, screenWidth / 2 + offset2, -10, sinTable[angle2] * 8,
                                                    cosTable[angle2] * 8);
                                        }
                                        bossHp[n] = bossMaxHp;
                                        bossMayMove = 0;
                                    } else if (bossTimer[n] >= 100 && bossTimer[n] < 130) {
                                        bossY[n] += 2;
                                        int angle = Math.abs(random.nextInt() % 16) + 16;
                                        int offset = Math.abs(random.nextInt() % 17) - 8;
                                        fireEnemyBullet(5, bossX[n] + offset, bossY[n], sinTable[angle] * 8,
                                                cosTable[angle] * 8);
                                        if (difficulty != 1) {
                                            int angle2 = Math.abs(random.nextInt() % 16) + 16;
                                            int offset2 = Math.abs(random.nextInt() % 17) - 8;
                                            fireEnemyBullet(5, bossX[n] + offset2, bossY[n], sinTable[angle2] * 8,
                                                    cosTable[angle2] * 8);
                                        }
                                        bossMayMove = 0;
                                    } else if (bossTimer[n] >= 150 && bossTimer[n] < 200) {
                                        int angle = Math.abs(random.nextInt() % 16) + 16;
                                        fireEnemyBullet(0, bossX[n], bossY[n], sinTable[angle] * 4,
                                                cosTable[angle] * 4);
                                        int angle2 = Math.abs(random.nextInt() % 16) + 16;
                                        fireEnemyBullet(0, bossX[n], bossY[n], sinTable[angle2] * 4,
                                                cosTable[angle2] * 4);
                                        int angle3 = Math.abs(random.nextInt() % 16) + 16;
                                        if (difficulty == 1) {
                                            fireEnemyBullet(0, bossX[n], bossY[n], sinTable[angle3] * 4,
                                                    cosTable[angle3] * 4);
                                        } else {
                                            fireEnemyBullet(1, bossX[n], bossY[n], sinTable[angle3] * 4,
                                                    cosTable[angle3] * 4);
                                        }
                                    } else if (bossTimer[n] >= 205 && bossTimer[n] < 215) {
                                        fireEnemyBullet(4, bossX[n], bossY[n], 0, 120);
                                        bossMayMove = 0;
                                    } else if (bossTimer[n] >= 220 && bossTimer[n] < 270) {
                                        if (bossTimer[n] % 6 == 0) {
                                            fireEnemyBullet(7, bossX[n], bossY[n], 48, 16);
                                        } else if (bossTimer[n] % 6 == 3) {
                                            fireEnemyBullet(7, bossX[n], bossY[n], -48, 16);
                                        }
                                    } else if (bossTimer[n] >= 300 && bossTimer[n] < 310) {
                                        fireEnemyBullet(4, bossX[n], bossY[n], 0, 120);
                                        bossMayMove = 0;
                                    } else if (bossTimer[n] >= 320 && bossTimer[n] < 370) {
                                        if (bossTimer[n] % 10 == 0) {
                                            for (int k = 0; k < 32; k += 2) {
                                                fireEnemyBullet(1, bossX[n], bossY[n] + 10, sinTable[k] * 6,
                                                        cosTable[k] * 6);
                                            }
                                        } else if (bossTimer[n] % 10 == 5) {
                                            for (int k = 1; k < 32; k += 2) {
                                                fireEnemyBullet(1, bossX[n], bossY[n] + 10, sinTable[k] * 6,
                                                        cosTable[k] * 6);
                                            }
                                        }
                                    } else if (bossTimer[n] >= 375 && bossTimer[n] < 385) {
                                        fireEnemyBullet(4, bossX[n], bossY[n], 0, 120);
                                        bossMayMove = 0;
                                    } else if (bossTimer[n] >= 390 && bossTimer[n] < 438) {
                                        // step walks table indices 16 to 31, and the horizontal
                                        // side flips with the count modulo 32.
                                        int step = (bossTimer[n] - 390) % 16;
                                        if (bossTimer[n] % 32 <= 16) {
                                            fireEnemyBullet(9, bossX[n], bossY[n],
                                                    -sinTable[step + 16] * 6, cosTable[step + 16] * 6);
                                        } else {
                                            fireEnemyBullet(9, bossX[n], bossY[n],
                                                    sinTable[step + 16] * 6, cosTable[step + 16] * 6);
                                        }
                                        bossMayMove = 0;
                                    } else if (bossTimer[n] >= 440 && bossTimer[n] < 450) {
                                        fireEnemyBullet(4, bossX[n], bossY[n], 0, 120);
                                        bossMayMove = 0;
                                    } else if (bossTimer[n] == 450) {
                                        bossTimer[n] = 150;
                                    } else if (bossTimer[n] >= 1020 && bossTimer[n] < 1120) {
                                        if (difficulty == 1) {
                                            if (bossTimer[n] % 10 == 0) {
                                                aimActive = true;
                                                aimX = playerX;
                                                aimY = playerY;
                                                bossWarnFlag[n] = 1;
                                            }
                                            if (bossTimer[n] % 10 == 5) {
                                                fireEnemyBullet(8, aimX, aimY, 0, 0);
                                                aimActive = false;
                                                bossWarnFlag[n] = 0;
                                            }
                                        } else {
                                            if (bossTimer[n] % 5 == 0) {
                                                aimActive = true;
                                                aimX = playerX;
                                                aimY = playerY;
                                                bossWarnFlag[n] = 1;
                                            }
                                            if (bossTimer[n] % 5 == 4) {
                                                fireEnemyBullet(8, aimX, aimY, 0, 0);
                                                aimActive = false;
                                                bossWarnFlag[n] = 0;
                                            }
                                        }
                                        bossMayMove = 0;
                                    } else if (bossTimer[n] >= 1130 && bossTimer[n] < 1230) {
                                        // At difficulty 1 only 1130 fires the aimed shot;
                                        // otherwise it also fires every 20 ticks.
                                        if (bossTimer[n] == 1130 || difficulty != 1 && bossTimer[n] % 20 == 0) {
                                            aimVector = aimAt(bossX[n], bossY[n], playerX, playerY, 4);
                                            fireEnemyBullet(11, bossX[n], bossY[n], aimVector[0], aimVector[1]);
                                        }
                                        if (bossTimer[n] % 10 == 0) {
                                            for (int k = 0; k < 32; k += 2) {
                                                fireEnemyBullet(9, bossX[n], bossY[n] + 10, sinTable[k] * 4,
                                                        cosTable[k] * 4);
                                            }
                                        }
                                    } else if (bossTimer[n] >= 1240 && bossTimer[n] < 1340) {
                                        // Side shots for the first 6 ticks of every 20: at
                                        // difficulty 1 toward the far side only, otherwise both
                                        // ways.
                                        if (bossTimer[n] % 20 <= 5) {
                                            if (difficulty == 1) {
                                                if (bossX[n] < screenWidth / 2) {
                                                    fireEnemyBullet(7, bossX[n], bossY[n], 96, 32);
                                                } else {
                                                    fireEnemyBullet(7, bossX[n], bossY[n], -96, 32);
                                                }
                                            } else {
                                                fireEnemyBullet(7, bossX[n], bossY[n], 96, 32);
                                                fireEnemyBullet(7, bossX[n], bossY[n], -96, 32);
                                            }
                                            bossMayMove = 0;
                                        }
                                        if (bossTimer[n] % 5 == 0) {
                                            fireEnemyBullet(4, bossX[n] - 4, bossY[n], 0, 100);
                                            fireEnemyBullet(4, bossX[n] + 4, bossY[n], 0, 100);
                                        }
                                    } else if (bossTimer[n] == 1340) {
                                        bossTimer[n] = 1000;
                                    } else if (bossTimer[n] >= 2020 && bossTimer[n] < 2120) {
                                        if (bossTimer[n] % 20 == 0) {
                                            aimActive = true;
                                            aimX = playerX;
                                            aimY = playerY;
                                            bossWarnFlag[n] = 2;
                                            if (difficulty != 1) {
                                                for (int k = 0; k < 32; k += 2) {
                                                    fireEnemyBullet(9, bossX[n], bossY[n], sinTable[k] * 4,
                                                            cosTable[k] * 4);
                                                }
                                            }
                                        }
                                        if (bossTimer[n] % 20 == 19) {
                                            fireEnemyBullet(8, aimX, aimY, 0, 0);
                                            for (int k = 0; k < 32; k += 2) {
                                                if (difficulty == 1) {
                                                    fireEnemyBullet(9, aimX, aimY, sinTable[k] * 4, cosTable[k] * 4);
                                                } else {
                                                    fireEnemyBullet(9, aimX, aimY, sinTable[k] * 4, cosTable[k] * 4);
                                                }
                                            }
                                            aimActive = false;
                                            bossWarnFlag[n] = 0;
                                        }
                                        bossMayMove = 0;
                                    } else if (bossTimer[n] >= 2140 && bossTimer[n] < 2240) {
                                        if (bossTimer[n] % 20 == 0) {
                                            aimVector = aimAt(bossX[n], bossY[n], playerX, playerY, 6);
                                            fireEnemyBullet(10, bossX[n], bossY[n], aimVector[0], aimVector[1]);
                                        }
                                        if (bossTimer[n] % 20 == 10) {
                                            for (int k = 16; k < 32; k += 2) {
                                                fireEnemyBullet(0, bossX[n], bossY[n] + 10, sinTable[k] * 4,
                                                        cosTable[k] * 4);
                                            }
                                            if (difficulty != 1) {
                                                for (int k = 17; k < 32; k += 2) {
                                                    fireEnemyBullet(1, bossX[n], bossY[n] + 10, sinTable[k] * 3,
                                                            cosTable[k] * 3);
                                                }
                                            }
                                        }
                                    } else if (bossTimer[n] == 2240) {
                                        bossTimer[n] = 2000;
                                    } else if (bossTimer[n] >= 3020) {
                                        if (difficulty == 1) {
                                            if (bossTimer[n] >= 3020 && bossTimer[n] < 3220) {
                                                if (bossTimer[n] % 2 == 0) {
                                                    int rnd = Math.abs(random.nextInt() % 8);
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10, sinTable[rnd] * 6,
                                                            cosTable[rnd] * 6);
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10, sinTable[rnd + 8] * 6,
                                                            cosTable[rnd + 8] * 6);
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10,
                                                            sinTable[rnd + 16] * 6, cosTable[rnd + 16] * 6);
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10,
                                                            sinTable[rnd + 24] * 6, cosTable[rnd + 24] * 6);
                                                }
                                            } else if (bossTimer[n] >= 3220 && bossTimer[n] < 3420) {
                                                fireEnemyBullet(4, Math.abs(random.nextInt() % screenWidth), 0, 0, 60);
                                            } else if (bossTimer[n] == 3430) {
                                                fireEnemyBullet(10, bossX[n], bossY[n], 0, 60);
                                                fireEnemyBullet(10, bossX[n] - 12, bossY[n], 0, 60);
                                                fireEnemyBullet(10, bossX[n] + 12, bossY[n], 0, 60);
                                                fireEnemyBullet(10, bossX[n] - 12, bossY[n], -42, 42);
                                                fireEnemyBullet(10, bossX[n] + 12, bossY[n], 42, 42);
                                                bossMayMove = 0;
                                            } else if (bossTimer[n] >= 3440 && bossTimer[n] < 3540) {
                                                if (bossTimer[n] % 2 == 0) {
                                                    // step walks 0 to 7, one step every two ticks, so
                                                    // the cross turns one table step per volley.
                                                    int step = (bossTimer[n] - 3440) / 2 % 8;
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10, sinTable[step] * 6,
                                                            cosTable[step] * 6);
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10,
                                                            sinTable[step + 8] * 6, cosTable[step + 8] * 6);
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10,
                                                            sinTable[step + 16] * 6, cosTable[step + 16] * 6);
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10,
                                                            sinTable[step + 24] * 6, cosTable[step + 24] * 6);
                                                }
                                            } else if (bossTimer[n] >= 3540 && bossTimer[n] < 3640) {
                                                if (bossTimer[n] % 2 == 0) {
                                                    int step = (bossTimer[n] - 3540) / 2 % 8;
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10, -sinTable[step] * 6,
                                                            -cosTable[step] * 6);
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10,
                                                            -sinTable[step + 8] * 6, -cosTable[step + 8] * 6);
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10,
                                                            -sinTable[step + 16] * 6, -cosTable[step + 16] * 6);
                                                    fireEnemyBullet(9, bossX[n], bossY[n] + 10,
                                                            -sinTable[step + 24] * 6, -cosTable[step + 24] * 6);
                                                }
                                            } else if (bossTimer[n] == 3640) {
                                                bossTimer[n] = 3020;
                                            }
                                        } else if (bossTimer[n] >= 3020 && bossTimer[n] < 3220) {
                                            if (bossTimer[n] % 20 == 0) {
                                                for (int k = 0; k < 32; k += 2) {
                                                    fireEnemyBullet(9, bossX[n], bossY[n], sinTable[k] * 4,
                                                            cosTable[k] * 4);
                                                }
                                            }
                                            if (bossTimer[n] % 20 == 10) {
                                                for (int k = 1; k < 32; k++) {
                                                    fireEnemyBullet(9, bossX[n], bossY[n], sinTable[k] * 4,
                                                            cosTable[k] * 4);
                                                }
                                            }
                                            if (bossTimer[n] % 20 == 0) {
                                                aimVector = aimAt(bossX[n], bossY[n], playerX, playerY, 6);
                                                fireEnemyBullet(10, bossX[n], bossY[n], aimVector[0], aimVector[1]);
                                            }
                                        } else if (bossTimer[n] >= 3240 && bossTimer[n] < 3304) {
                                            int step = bossTimer[n] - 3240;
                                            fireEnemyBullet(9, bossX[n], bossY[n], sinTable[step % 32] * 6,
                                                    cosTable[step % 32] * 6);
                                            fireEnemyBullet(9, bossX[n], bossY[n], -sinTable[step % 32] * 6,
                                                    cosTable[step % 32] * 6);
                                            fireEnemyBullet(9, bossX[n], bossY[n], sinTable[step % 32] * 6,
                                                    -cosTable[step % 32] * 6);
                                            fireEnemyBullet(9, bossX[n], bossY[n], -sinTable[step % 32] * 6,
                                                    -cosTable[step % 32] * 6);
                                            fireEnemyBullet(9, bossX[n], bossY[n], sinTable[(step + 8) % 32] * 6,
                                                    cosTable[(step + 8) % 32] * 6);
                                            fireEnemyBullet(9, bossX[n], bossY[n], -sinTable[(step + 8) % 32] * 6,
                                                    cosTable[(step + 8) % 32] * 6);
                                            fireEnemyBullet(9, bossX[n], bossY[n], sinTable[(step + 8) % 32] * 6,
                                                    -cosTable[(step + 8) % 32] * 6);
                                            fireEnemyBullet(9, bossX[n], bossY[n], -sinTable[(step + 8) % 32] * 6,
                                                    -cosTable[(step + 8) % 32] * 6);
                                            if (bossTimer[n] == 3303) {
                                                bossTimer[n] = 3239;
                                            }
                                        } else if (bossTimer[n] == 3310) {
                                            bossTimer[n] = 3020;
                                        }
                                    }
                                    // Switch attack pattern as the boss loses health
                                    if (bossHp[n] < bossMaxHp / 4 * 3 && bossTimer[n] < 1000) {
                                        bossTimer[n] = 1000;
                                        bossWarnFlag[n] = 0;
                                        aimActive = false;
                                    }
                                    if (bossHp[n] < bossMaxHp / 4 * 2 && bossTimer[n] < 2000) {
                                        bossTimer[n] = 2000;
                                        bossWarnFlag[n] = 0;
                                        aimActive = false;
                                    }
                                    if (bossHp[n] < bossMaxHp / 4 * 1 && bossTimer[n] < 3000) {
                                        bossTimer[n] = 3000;
                                        bossWarnFlag[n] = 0;
                                        aimActive = false;
                                    }
                                    // Sideways sweep at 4 pixels a tick, 1 in the last phase,
                                    // turning at half the width from each edge; the boss holds
                                    // still on any tick a pattern cleared bossMayMove.
                                    switch (bossMoveState[n]) {
                                        case 0:
                                            if (bossMayMove == 0) {
                                                continue;
                                            }
                                            if (bossTimer[n] >= 3000) {
                                                bossX[n]--;
                                            } else {
                                                bossX[n] -= 4;
                                            }
                                            if (bossX[n] <= bossWidth[n] / 2) {
                                                bossMoveState[n] = 1;
                                            }
                                            continue;
                                        case 1:
                                            if (bossMayMove == 0) {
                                                continue;
                                            }
                                            if (bossTimer[n] >= 3000) {
                                                bossX[n]++;
                                            } else {
                                                bossX[n] += 4;
                                            }
                                            if (bossX[n] >= screenWidth - bossWidth[n] / 2) {
                                                bossMoveState[n] = 0;
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                default:
                                    break;
                            }
                        }
                    } else {
                        for (int i = 0; i < 30; i++) {
                            // A killed enemy keeps its slot for 5 more ticks so paint can show its
                            // explosion. The slot is then freed without counting toward
                            // enemiesEscaped.
                            if (enemyKind[i] != 0 && !enemyAlive[i]) {
                                enemyAge[i]++;
                                if (enemyAge[i] >= 5) {
                                    enemyKind[i] = 0;
                                }
                            } else {
                                // Live enemies and empty slots (kind 0, which does nothing) run
                                // their kind's path and firing.
                                switch (enemyKind[i]) {
                                    case 0:
                                        break;
                                    case 1:
                                        // Kind 1: for 39 steps it moves 2 down and 2 sideways
                                        // (right from even slots, left from odd), then heads back
                                        // horizontally and frees its slot at the side edge without
                                        // counting as escaped. It fires an aimed shot at 10 ticks
                                        // and then every 20, since the clock restarts at -10.
                                        if (enemySide[i] == 0) {
                                            enemySteps[i]++;
                                            if (enemySteps[i] < 40) {
                                                enemyY[i] += 2;
                                                enemyX[i] += 2;
                                            } else {
                                                enemyX[i] -= 2;
                                                if (enemyX[i] <= 0) {
                                                    enemyKind[i] = 0;
                                                }
                                            }
                                        } else {
                                            enemySteps[i]++;
                                            if (enemySteps[i] < 40) {
                                                enemyY[i] += 2;
                                                enemyX[i] -= 2;
                                            } else {
                                                enemyX[i] += 2;
                                                if (enemyX[i] >= screenWidth) {
                                                    enemyKind[i] = 0;
                                                }
                                            }
                                        }
                                        enemyShootTimer[i]++;
                                        if (enemyShootTimer[i] >= 10) {
                                            aimVector = aimAt(enemyX[i], enemyY[i], playerX, playerY, 4);
                                            fireEnemyBullet(0, enemyX[i], enemyY[i], aimVector[0], aimVector[1]);
                                            enemyShootTimer[i] = -10;
                                        }
                                        // Leaving through the bottom counts as escaped through
                                        // removeEnemy.
                                        if (enemyY[i] >= screenHeight) {
                                            removeEnemy(i);
                                        }
                                        break;
                                    case 2:
                                        // Kind 2 zigzags: frames 0 to 9 down-left, 10 to 19
                                        // down-right, and at 20 one still tick while the frame
                                        // resets. spawnEnemy starts left-half spawns at frame 10
                                        // so they first head right.
                                        enemyFrame[i]++;
                                        if (enemyFrame[i] < 10) {
                                            enemyX[i] -= 2;
                                            enemyY[i] += 2;
                                        } else if (enemyFrame[i] < 20) {
                                            enemyX[i] += 2;
                                            enemyY[i] += 2;
                                        } else {
                                            enemyFrame[i] = 0;
                                        }
                                        if (enemyY[i] >= screenHeight + 16) {
                                            removeEnemy(i);
                                        }
                                        break;
                                    case 3:
                                        // Kind 3: frame 1 (a left-half spawn) moves right for 19
                                        // steps and frame 0 left, then both fall 2 a tick and free
                                        // their slot below the screen without counting as escaped.
                                        // Both difficulty branches fire the same aimed shot every
                                        // 15 ticks.
                                        if (enemyFrame[i] == 1) {
                                            enemySteps[i]++;
                                            if (enemySteps[i] < 20) {
                                                enemyX[i] += 2;
                                            } else {
                                                enemyY[i] += 2;
                                                if (enemyY[i] > screenHeight) {
                                                    enemyKind[i] = 0;
                                                }
                                            }
                                        } else {
                                            enemySteps[i]++;
                                            if (enemySteps[i] < 20) {
                                                enemyX[i] -= 2;
                                            } else {
                                                enemyY[i] += 2;
                                                if (enemyY[i] >= screenHeight) {
                                                    enemyKind[i] = 0;
                                                }
                                            }
                                        }
                                        enemyShootTimer[i]++;
                                        if (difficulty == 1) {
                                            if (enemyShootTimer[i] >= 15) {
                                                aimVector = aimAt(enemyX[i], enemyY[i], playerX, playerY, 4);
                                                fireEnemyBullet(0, enemyX[i], enemyY[i], aimVector[0], aimVector[1]);
                                                enemyShootTimer[i] = 0;
                                            }
                                            break;
                                        }
                                        if (enemyShootTimer[i] >= 15) {
                                            aimVector = aimAt(enemyX[i], enemyY[i], playerX, playerY, 4);
                                            fireEnemyBullet(0, enemyX[i], enemyY[i], aimVector[0], aimVector[1]);
                                            enemyShootTimer[i] = 0;
                                        }
                                        break;
                                    case 4:
                                        // Kind 4: even slots enter at 3 a tick and odd ones at 9
                                        // until mid-screen, then creep down 1 a tick for 30 ticks,
                                        // firing aimed shots from 10 pixels down-right of centre
                                        // at 10, 20 and 30. After that even slots back out upward
                                        // and odd ones carry on down.
                                        if (enemySide[i] == 0) {
                                            if (enemyFrame[i] == 0) {
                                                enemyY[i] += 3;
                                                if (enemyY[i] >= screenHeight / 2) {
                                                    enemyFrame[i] = 1;
                                                }
                                            } else if (enemyFrame[i] == 1) {
                                                enemyY[i]++;
                                            } else if (enemyFrame[i] == 2) {
                                                enemyY[i] -= 3;
                                            }
                                        } else if (enemyFrame[i] == 0) {
                                            enemyY[i] += 9;
                                            if (enemyY[i] >= screenHeight / 2) {
                                                enemyFrame[i] = 1;
                                            }
                                        } else if (enemyFrame[i] == 1) {
                                            enemyY[i]++;
                                        } else if (enemyFrame[i] == 2) {
                                            enemyY[i] += 2;
                                        }
                                        if (enemyFrame[i] == 1) {
                                            enemyShootTimer[i]++;
                                            if (enemyShootTimer[i] % 10 == 0) {
                                                aimVector = aimAt(enemyX[i] + 10, enemyY[i] + 10, playerX, playerY, 4);
                                                fireEnemyBullet(0, enemyX[i] + 10, enemyY[i] + 10, aimVector[0],
                                                        aimVector[1]);
                                            }
                                            if (enemyShootTimer[i] >= 30) {
                                                enemyFrame[i] = 2;
                                            }
                                        }
                                        if (enemyY[i] >= screenHeight || enemyY[i] <= -enemyHeight[i]) {
                                            removeEnemy(i);
                                        }
                                        break;
                                    case 5:
                                        // Kind 5 drifts down 1 a tick on a 40-tick cycle: a
                                        // three-way shot at 20 and a five-way type-2 fan at 35.
                                        enemyY[i]++;
                                        if (enemyY[i] >= screenHeight + 40) {
                                            removeEnemy(i);
                                        }
                                        enemyFrame[i]++;
                                        if (enemyFrame[i] == 20) {
                                            fireEnemyBullet(0, enemyX[i], enemyY[i], 0, 40);
                                            fireEnemyBullet(0, enemyX[i], enemyY[i], -30, 30);
                                            fireEnemyBullet(0, enemyX[i], enemyY[i], 30, 30);
                                            break;
                                        }
                                        if (enemyFrame[i] == 35) {
                                            fireEnemyBullet(2, enemyX[i], enemyY[i], -48, 64);
                                            fireEnemyBullet(2, enemyX[i], enemyY[i], -24, 72);
                                            fireEnemyBullet(2, enemyX[i], enemyY[i], 0, 80);
                                            fireEnemyBullet(2, enemyX[i], enemyY[i], 24, 72);
                                            fireEnemyBullet(2, enemyX[i], enemyY[i], 48, 64);
                                            break;
                                        }
                                        if (enemyFrame[i] == 40) {
                                            enemyFrame[i] = 0;
                                        }
                                        break;
                                    case 6:
                                        // Kind 6 enters until its centre is half its height below
                                        // the top, then crosses the screen four times, right on
                                        // odd frames and left on even ones, each edge advancing
                                        // the frame; frame 5 flies back up and frees the slot
                                        // above the top.
                                        if (enemyFrame[i] == 0) {
                                            enemyY[i] += 2;
                                            if (enemyY[i] >= enemyHeight[i] / 2) {
                                                enemyFrame[i] = 1;
                                            }
                                        } else if (enemyFrame[i] == 5) {
                                            enemyY[i] -= 2;
                                            if (enemyY[i] <= -enemyHeight[i] / 2) {
                                                removeEnemy(i);
                                            }
                                        } else if ((enemyFrame[i] & 1) == 1) {
                                            enemyX[i] += 2;
                                            if (enemyX[i] >= screenWidth - enemyWidth[i] / 2) {
                                                enemyFrame[i]++;
                                            }
                                        } else if ((enemyFrame[i] & 1) == 0) {
                                            enemyX[i] -= 2;
                                            if (enemyX[i] <= enemyWidth[i] / 2) {
                                                enemyFrame[i]++;
                                            }
                                        }
                                        enemyShootTimer[i]++;
                                        // At difficulty 1 a five-bullet fan every 22 ticks;
                                        // otherwise a faster fan at 12, 15 and 18 of each 20-tick
                                        // cycle. Shots leave from 36 pixels right of and 21 below
                                        // the centre.
                                        if (difficulty == 1) {
                                            if (enemyShootTimer[i] >= 22) {
                                                enemyShootTimer[i] = 0;
                                                fireEnemyBullet(2, enemyX[i] + 36, enemyY[i] + 21, -24, 32);
                                                fireEnemyBullet(2, enemyX[i] + 36, enemyY[i] + 21, -12, 36);
                                                fireEnemyBullet(2, enemyX[i] + 36, enemyY[i] + 21, 0, 40);
                                                fireEnemyBullet(2, enemyX[i] + 36, enemyY[i] + 21, 12, 36);
                                                fireEnemyBullet(2, enemyX[i] + 36, enemyY[i] + 21, 24, 32);
                                            }
                                            break;
                                        }
                                        if (enemyShootTimer[i] >= 10 && enemyShootTimer[i] < 20) {
                                            if (enemyShootTimer[i] % 3 == 0) {
                                                fireEnemyBullet(2, enemyX[i] + 36, enemyY[i] + 21, -48, 64);
                                                fireEnemyBullet(2, enemyX[i] + 36, enemyY[i] + 21, -24, 72);
                                                fireEnemyBullet(2, enemyX[i] + 36, enemyY[i] + 21, 0, 80);
                                                fireEnemyBullet(2, enemyX[i] + 36, enemyY[i] + 21, 24, 72);
                                                fireEnemyBullet(2, enemyX[i] + 36, enemyY[i] + 21, 48, 64);
                                            }
                                            break;
                                        }
                                        if (enemyShootTimer[i] == 20) {
                                            enemyShootTimer[i] = 0;
                                        }
                                        break;
                                    case 7:
                                        // Kind 7: on arrival its shot clock starts at 0 at
                                        // difficulty 1 or at -50 otherwise, so only harder games
                                        // run the two negative windows: a 16-shot sweeping arc
                                        // from -46 to -31 and twin shots at -9, -6 and -3. Both
                                        // then fire another arc from 10 to 25 and twin or
                                        // three-way shots from 40 to 49, and leave downward from
                                        // 60.
                                        if (enemyFrame[i] == 0) {
                                            enemyY[i] += 2;
                                            if (enemyY[i] >= enemyHeight[i] / 2) {
                                                enemyFrame[i] = 1;
                                                if (difficulty == 1) {
                                                    enemyShootTimer[i] = 0;
                                                } else {
                                                    enemyShootTimer[i] = -50;
                                                }
                                            }
                                        } else if (enemyFrame[i] == 1) {
                                            enemyShootTimer[i]++;
                                            if (enemyShootTimer[i] >= -46 && enemyShootTimer[i] < -30) {
                                                int step = enemyShootTimer[i] + 46;
                                                // On the left half the arc sweeps rightward, from
                                                // straight up round to nearly straight down; on the
                                                // right half it is mirrored.
                                                if (enemyX[i] < screenWidth / 2) {
                                                    fireEnemyBullet(2, enemyX[i], enemyY[i],
                                                            sinTable[step + 16] * 4, cosTable[step + 16] * 4);
                                                } else {
                                                    fireEnemyBullet(2, enemyX[i], enemyY[i],
                                                            -sinTable[step + 16] * 4, cosTable[step + 16] * 4);
                                                }
                                            } else if (enemyShootTimer[i] >= -10 && enemyShootTimer[i] < 0) {
                                                if (enemyShootTimer[i] % 3 == 0) {
                                                    fireEnemyBullet(2, enemyX[i] - 15, enemyY[i] + 24, 0, 60);
                                                    fireEnemyBullet(2, enemyX[i] + 15, enemyY[i] + 24, 0, 60);
                                                }
                                            } else if (enemyShootTimer[i] >= 10 && enemyShootTimer[i] < 26) {
                                                int step = enemyShootTimer[i] - 10;
                                                if (enemyX[i] < screenWidth / 2) {
                                                    fireEnemyBullet(2, enemyX[i], enemyY[i],
                                                            sinTable[step + 16] * 4, cosTable[step + 16] * 4);
                                                } else {
                                                    fireEnemyBullet(2, enemyX[i], enemyY[i],
                                                            -sinTable[step + 16] * 4, cosTable[step + 16] * 4);
                                                }
                                            } else if (enemyShootTimer[i] >= 40 && enemyShootTimer[i] < 50) {
                                                if (difficulty == 1) {
                                                    if (enemyShootTimer[i] % 3 == 0) {
                                                        fireEnemyBullet(0, enemyX[i] - 15, enemyY[i] + 24, 0, 60);
                                                        fireEnemyBullet(0, enemyX[i] + 15, enemyY[i] + 24, 0, 60);
                                                    }
                                                } else if (enemyShootTimer[i] % 5 == 0) {
                                                    fireEnemyBullet(0, enemyX[i], enemyY[i] + 12, 0, 60);
                                                    fireEnemyBullet(0, enemyX[i] - 15, enemyY[i] + 24, -42, 42);
                                                    fireEnemyBullet(0, enemyX[i] + 15, enemyY[i] + 24, 42, 42);
                                                }
                                            } else if (enemyShootTimer[i] >= 60) {
                                                enemyFrame[i] = 2;
                                            }
                                        } else if (enemyFrame[i] == 2) {
                                            enemyY[i] += 2;
                                        }
                                        if (enemyY[i] >= screenHeight + 16) {
                                            removeEnemy(i);
                                        }
                                        break;
                                    // Kind 8 falls 13 a tick; kind 9 moves like kind 6 with a
                                    // faster entry and fires an aimed shot every 20 ticks; other
                                    // kinds fall 6 a tick until freed below the screen.
                                    case 8:
                                        enemyY[i] += 13;
                                        break;
                                    case 9:
                                        if (enemyFrame[i] == 0) {
                                            enemyY[i] += 6;
                                            if (enemyY[i] >= enemyHeight[i] / 2) {
                                                enemyFrame[i] = 1;
                                            }
                                        } else if (enemyFrame[i] == 5) {
                                            enemyY[i] -= 2;
                                            if (enemyY[i] <= -enemyHeight[i] / 2) {
                                                removeEnemy(i);
                                            }
                                        } else if ((enemyFrame[i] & 1) == 1) {
                                            enemyX[i] += 2;
                                            if (enemyX[i] >= screenWidth - enemyWidth[i] / 2) {
                                                enemyFrame[i]++;
                                            }
                                        } else if ((enemyFrame[i] & 1) == 0) {
                                            enemyX[i] -= 2;
                                            if (enemyX[i] <= enemyWidth[i] / 2) {
                                                enemyFrame[i]++;
                                            }
                                        }
                                        enemyShootTimer[i]++;
                                        if (enemyShootTimer[i] >= 10) {
                                            aimVector = aimAt(enemyX[i], enemyY[i], playerX, playerY, 4);
                                            fireEnemyBullet(0, enemyX[i], enemyY[i], aimVector[0], aimVector[1]);
                                            enemyShootTimer[i] = -10;
                                        }
                                        break;
                                    default:
                                        enemyY[i] += 6;
                                        if (enemyY[i] >= screenHeight + 16) {
                                            removeEnemy(i);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    // Contact: while not invulnerable, the player dies when within half the width
                    // and half the height of a live boss or enemy centre.
                    if (playerAlive) {
                        if (battlePhase == 2) {
                            for (int i = 0; i < 5; i++) {
                                if (invulnTimer < 1 && bossType[i] != 0 && bossAlive[i]
                                        && Math.abs(playerX - bossX[i]) <= bossWidth[i] / 2
                                        && Math.abs(playerY - bossY[i]) <= bossHeight[i] / 2) {
                                    killPlayer();
                                }
                            }
                        } else {
                            for (int i = 0; i < 30; i++) {
                                if (invulnTimer < 1 && enemyKind[i] != 0 && enemyAlive[i]
                                        && Math.abs(playerX - enemyX[i]) <= enemyWidth[i] / 2
                                        && Math.abs(playerY - enemyY[i]) <= enemyHeight[i] / 2) {
                                    killPlayer();
                                }
                            }
                        }
                        // Bullet hit boxes by type as half widths and heights in pixels; a type-0
                        // bullet hits within 2 pixels on both axes. Type 8 stays active after it
                        // hits.
                        int[] hitHalfWidth = {2, 4, 4, 4, 2, 4, 6, 4, 8, 4, 4, 6};
                        int[] hitHalfHeight = {2, 4, 4, 4, 6, 4, 6, 4, 8, 4, 4, 6};
                        for (int i = 0; i < 50; i++) {
                            if (invulnTimer < 1 && bulletActive[i]
                                    && Math.abs(playerX - bulletX10[i] / 10) <= hitHalfWidth[bulletType[i]]
                                    && Math.abs(playerY - bulletY10[i] / 10) <= hitHalfHeight[bulletType[i]]) {
                                if (bulletType[i] != 8) {
                                    bulletActive[i] = false;
                                }
                                killPlayer();
                            }
                        }
                    }
                    // Phase 0 spawns the next table entry every 16 ticks; phase 1 waits 45 ticks,
                    // then spawns the level's boss.
                    switch (battlePhase) {
                        case 0:
                            spawnTimer--;
                            if (spawnTimer <= 0) {
                                spawnWave();
                                spawnTimer = 16;
                            }
                            break;
                        case 1:
                            bossWarningTimer++;
                            if (bossWarningTimer >= 45) {
                                battlePhase = 2;
                                spawnBoss(levelNumber);
                            }
                            break;
                        default:
                            break;
                    }
                    // Stage end: 40 ticks after stageCompleted comes the ending screen if the game
                    // is cleared, otherwise the stage-clear screen. Game over: the countdown adds
                    // 2 a tick, so after 25 ticks the title opens and the high score is saved.
                    if (!gameOverFlag) {
                        if (!stageCompleted) {
                            break;
                        }
                        clearTicks++;
                        if (clearTicks >= 40) {
                            if (gameCleared) {
                                gameInProgress = false;
                                setState(9);
                                break;
                            }
                            setState(15);
                        }
                        break;
                    }
                    gameOverTimer++;
                    gameOverTimer++;
                    if (gameOverTimer >= 50) {
                        gameInProgress = false;
                        setState(2);
                        saveRecord();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spawns the formation for the current table entry and advances waveIndex; a 0 entry spawns
     * nothing and acts as a pause. At one entry per 16 ticks, level 1's 42 entries run for 672
     * ticks before the boss warning.
     */
    public void spawnWave() {
        int[] formations;
        switch (levelNumber) {
            case 1:
                formations = new int[]{0, 0, 0, 0, 10, 0, 1, 0, 0, 13, 0, 0, 0, 2, 0, 0, 13, 0, 0, 0, 4, 0, 0, 3, 0,
                        18, 0, 0, 2, 0, 5, 0, 6, 0, 11, 0, 0, 0, 0, 0, 0, 0};
                break;
            case 2:
                formations = new int[]{0, 0, 10, 3, 0, 0, 20, 0, 0, 21, 0, 0, 0, 0, 16, 0, 0, 9, 5, 0, 0, 0, 9, 0, 13,
                        0, 3, 0, 0, 0, 5, 18, 2, 5, 0, 11, 0, 0, 0, 0, 0, 0, 0, 0};
                break;
            case 3:
                formations = new int[]{0, 0, 12, 20, 10, 18, 20, 12, 0, 13, 9, 14, 6, 0, 16, 18, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0};
                break;
            case 4:
                formations = new int[]{0, 0, 0, 0, 0};
                break;
            case 5:
                formations = new int[]{0, 0, 13, 0, 14, 0, 15, 0, 16, 0, 0, 15, 0, 16, 0, 17, 18, 0, 0, 13, 17, 0, 19,
                        0, 19, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                break;
            default:
                formations = null;
                break;
        }
        spawnFormation(formations[waveIndex]);
        waveIndex++;
        // After the last entry the boss warning starts. Marking slots 0 to 19 not alive sends any
        // survivors there through the dying branch of update, so they explode and are freed after
        // 5 ticks without scoring.
        if (waveIndex >= formations.length) {
            battlePhase = 1;
            for (int i = 0; i < 20; i++) {
                enemyAlive[i] = false;
            }
            return;
        }
    }

    /**
     * Moves to the next level, wrapping from 5 to 1, and resets per-stage state through
     * resetStage; score, lives, bombs and power carry over.
     */
    public void nextLevel() {
        levelNumber++;
        if (levelNumber > 5) {
            levelNumber = 1;
        }
        bossDownTicks = 0;
        bossDown = false;
        resetStage();
    }

    /**
     * Frees an enemy slot and counts it as escaped for clearPercent; kills do not go through here.
     */
    public void removeEnemy(int index) {
        enemyKind[index] = 0;
        enemiesEscaped++;
    }

    /**
     * Adds points, caps the score at 99999999 so it stays within eight digits, and raises
     * highScore as soon as the score passes it.
     */
    public void addScore(int points) {
        score += points;
        if (score > 99999999) {
            score = 99999999;
        }
        if (highScore < score) {
            highScore = score;
        }
    }

    /**
     * Marks the player dead; update times the explosion and respawn. Several hits in one tick only
     * set the same flag.
     */
    public void killPlayer() {
        playerAlive = false;
    }

    /**
     * Puts a shot in the first free of the 30 slots; with none free the shot is dropped.
     */
    public void firePlayerShot(int type, int velX, int velY, int x, int y) {
        int slot = 0;
        while (slot < 30) {
            if (playerShotActive[slot]) {
                slot++;
                continue;
            }
            playerShotActive[slot] = true;
            playerShotType[slot] = type;
            playerShotX[slot] = x;
            playerShotY[slot] = y;
            playerShotVelX[slot] = velX;
            playerShotVelY[slot] = velY;
            break;
        }
    }

    // Bullet positions are kept in tenths of a pixel
    public void fireEnemyBullet(int type, int x, int y, int velX, int velY) {
        int slot = 0;
        while (slot < 50) {
            if (bulletActive[slot]) {
                slot++;
                continue;
            }
            bulletActive[slot] = true;
            bulletType[slot] = type;
            bulletX10[slot] = x * 10;
            bulletY10[slot] = y * 10;
            bulletVelX[slot] = velX;
            bulletVelY[slot] = velY;
            bulletAge[slot] = 0;
            break;
        }
    }

    /**
     * Turns a wave-table id into one to three spawnEnemy calls: 1 to 3 are kind-1 trios above the
     * top at the sides, 4 and 5 kind 2, 6 to 9 kind-3 groups from the sides, 10 to 12 kind-4 pairs
     * at widening spacing, 13 to 15 kind 5, 16 and 17 kind 6, and 18 and 19 kind 7. Id 0 and
     * unknown ids spawn nothing.
     */
    public void spawnFormation(int formation) {
        switch (formation) {
            case 1:
                spawnEnemy(1, screenWidth + 8, -8);
                spawnEnemy(1, -24, -24);
                spawnEnemy(1, -40, -40);
                break;
            case 2:
                spawnEnemy(1, screenWidth + 8, 8);
                spawnEnemy(1, -24, -8);
                spawnEnemy(1, -40, -24);
                break;
            case 3:
                spawnEnemy(1, screenWidth + 8, -24);
                spawnEnemy(1, -24, -40);
                spawnEnemy(1, -40, -56);
                break;
            case 4:
                spawnEnemy(2, screenWidth / 2 - 48, -8);
                spawnEnemy(2, screenWidth / 2 + 48, -8);
                spawnEnemy(2, screenWidth / 2 - 69, -8);
                break;
            case 5:
                spawnEnemy(2, screenWidth / 2, 26);
                break;
            case 6:
                spawnEnemy(3, -10, 16);
                spawnEnemy(3, -30, 16);
                spawnEnemy(3, -20, 36);
                break;
            case 7:
                spawnEnemy(3, screenWidth + 10, 32);
                spawnEnemy(3, screenWidth + 30, 32);
                spawnEnemy(3, screenWidth + 20, 52);
                break;
            case 8:
                spawnEnemy(3, -8, 48);
                spawnEnemy(3, -24, 48);
                spawnEnemy(3, screenWidth + 24, 48);
                break;
            case 9:
                spawnEnemy(3, -8, 64);
                spawnEnemy(3, -24, 64);
                spawnEnemy(3, screenWidth + 24, 64);
                break;
            case 10:
                spawnEnemy(4, screenWidth / 2 - 16, -8);
                spawnEnemy(4, screenWidth / 2 + 16, -8);
                break;
            case 11:
                spawnEnemy(4, screenWidth / 2 - 32, -8);
                spawnEnemy(4, screenWidth / 2 + 32, -8);
                break;
            case 12:
                spawnEnemy(4, screenWidth / 2 - 48, -8);
                spawnEnemy(4, screenWidth / 2 + 48, -8);
                break;
            case 13:
                spawnEnemy(5, 30, -10);
                break;
            case 14:
                spawnEnemy(5, screenWidth - 30, -10);
                break;
            case 15:
                spawnEnemy(5, screenWidth / 2, -8);
                spawnEnemy(5, screenWidth / 2 - 48, -8);
                spawnEnemy(5, screenWidth / 2 + 48, -8);
                break;
            case 16:
                spawnEnemy(6, screenWidth / 2, -32);
                break;
            case 17:
                spawnEnemy(6, screenWidth / 2 - 48, -32);
                spawnEnemy(6, screenWidth / 2 + 48, -32);
                break;
            case 18:
                spawnEnemy(7, screenWidth / 2, -32);
                break;
            case 19:
                spawnEnemy(7, screenWidth / 2 - 48, -32);
                spawnEnemy(7, screenWidth / 2 + 48, -32);
                break;
            default:
                break;
        }
    }

    /**
     * Claims the first free slot and sets size, score and hit points from tables indexed by kind;
     * kind 7, for example, is 99 by 43 with 2000 points and 30 HP. The slot's parity sets
     * enemySide, and kinds 2 and 3 start heading toward the centre from the half they appear on.
     * With all 30 slots taken the enemy is neither spawned nor counted.
     */
    public void spawnEnemy(int kind, int x, int y) {
        int[] widths = {0, 24, 21, 20, 24, 49, 73, 99, 21, 25};
        int[] heights = {0, 20, 20, 21, 20, 28, 43, 43, 12, 20};
        int[] scores = {0, 100, 100, 100, 300, 1000, 1000, 2000, 500, 200};
        int[] hitPoints = {0, 1, 1, 2, 1, 10, 20, 30, 2, 2};
        int slot = 0;
        while (slot < 30) {
            if (enemyKind[slot] != 0) {
                slot++;
                continue;
            }
            totalEnemiesSpawned++;
            enemyKind[slot] = kind;
            enemyAlive[slot] = true;
            enemyAge[slot] = 0;
            enemyWidth[slot] = widths[kind];
            enemyHeight[slot] = heights[kind];
            enemyFrame[slot] = 0;
            enemyShootTimer[slot] = 0;
            if (slot % 2 == 0) {
                enemySide[slot] = 0;
            } else {
                enemySide[slot] = 1;
            }
            enemySteps[slot] = 0;
            // This 1 is replaced by the table value a few lines below.
            enemyHp[slot] = 1;
            enemyScore[slot] = scores[kind];
            enemyX[slot] = x;
            enemyY[slot] = y;
            enemyHp[slot] = hitPoints[kind];
            switch (kind) {
                case 2:
                    if (enemyX[slot] <= screenWidth / 2) {
                        enemyFrame[slot] = 10;
                        break;
                    }
                    enemyFrame[slot] = 0;
                    break;
                case 3:
                    if (enemyX[slot] <= screenWidth / 2) {
                        enemyFrame[slot] = 1;
                        break;
                    }
                    enemyFrame[slot] = 0;
                    break;
                default:
                    break;
            }
            break;
        }
    }

    /**
     * Clears all five slots, gives slots 1 to 4 the part score and slot 0 the level's main score,
     * then sets up slot 0 above the screen at y -72 with the level's size and HP; bossMaxHp
     * records that HP. The level 4 boss, for example, gets 1800 HP and 50000 points.
     */
    public void spawnBoss(int level) {
        int[] mainScores = {0, 20000, 30000, 30000, 50000, 100000};
        int[] partScores = {0, 5000, 5000, 5000, 5000, 5000};
        for (int i = 0; i < 5; i++) {
            bossAlive[i] = false;
            bossType[i] = 0;
            bossX[i] = 0;
            bossY[i] = 0;
            bossWidth[i] = 0;
            bossHeight[i] = 0;
            bossHp[i] = 0;
            bossMoveState[i] = 0;
            bossTimer[i] = 0;
            bossWarnFlag[i] = 0;
            bossScore[i] = 0;
        }
        bossScore[0] = mainScores[level];
        int part = 1;
        // The loop fills bossScore for slots 1 to 4, then configures slot 0 once part reaches 5.
        while (true) {
            if (part >= 5) {
                switch (level) {
                    case 1:
                        bossAlive[0] = true;
                        bossType[0] = 1;
                        bossX[0] = screenWidth / 2;
                        bossY[0] = -72;
                        bossWidth[0] = 232;
                        bossHeight[0] = 128;
                        bossHp[0] = 100;
                        bossMoveState[0] = 0;
                        bossTimer[0] = 0;
                        break;
                    case 2:
                        bossAlive[0] = true;
                        bossType[0] = 2;
                        bossX[0] = screenWidth / 2 - 97;
                        bossY[0] = -72;
                        bossWidth[0] = 90;
                        bossHeight[0] = 44;
                        bossHp[0] = 100;
                        bossMoveState[0] = 0;
                        bossTimer[0] = 0;
                        break;
                    case 3:
                        bossAlive[0] = true;
                        bossType[0] = 3;
                        bossX[0] = screenWidth / 2;
                        bossY[0] = -72;
                        bossWidth[0] = 105;
                        bossHeight[0] = 27;
                        bossHp[0] = 200;
                        bossMoveState[0] = 0;
                        bossTimer[0] = 0;
                        break;
                    case 4:
                        bossAlive[0] = true;
                        bossType[0] = 4;
                        bossX[0] = screenWidth / 2;
                        bossY[0] = -72;
                        bossWidth[0] = 117;
                        bossHeight[0] = 125;
                        bossHp[0] = 1800;
                        bossMoveState[0] = 0;
                        bossTimer[0] = 0;
                        break;
                    default:
                        break;
                }
                bossMaxHp = bossHp[0];
                return;
            }
            bossScore[part] = partScores[level];
            part++;
        }
    }

    /**
     * Consumes input once per tick after update: spends a bomb, runs the action of whichever
     * one-shot key is set (left soft, right soft, action, up, down, left, right), then during play
     * moves the player from the held bits in keyMask. The soft-key branches return early, so on a
     * tick with a soft key the player does not move.
     */
    public void handleInput() {
        // A bomb needs a press of 0, at least one bomb and play without game over. bombFlashTicks
        // 1 starts paint's flash and bombActive starts update's damage.
        if (bombKeyPressed && !gameOverFlag && livesLeft >= 0 && bombs >= 1 && gameState == 8) {
            bombKeyPressed = false;
            bombActive = true;
            bombs--;
            bombFlashTicks = 1;
        }
        if (leftSoftPressed) {
            switch (gameState) {
                case 2:
                    // Title menu without a game in progress: new game, help, about or exit.
                    // Starting drops the title images first so the stage loads into the freed
                    // memory.
                    if (!gameInProgress) {
                        switch (menuIndex) {
                            case 0:
                                if (titleImage != null) {
                                    titleImage = null;
                                }
                                if (arrowImage != null) {
                                    arrowImage = null;
                                }
                                if (splashImage != null) {
                                    splashImage = null;
                                }
                                System.gc();
                                newGame();
                                setState(7);
                                break;
                            case 1:
                                helpSource = 3;
                                setState(10);
                                break;
                            case 2:
                                setState(5);
                                break;
                            case 3:
                                try {
                                    midlet.destroyApp(false);
                                    midlet.notifyDestroyed();
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    // With a game in progress: resume, new game, help, about or exit.
                    switch (menuIndex) {
                        case 0:
                            if (titleImage != null) {
                                titleImage = null;
                            }
                            if (arrowImage != null) {
                                arrowImage = null;
                            }
                            if (splashImage != null) {
                                splashImage = null;
                            }
                            System.gc();
                            setState(8);
                            break;
                        case 1:
                            if (titleImage != null) {
                                titleImage = null;
                            }
                            if (arrowImage != null) {
                                arrowImage = null;
                            }
                            if (splashImage != null) {
                                splashImage = null;
                            }
                            System.gc();
                            setState(7);
                            newGame();
                            break;
                        case 2:
                            helpSource = 3;
                            setState(10);
                            break;
                        case 3:
                            setState(5);
                            break;
                        case 4:
                            try {
                                midlet.destroyApp(false);
                                midlet.notifyDestroyed();
                                break;
                            } catch (Exception e) {
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 8:
                case 9:
                    // From play or the ending screen the left soft key opens the title menu with
                    // the resume entry, reloading its images; after game over it does nothing.
                    if (!gameOverFlag) {
                        if (paused) {
                            paused = false;
                        }
                        gameInProgress = true;
                        try {
                            if (titleImage == null) {
                                titleImage = Image.createImage("/title.png");
                            }
                            if (arrowImage == null) {
                                arrowImage = Image.createImage("/imgjt.png");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        setState(2);
                    }
                    break;
                case 10:
                    // Moves from the first help page to the second only.
                    if (helpPage <= 0) {
                        helpPage++;
                    }
                    break;
                case 13:
                    // Final screen: a run at difficulty 1 starts over at level 1 (nextLevel wraps
                    // 5 to 1) at difficulty 2; otherwise the high score is saved and the title
                    // opens.
                    if (difficulty == 1) {
                        nextLevel();
                        difficulty++;
                        setState(7);
                        break;
                    }
                    saveRecord();
                    setState(2);
                    break;
                case 14:
                    saveRecord();
                    setState(2);
                    break;
                case 15:
                    // Stage clear: after level 5 the final screen, otherwise the level's boss
                    // images are dropped and the next level loads.
                    if (levelNumber >= 5) {
                        setState(13);
                        break;
                    }
                    if (levelNumber == 1) {
                        if (bossImages[0] != null) {
                            bossImages[0] = null;
                        }
                        if (bossImages[1] != null) {
                            bossImages[1] = null;
                        }
                    } else if (levelNumber == 2) {
                        if (bossImages[2] != null) {
                            bossImages[2] = null;
                        }
                        if (bossImages[3] != null) {
                            bossImages[3] = null;
                        }
                    } else if (levelNumber == 3) {
                        if (bossImages[4] != null) {
                            bossImages[4] = null;
                        }
                        if (bossImages[5] != null) {
                            bossImages[5] = null;
                        }
                    } else if (levelNumber == 4) {
                        if (bossImages[6] != null) {
                            bossImages[6] = null;
                        }
                        if (bossImages[7] != null) {
                            bossImages[7] = null;
                        }
                    }
                    System.gc();
                    nextLevel();
                    setState(7);
                    break;
                default:
                    break;
            }
            leftSoftPressed = false;
            return;
        }
        // Right soft key: back to the title from the about and help screens, and a pause toggle
        // during play.
        if (rightSoftPressed) {
            switch (gameState) {
                case 4:
                case 5:
                    setState(2);
                    break;
                case 8:
                    if (!gameOverFlag) {
                        paused = !paused;
                    }
                    break;
                case 10:
                    setState(2);
                    break;
                default:
                    break;
            }
            rightSoftPressed = false;
            return;
        }
        // Action key (5, or FIRE on the title screen, where keyPressed ignores 5): the same menu
        // actions as the left soft key without freeing the title images, and continue on the
        // stage-clear screen.
        if (actionPressed) {
            switch (gameState) {
                case 2:
                    if (!gameInProgress) {
                        switch (menuIndex) {
                            case 0:
                                newGame();
                                setState(7);
                                break;
                            case 1:
                                helpSource = 3;
                                setState(10);
                                break;
                            case 2:
                                setState(5);
                                break;
                            case 3:
                                try {
                                    midlet.destroyApp(false);
                                    midlet.notifyDestroyed();
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    switch (menuIndex) {
                        case 0:
                            setState(8);
                            break;
                        case 1:
                            newGame();
                            setState(7);
                            break;
                        case 2:
                            helpSource = 3;
                            setState(10);
                            break;
                        case 3:
                            setState(5);
                            break;
                        case 4:
                            try {
                                midlet.destroyApp(false);
                                midlet.notifyDestroyed();
                                break;
                            } catch (Exception e) {
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 15:
                    if (levelNumber >= 5) {
                        setState(13);
                        break;
                    }
                    nextLevel();
                    setState(7);
                    break;
                default:
                    break;
            }
            // During play the flag stays set while the key is held, so the check below sees it;
            // elsewhere it acts once.
            if (gameState != 8) {
                actionPressed = false;
            }
        }
        // fireBlocked lasts only while action is held, and a queued laser becomes active once
        // action is up.
        if (!actionPressed) {
            fireBlocked = false;
            if (laserQueued) {
                fireBlocked = false;
                laserQueued = false;
                laserTicks = 0;
                laserActive = true;
            }
        }
        // Up and down change menuIndex only in states 3, 4 and 9; the title menu uses left and
        // right.
        if (upPressed) {
            switch (gameState) {
                case 3:
                    if (menuIndex > 0) {
                        menuIndex--;
                    }
                    break;
                case 4:
                case 9:
                    if (menuIndex > 0) {
                        menuIndex--;
                    }
                    break;
                default:
                    break;
            }
            upPressed = false;
        }
        if (downPressed) {
            switch (gameState) {
                case 3:
                    if (menuIndex < 3) {
                        menuIndex++;
                    }
                    break;
                case 4:
                    if (menuIndex == 2) {
                        menuIndex = 0;
                        break;
                    }
                    if (menuIndex < 3) {
                        menuIndex++;
                    }
                    break;
                case 9:
                    if (menuIndex == 2) {
                        menuIndex = 0;
                        break;
                    }
                    if (menuIndex < 3) {
                        menuIndex++;
                    }
                    break;
                default:
                    break;
            }
            downPressed = false;
        }
        // Left and right cycle the title menu: four entries wrap between 0 and 3, five between 0
        // and 4.
        if (leftPressed) {
            switch (gameState) {
                case 2:
                    if (!gameInProgress) {
                        if (menuIndex == 0) {
                            menuIndex = 3;
                            break;
                        }
                        if (menuIndex > -1) {
                            menuIndex--;
                        }
                        break;
                    }
                    if (menuIndex == 0) {
                        menuIndex = 4;
                        break;
                    }
                    if (menuIndex > -1) {
                        menuIndex--;
                    }
                    break;
                case 15:
                    if (menuIndex == 0) {
                        menuIndex = 3;
                        break;
                    }
                    if (menuIndex > -1) {
                        menuIndex--;
                    }
                    break;
                default:
                    break;
            }
            leftPressed = false;
        }
        if (rightPressed) {
            switch (gameState) {
                case 2:
                    if (!gameInProgress) {
                        if (menuIndex == 3) {
                            menuIndex = 0;
                            break;
                        }
                        if (menuIndex < 4) {
                            menuIndex++;
                        }
                        break;
                    }
                    if (menuIndex == 4) {
                        menuIndex = 0;
                        break;
                    }
                    if (menuIndex < 6) {
                        menuIndex++;
                    }
                    break;
                case 15:
                    if (menuIndex == 3) {
                        menuIndex = 0;
                        break;
                    }
                    if (menuIndex < 4) {
                        menuIndex++;
                    }
                    break;
                default:
                    break;
            }
            rightPressed = false;
        }
        // Movement reads held bits, not the one-shot flags, so holding a key keeps moving. Single
        // left and right also set leftPressed and rightPressed for paint's sprite choice, and the
        // next tick's handling clears them.
        switch (gameState) {
            case 8:
                if (playerAlive) {
                    // Diagonal keys take priority over single directions
                    if (0 != (keyMask & 0x20000)) {
                        movePlayerX(-3);
                        movePlayerY(-3);
                    } else if (0 != (keyMask & 0x80000)) {
                        movePlayerX(3);
                        movePlayerY(-3);
                    } else if (0 != (keyMask & 0x800000)) {
                        movePlayerX(-3);
                        movePlayerY(3);
                    } else if (0 != (keyMask & 0x2000000)) {
                        movePlayerX(3);
                        movePlayerY(3);
                    } else {
                        if (0 != (keyMask & 0x40000)) {
                            movePlayerY(-3);
                        }
                        if (0 != (keyMask & 0x100000)) {
                            movePlayerX(-3);
                            leftPressed = true;
                        }
                        if (0 != (keyMask & 0x400000)) {
                            movePlayerX(3);
                            rightPressed = true;
                        }
                        if (0 != (keyMask & 0x1000000)) {
                            movePlayerY(3);
                        }
                    }
                }
                // Clamp so x stays 10 pixels inside each side, 10 to 118 on the 128-pixel screen,
                // and the sprite top stays between 0 and screenHeight - 19.
                if (playerX < 10) {
                    playerX = 10;
                }
                if (playerX > screenWidth - 10) {
                    playerX = screenWidth - 10;
                }
                if (playerY < 0) {
                    playerY = 0;
                }
                if (playerY > screenHeight - 19) {
                    playerY = screenHeight - 19;
                }
                break;
            default:
                break;
        }
    }

    // Accelerates up to a speed of 6 in the pressed direction
    public void movePlayerX(int direction) {
        // Starting or reversing sets speed 3 at once, and each further call in the same direction
        // adds 1 up to 6; holding right from rest moves 3, 4, 5, 6, 6 pixels. The speed is kept
        // after release, so the next press in the same direction continues from it.
        if (direction < 0) {
            if (moveVelX >= 0) {
                moveVelX = -3;
            } else if (moveVelX > -6) {
                moveVelX--;
            }
        }
        if (direction > 0) {
            if (moveVelX <= 0) {
                moveVelX = 3;
            } else if (moveVelX < 6) {
                moveVelX++;
            }
        }
        playerX += moveVelX;
    }

    public void movePlayerY(int direction) {
        // Same acceleration as movePlayerX on the vertical axis, with negative meaning up.
        if (direction < 0) {
            if (moveVelY >= 0) {
                moveVelY = -3;
            } else if (moveVelY > -6) {
                moveVelY--;
            }
        }
        if (direction > 0) {
            if (moveVelY <= 0) {
                moveVelY = 3;
            } else if (moveVelY < 6) {
                moveVelY++;
            }
        }
        playerY += moveVelY;
    }

    /**
     * Starts a new run from level 1: difficulty from options[0], score 0, 2 spare lives, 2 bombs
     * and power 1, then resetStage for the per-stage state.
     */
    public void newGame() {
        if (options[0]) {
            difficulty = 1;
        } else {
            difficulty = 2;
        }
        levelNumber = 1;
        gameCleared = false;
        score = 0;
        livesLeft = 2;
        bonusScore = 0;
        bossSpawnCount = 0;
        comboCount = 0;
        bombs = 2;
        legacyScore = 0;
        powerLevel = 1;
        spareValues[0] = 0;
        weaponType = 1;
        deathExplosion = true;
        playerGone = false;
        bossDown = false;
        resetStage();
    }

    /**
     * Clears everything tied to one stage: pools, boss slots, items, phase and wave counters,
     * timers and explosion counters. It puts the player at the centre three quarters down, (64,
     * 96) on the 128 screen. bannerTimer 20 shows the stage name first, and spawnTimer 0 spawns
     * the first wave entry on the first tick; score, lives, bombs and power are untouched.
     */
    public void resetStage() {
        gameCleared = false;
        bossDownTicks = 0;
        bossDown = false;
        burstExtra = 0;
        burstRight = 0;
        burstMain = 0;
        burstLeft = 0;
        gameOverFlag = false;
        stageCompleted = false;
        playerAlive = true;
        legacyReady = false;
        bombItemActive = false;
        respawnTimer = 0;
        playerX = screenWidth / 2;
        playerY = screenHeight / 4 * 3;
        moveVelX = 0;
        moveVelY = 0;
        bombItemDropped = false;
        bombItemState = 0;
        bombItemBounced = false;
        for (int i = 0; i < 34; i++) {
            powerItemActive[i] = false;
            powerItemState[i] = 0;
            powerItemBounced[i] = false;
        }
        bombItemActive = false;
        waveIndex = 0;
        spareIndex = 0;
        battlePhase = 0;
        bossWarningTimer = 0;
        clearTicks = 0;
        fireCooldown = 0;
        bannerTimer = 20;
        hitCooldown = 0;
        blinkTimer = 0;
        gameOverTimer = 0;
        clearPercent = 0;
        totalEnemiesSpawned = 0;
        enemiesEscaped = 0;
        for (int i = 0; i < 30; i++) {
            playerShotActive[i] = false;
        }
        for (int i = 0; i < 50; i++) {
            bulletActive[i] = false;
        }
        spawnTimer = 0;
        for (int i = 0; i < 30; i++) {
            enemyKind[i] = 0;
            enemyAlive[i] = false;
            enemyAge[i] = 0;
        }
        for (int i = 0; i < 5; i++) {
            bossType[i] = 0;
            bossAlive[i] = false;
            bossDeathTicks[i] = 0;
            bossWarnFlag[i] = 0;
        }
        aimActive = false;
        aimX = 0;
        aimY = 0;
    }

    /**
     * The single place gameState changes. Every call resets menuIndex, loadProgress and
     * frameDelay, does the state's setup and refreshes the soft-key labels. Entering 7 drops all
     * boss images, entering 8 picks the play speed from options[1], and entering 12 computes
     * clearPercent: 40 spawned and 10 escaped gives 30 * 100 / 40 = 75.
     */
    public void setState(int state) {
        gameState = state;
        menuIndex = 0;
        loadProgress = 0;
        frameDelay = 100;
        switch (state) {
            case 1:
                introTicks = 0;
                break;
            case 2:
                titleTicks = 0;
                System.gc();
                break;
            case 7:
                for (int j = 0; j < bossImages.length; j++) {
                    bossImages[j] = null;
                }
                System.gc();
                break;
            case 8:
                if (options[1]) {
                    frameDelay = 100;
                    break;
                }
                frameDelay = 150;
                break;
            case 10:
                helpPage = 0;
                break;
            case 12:
                if (totalEnemiesSpawned > 0) {
                    clearPercent = (totalEnemiesSpawned - enemiesEscaped) * 100 / totalEnemiesSpawned;
                    break;
                }
                clearPercent = 0;
                break;
            default:
                break;
        }
        updateSoftLabels();
    }

    /**
     * Records key presses as flags and keyMask bits for handleInput to act on. During the splash
     * any key moves splashTicks to its next threshold, 20 or 40.
     */
    protected void keyPressed(int keyCode) {
        if (gameState == 6) {
            if (splashTicks < 20) {
                splashTicks = 20;
            } else if (splashTicks < 40) {
                splashTicks = 40;
            }
        }
        // Each direction press clears the opposite bit so the latest press wins; the diagonal pairs
        // 1 and 9, and 3 and 7, work the same way.
        switch (keyCode) {
            case -7:
                rightSoftPressed = true;
                break;
            case -6:
                leftSoftPressed = true;
                break;
            case KEY_POUND:
                keyMask |= 8;
                break;
            case KEY_STAR:
                keyMask |= 0x400;
                break;
            case KEY_NUM0:
                // Key 0 also latches the bomb request.
                keyMask |= 0x10000;
                bombKeyPressed = true;
                break;
            case KEY_NUM1:
                keyMask |= 0x20000;
                keyMask &= 0xfdffffff;
                break;
            case KEY_NUM2:
                keyMask |= 0x40000;
                keyMask &= 0xfeffffff;
                upPressed = true;
                break;
            case KEY_NUM3:
                keyMask |= 0x80000;
                keyMask &= ~0x800000;
                break;
            case KEY_NUM4:
                keyMask |= 0x100000;
                keyMask &= ~0x400000;
                leftPressed = true;
                break;
            case KEY_NUM5:
                // Key 5 is ignored on the title screen, so only a FIRE game action selects there.
                if (gameState != 2) {
                    actionPressed = true;
                }
                break;
            case KEY_NUM6:
                keyMask |= 0x400000;
                keyMask &= ~0x100000;
                rightPressed = true;
                break;
            case KEY_NUM7:
                keyMask |= 0x800000;
                keyMask &= ~0x80000;
                break;
            case KEY_NUM8:
                keyMask |= 0x1000000;
                keyMask &= ~0x40000;
                downPressed = true;
                break;
            case KEY_NUM9:
                keyMask |= 0x2000000;
                keyMask &= ~0x20000;
                break;
            default:
                try {
                    // Other keys go through getGameAction.
                    gameAction = getGameAction(keyCode);
                } catch (Exception e) {}
                // getGameAction throws IllegalArgumentException for an invalid key code; the
                // exception is ignored and the static gameAction keeps its previous value for this
                // switch.
                switch (gameAction) {
                    case UP:
                        keyMask |= 0x40000;
                        keyMask &= 0xfeffffff;
                        upPressed = true;
                        break;
                    case LEFT:
                        keyMask |= 0x100000;
                        keyMask &= ~0x400000;
                        leftPressed = true;
                        break;
                    case RIGHT:
                        keyMask |= 0x400000;
                        keyMask &= ~0x100000;
                        rightPressed = true;
                        break;
                    case DOWN:
                        keyMask |= 0x1000000;
                        keyMask &= ~0x40000;
                        downPressed = true;
                        break;
                    case FIRE:
                        keyMask |= 0x200000;
                        actionPressed = true;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Clears the bits and flags keyPressed set. Releasing a key clears only its own bit, and an
     * exception from getGameAction clears every held bit.
     */
    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case KEY_POUND:
                keyMask &= ~8;
                break;
            case KEY_STAR:
                keyMask &= ~0x400;
                break;
            case KEY_NUM0:
                keyMask &= ~0x10000;
                bombKeyPressed = false;
                break;
            case KEY_NUM1:
                keyMask &= ~0x20000;
                break;
            case KEY_NUM2:
                keyMask &= ~0x40000;
                break;
            case KEY_NUM3:
                keyMask &= ~0x80000;
                break;
            case KEY_NUM4:
                keyMask &= ~0x100000;
                leftPressed = false;
                break;
            // Releasing 5 ends a held action except on the title screen, matching keyPressed.
            case KEY_NUM5:
                if (gameState != 2) {
                    actionPressed = false;
                }
                break;
            case KEY_NUM6:
                keyMask &= ~0x400000;
                rightPressed = false;
                break;
            case KEY_NUM7:
                keyMask &= ~0x800000;
                break;
            case KEY_NUM8:
                keyMask &= 0xfeffffff;
                break;
            case KEY_NUM9:
                keyMask &= 0xfdffffff;
                break;
            default:
                try {
                    gameAction = getGameAction(keyCode);
                } catch (Exception e) {
                    keyMask = 0;
                }
                switch (gameAction) {
                    case UP:
                        keyMask &= ~0x40000;
                        break;
                    case LEFT:
                        keyMask &= ~0x100000;
                        leftPressed = false;
                        break;
                    case RIGHT:
                        keyMask &= ~0x400000;
                        rightPressed = false;
                        break;
                    case DOWN:
                        keyMask &= 0xfeffffff;
                        break;
                    case FIRE:
                        keyMask &= ~0x200000;
                        // Releasing FIRE ends the held action and resets laserTicks.
                        actionPressed = false;
                        laserTicks = 0;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Picks the soft-key caption strings for the current gameState; paint draws them on every
     * screen. State 10 keeps whatever left caption was set before it.
     */
    public void updateSoftLabels() {
        switch (gameState) {
            case 3:
            case 4:
            case 6:
            case 9:
                leftLabel = "\u9009\u62e9";
                break;
            case 8:
                leftLabel = "";
                break;
            case 10:
                break;
            case 13:
            case 14:
                leftLabel = "";
                break;
            case 15:
                leftLabel = "\u5f00\u59cb";
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                leftLabel = "\u8fd4\u56de";
                break;
            default:
                leftLabel = "";
                break;
        }
        switch (gameState) {
            case 3:
            case 4:
            case 5:
            case 10:
                rightLabel = "\u8fd4\u56de";
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                rightLabel = "\u786e\u5b9a";
                break;
            default:
                rightLabel = "";
                break;
        }
    }

    /**
     * For a positive bound, >>> 1 makes the value non-negative, so randomInt(30) gives 0 to 29.
     * For a negative bound the result keeps the sign of nextInt.
     */
    private int randomInt(int bound) {
        int value;
        if (bound > 0) {
            value = (random.nextInt() >>> 1) % bound;
        } else {
            value = random.nextInt() % -bound;
        }
        return value;
    }

    /**
     * Writes highScore as a 4-byte int into the HiScore store, adding a record when the store is
     * empty and otherwise overwriting recordId as found by loadRecord. A failure is swallowed
     * after trying to close the store.
     */
    public void saveRecord() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(stream);
            dataStream.writeInt(highScore);
            recordStore = RecordStore.openRecordStore("HiScore", true);
            byte[] data = stream.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                recordId = recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(recordId, data, 0, data.length);
            }
            recordStore.closeRecordStore();
            dataStream.close();
            stream.close();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e1) {}
        }
    }

    /**
     * Opens or creates HiScore and takes the record before getNextRecordID as the current one. An
     * empty store gets a 4-byte record, the size saveRecord writes, and its new id; otherwise
     * highScore is read back. On a failure highScore keeps its previous value.
     */
    public void loadRecord() {
        byte[] empty = new byte[4];
        for (int i = 0; i < 4; i++) {
            empty[i] = 0;
        }
        try {
            recordStore = RecordStore.openRecordStore("HiScore", true);
            // Takes the newest id as the score record: with ids 1, 2 and 3 issued, getNextRecordID
            // returns 4 and record 3 is read.
            recordId = recordStore.getNextRecordID();
            if (recordId > 0) {
                recordId--;
            }
            if (recordStore.getNumRecords() == 0) {
                recordId = recordStore.addRecord(empty, 0, empty.length);
            } else {
                byte[] record = recordStore.getRecord(recordId);
                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(stream);
                highScore = dataStream.readInt();
                dataStream.close();
                stream.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e1) {}
        }
    }

    // Velocity from one point toward another; the longer axis gets a step of 9, then both scale by speed
    public int[] aimAt(int fromX, int fromY, int toX, int toY, int speed) {
        // The shorter axis is scaled by integer division. From (64, 20) toward (40, 100), |dy| 80
        // beats |dx| 24, so dy is 9 and dx is -(24 * 9 / 80) = -2, and speed 4 returns (-8, 36) in
        // tenths per tick. Equal distances, the same point included, take the last branch and give
        // 9 on both axes, so there is no division by zero.
        int step = 9;
        int dx;
        int dy;
        if (Math.abs(fromX - toX) > Math.abs(fromY - toY)) {
            if (toX < fromX) {
                dx = -step;
            } else {
                dx = step;
            }
            if (toY < fromY) {
                dy = -(Math.abs(fromY - toY) * step / Math.abs(fromX - toX));
            } else {
                dy = Math.abs(fromY - toY) * step / Math.abs(fromX - toX);
            }
        } else if (Math.abs(fromX - toX) < Math.abs(fromY - toY)) {
            if (toY < fromY) {
                dy = -step;
            } else {
                dy = step;
            }
            if (toX < fromX) {
                dx = -(Math.abs(fromX - toX) * step / Math.abs(fromY - toY));
            } else {
                dx = Math.abs(fromX - toX) * step / Math.abs(fromY - toY);
            }
        } else {
            if (toY < fromY) {
                dy = -step;
            } else {
                dy = step;
            }
            if (toX < fromX) {
                dx = -step;
            } else {
                dx = step;
            }
        }
        return new int[]{dx * speed, dy * speed};
    }

    /**
     * Pauses play whenever the platform shows the canvas; the right soft key resumes.
     */
    protected void showNotify() {
        if (gameState == 8) {
            paused = true;
        }
    }

    /**
     * Pauses play whenever the platform hides the canvas.
     */
    protected void hideNotify() {
        if (gameState == 8) {
            paused = true;
        }
    }
}
