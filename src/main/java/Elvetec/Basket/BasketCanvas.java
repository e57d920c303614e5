/*
 * Runs a two-mode basketball game on a full-screen canvas: a 16 ms Timer calls onTimerTick, which
 * advances a state machine and the simulation, and paint draws the screen for gameState.
 * frameReady couples the two threads: a tick does nothing while a frame waits to be drawn, and
 * drawFrame clears it, so each update is painted once. Keys, timeouts and finished throws queue
 * state changes in pendingTransition for the timer to apply. Mode 0 aims with two meters and flies
 * a projected 3D path; mode 1 scores three sliding markers. Round figures sit in per-slot arrays,
 * totals by player id, records in MainClass.instance.
 */
package Elvetec.Basket;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most state is static and is read by both the timer task and paint; access is coordinated by
 * frameReady and the synchronized blocks, not by per-field locking.
 */
public class BasketCanvas extends FullCanvas implements GameConstants {


    // Screen bounds captured from the canvas at startup.
    public static int screenWidth;
    public static int screenHeight;

    // Background layout and tile assets.
    public static Image backgroundImage;
    public static Image[] tileImages;
    /**
     * Set to 1 in updateTrajectory after the fifth ball of a level lands; updateGameFrame then
     * calls advanceLevel on the next tick, which clears it, and drawGame shows the level banner
     * while it is set.
     */
    public static byte levelDone;

    /**
     * Banner flags: timeOutShown is set when the clock runs out, finishShown by triggerFinish;
     * both are cleared on entering the round result or final state.
     */
    public static byte timeOutShown, finishShown;

    // Court scroll state for slideable backgrounds.
    public static byte scrollActive;
    /**
     * Court scroll position in pixels, grown by scrollSpeed on each animation step while
     * scrollActive is 1 and clamped to 149 by updateScroll.
     */
    public static short scrollX;
    /**
     * Index of the leftmost visible 35-pixel column, that is scrollX / 35.
     */
    public static byte scrollTileIndex;
    /**
     * 149 minus scrollX; slides the hoop tiles and the mode 1 net in from the right as scrolling
     * ends.
     */
    public static short scrollRemain;
    /**
     * Negative pixel offset of the first column, -(scrollX % 35).
     */
    public static int scrollShift;
    /**
     * Added to scrollX on each step and then doubled with a cap of 9, so the scroll accelerates 4,
     * 8, 9, 9 and so on.
     */
    public static byte scrollSpeed;

    // Shared sprite sheets cached for screens.
    public static SpriteSheet splashSprite;
    public static SpriteSheet gameOverSprite;
    public static SpriteSheet selectionSprite;
    public static SpriteSheet playerSprite;
    public static SpriteSheet playerSpriteAlt;

    // Reusable pixel buffer for sprite decode.
    public static short[] pixelBuffer;
    public static SpriteSheet arrowSprite;

    // Trajectory and camera state used during play.
    public static byte phase;
    /**
     * Ball position along the trajectory, its projected screen position, and its depth along the
     * camera axis (rotated z shifted down by 10 bits).
     */
    public static int worldX, worldY, worldZ, projectedX, projectedY, depth;
    /**
     * Selects a four-frame group of the ball sprite, 0, 4 or 8, chosen in computeCameraProjection
     * from how close depth is to targetDepth.
     */
    public static byte frameOffset;
    /**
     * throwIndex counts throws in the current level or round from -1 before the first; flightFrame
     * is the step along the path; animFrame cycles 0..3 on each projection; animTick halves the
     * path rate in mode 1.
     */
    public static byte throwIndex, flightFrame, animFrame, animTick;
    public static SpriteSheet netSprite;
    /**
     * targetDepth is the depth of the fixed point (0, 120, 232) computed in initShotVariables; it
     * is the net's depth for frame choice and draw order.
     */
    public static int initialX, initialY, initialZ, targetDepth;
    public static byte spareFlag;
    /**
     * Flight frame at which the chosen trajectory scores, from basketFrames; 0 marks a trajectory
     * that never scores.
     */
    public static byte sweetSpot;

    /**
     * Net animation: hopping is 1 while frames 0..5 play, each held for hopDelay = 2 ticks.
     */
    public static byte hopFrame, hopDelay, hopping;
    public static SpriteSheet trolleySprite;

    /**
     * bounceState 1 requests the bounce, 2 plays frames 0..3, 0 is idle; bounceFrame selects both
     * the sprite frame and the bounceOffsets pair.
     */
    public static byte bounceState, bounceFrame;
    public static SpriteSheet characterSprite;
    public static SpriteSheet dunkSprite;
    public static short[] spriteBuffer;
    /**
     * Screen position of the mode 1 figure before subtracting scrollX; startSequence and
     * stepAnimationAlt add per-step deltas from shotPaths.
     */
    public static short drawX, drawY;
    /**
     * Current animation set, its step, its last step index and the ticks left before the next
     * step.
     */
    public static byte animSet, animStep, animStepCount, animHold;
    public static byte playerCount;
    /**
     * Number of rounds the last remaining player plays: 3 solo, playerCount - 1 with several
     * players since one player drops out per round; used to average totals.
     */
    public static byte scoreDivisor;

    /**
     * Slot, an index into the per-slot arrays and playerOrder, of the player now throwing.
     */
    public static byte currentPlayer;

    /**
     * Player id of the most recent thrower; drawRoundTable blinks that row.
     */
    public static byte lastThrowerId;
    /**
     * Result code from the round screen: 14 continues with the next player (solo: ends after a
     * failed qualifier), 15 starts a new round after an elimination, any other value is a slot and
     * leads to the final screen.
     */
    public static byte selectedPlayer;

    public static SpriteSheet digitSprite;
    public static SpriteSheet smallDigitSprite;
    public static byte[] points;
    public static byte[] attempts;
    /**
     * Per-slot round clock: seconds and centiseconds left, and the time used, which scoreRound
     * compares for records.
     */
    public static byte[] secondsLeft, centiseconds, secondsUsed, centisecondsUsed;
    /**
     * Per-slot status: 3 still in and not yet thrown this round, 1 thrown this round, 0 placed
     * last this round, 2 eliminated.
     */
    public static byte[] playerState;
    /**
     * Maps slot to player id; shuffled at setup and reordered by the sorts and by the round
     * compaction in setState.
     */
    public static byte[] playerOrder;
    /**
     * Set when the clock runs out while a shot is on its way, so the round ends once the ball
     * lands; it also stops updateClock.
     */
    public static byte timeExpired;
    /**
     * Number of white flashes left on the score cell; decremented in paint on every fourth tick.
     */
    public static byte flashTimer;
    public static int[] totalPoints;
    public static int[] totalAttempts;
    public static int[] totalSeconds, totalCentiseconds;
    /**
     * Half-centisecond carry: updateClock adds 5 per tick and takes back 10 with an extra
     * centisecond, so the clock loses 3 and 4 centiseconds on alternate ticks.
     */
    public static byte clockRemainder;

    /**
     * Mode 1 per-slot scores of the three throws; worstThrowIndex marks the lowest, which
     * recordThrow leaves out of points.
     */
    public static byte[][] throwScores;
    public static byte[] worstThrowIndex;
    public static byte lastThrowScore;
    public static SpriteSheet aimSprite;
    public static int[] totalScores;

    public static SpriteSheet hoopSprite;
    public static SpriteSheet altHoopSprite;
    /**
     * Set by keys 1 or 3 to reload the meters once the ball in flight is past frame 6.
     */
    public static byte queuedShot;
    public static short hoopLeftX;
    public static short hoopRightX;
    public static byte meterDirection;
    /**
     * Flip argument passed to drawPixels for the horizontal meter: 8192 on court side -1 so the
     * sprite mirrors with the layout.
     */
    public static int flipFlag;
    public static short meterMaxX;
    public static short meterMinX;
    public static short aimTargetX;
    public static short rimLeftX;
    public static short rimRightX;
    public static short aimTargetY;
    public static short barLimitY;
    /**
     * 1 while the horizontal cursor moves; cleared when the player stops it.
     */
    public static byte ballLoaded;
    public static byte meterSpeed;
    /**
     * Counts from 1 after the horizontal cursor stops; up to 12 is a pause, above 12 the vertical
     * bar rises.
     */
    public static byte releaseTimer;
    public static short meterX;
    public static short ballY;
    public static short barX;
    public static short barY;

    /**
     * Mode 1 markers: 0 is moving, 127 is stopped, any other value is a countdown in ticks before
     * the marker starts.
     */
    public static byte[] defenderStates;
    public static short[] defenderX;
    public static byte[] defenderWidth;
    public static short[] defenderMaxX;
    /**
     * Per-trajectory tables: number of path frames, start position, and x, y, z deltas packed
     * three bytes per frame.
     */
    public static int[] pathLength;
    public static short[] startX;
    public static short[] startY;
    public static short[] startZ;
    public static byte[][] pathDeltas;
    /**
     * Multiplier on worldX in the projection; -1 mirrors the path.
     */
    public static byte throwDirection;

    public static Sound startSound, splashSound, shotSound, dunkSound, missSound, cheerSound;
    public static Timer gameTimer;

    /**
     * menuState is nonzero while the pause menu is open, and ticks then stop counting;
     * menuSelection is its highlighted row, 0 closing the menu and 1 leaving the screen.
     */
    public static byte menuState, menuSelection, playerIndex;
    /**
     * sequenceOrder is a shuffle of the nine mode 1 sequences read through sequenceIndex;
     * frameCounter, raised by 3 per completed round, is copied back to sequenceIndex so every
     * player of a round gets the same three sequences.
     */
    public static byte[] sequenceOrder;
    public static byte sequenceIndex, frameCounter, roundNumber;

    /**
     * Average time from computeAverage, whole seconds and hundredths.
     */
    public static byte averageWhole, averageFraction;
    private Random random;
    /**
     * Row in the path tables for the current throw.
     */
    private byte trajectoryIndex;
    /**
     * 1 or -1; -1 mirrors the mode 0 layout about the screen's vertical center.
     */
    private byte courtSide;
    private byte levelIndex;
    /**
     * Camera position and a 3x3 rotation in fixed point where 1024 stands for 1, as the >> 10 on
     * depth shows.
     */
    private int cameraX, cameraY, cameraZ;
    private int rot00;
    private int rot01, rot02, rot10, rot11, rot12, rot20, rot21, rot22;
    private int focalLength;
    /**
     * tick counts ticks for blinking; stateTick counts ticks since the last state change and gates
     * input and banners.
     */
    private int tick, stateTick;
    private byte gameState;
    private javax.microedition.lcdui.Font hudFont;
    /**
     * Handshake with paint: set after a tick updates state, cleared by drawFrame; while set, ticks
     * skip their work.
     */
    private boolean frameReady;
    /**
     * A requested state change, applied by onTimerTick once pendingDelay reaches 0 and the
     * previous frame is drawn; pendingState 127 means advance from the current state.
     */
    private boolean pendingTransition;
    private byte pendingState;
    private byte pendingDelay;

    /**
     * All setup runs here, so the timer starts as soon as the canvas exists; exceptions from it
     * are caught.
     */
    public BasketCanvas() {
        try {
            initGame();
        } catch (Exception e) {
        }

    }

    /**
     * Cancels the timer before switching screens so no further ticks touch the shared state; type
     * 6 or 7 picks the next screen in MainClass.
     */
    public void exitScreen(byte type) {
        gameTimer.cancel();
        MainClass.instance.showScreen(type);
    }

    /**
     * All drawing goes through drawFrame, which only draws when a tick has prepared a frame.
     */
    protected void paint(Graphics g) {
        drawFrame(g);
    }

    /**
     * Opens the pause menu when the canvas is hidden in any state except 5 and 0, so play halts
     * while hidden.
     */
    protected void hideNotify() {
        if (gameState != 5 && gameState != 0) {
            menuState = -1;
            menuSelection = 0;
        }
    }

    /**
     * Handles keypad navigation when the canvas owns input focus.
     * <p>
     * Menu-related keys toggle or select options, while gameplay keys trigger
     * throw or block actions depending on the current mode and state.
     * Other keys queue a transition to the next screen.
     *
     * @param key input code from the keypad
     */
    protected synchronized void keyPressed(int key) {
        // Keys -6 and -7 are the two soft keys; every other key goes through the arrow and
        // gameplay handling.
        if (key != -6 && key != -7) {
            // Up (-1) and down (-2) select menu rows; with the menu open any other non-soft key is
            // ignored.
            if (key == -1 && menuSelection != 0) {
                menuSelection = 0;
            } else if (key == -2 && menuSelection != 1) {
                menuSelection = 1;
            } else if (menuState != 0) {
                return;
            }
        } else {
            // A soft key during play with the menu closed opens it with row 0 highlighted.
            if (menuState == 0 && gameState != 5 && gameState != 0) {
                menuState = -1;
                menuSelection = 0;
                return;
            }
            // With the menu open, row 0 closes it and row 1 leaves: to screen 6 if any record flag
            // is set in selection, otherwise screen 7.
            if (menuState != 0) {
                if (menuSelection == 0) {
                    menuState = 0;
                    return;
                }
                if (MainClass.instance.selection != 0) {
                    this.exitScreen((byte) 6);
                } else {
                    this.exitScreen((byte) 7);
                }
            }
        }

        // Play input is ignored for the first 20 ticks of state 2, while the start banner shows.
        if (this.gameState == 2 && this.stateTick > 20) {
            // Keys 1 and 3 (codes 49 and 51) queue a reload of the meters while a ball is in
            // flight, except for the fifth ball.
            if ((key == 51 || key == 49) && MainClass.instance.gameMode == 0) {
                if (this.ballLoaded == 0 && this.releaseTimer == 0 && this.throwIndex != 4) {
                    this.queuedShot = 1;
                }
            } else if (key == 53) {
                // Mode 1: key 5 stops the first marker that is moving and has already slid left of
                // the first bar frame's width; waiting or stopped markers are skipped.
                if (MainClass.instance.gameMode != 0) {
                    for (int i = 0; i < 3; ++i) {
                        if (this.defenderStates[i] == 0 && this.defenderX[i] < this.hoopSprite.frameSizes[0]) {
                            // Stopping marker 0 launches the throw and stopping marker 2 fixes the
                            // score; updateDefenders does the same when a marker runs to the end.
                            if (i == 0) {
                                this.beginBlockSequence();
                            } else if (i == 2) {
                                this.computeBlockScore();
                            }

                            this.defenderStates[i] = 127;
                            return;
                        }
                    }

                    return;
                }

                // First press in mode 0 stops the horizontal cursor, accepted only once it is past
                // meterMaxX on the side where it slowed down; the release timer then starts.
                if (this.ballLoaded > 0 && (courtSide == 1 && meterX >= meterMaxX || courtSide == -1 && meterX <= meterMaxX)) {
                    this.ballLoaded = 0;
                    this.releaseTimer = 1;
                } else if (this.releaseTimer > 0 && this.barY <= barLimitY) {
                    this.releaseTimer = 0;
                    this.setSequence((byte) 1);
                    this.computeShotTrajectory();
                }
            }
        } else if (gameState != 3 || stateTick > 15 || playerCount == 1) {
            if (menuState == 0) {
                pendingTransition = true;
                pendingState = 127;
                pendingDelay = 0;
            }
        }
    }

    /**
     * Initializes canvas state, loads assets, and primes the game loop.
     * Sets up player lists, defaults, and state progression.
     *
     * @throws Exception if subsystem initialization fails.
     */
    private void initGame() throws Exception {
        System.gc();
        random = new Random();
        pendingTransition = false;
        animTick = 0;
        roundNumber = 0;
        // Clears the record flags that scoreRound and scoreRoundTwo set as bits 2 and 1.
        MainClass.instance.selection = 0;
        menuState = 0;
        screenWidth = getWidth();
        screenHeight = getHeight();

        hudFont = javax.microedition.lcdui.Font.getFont(0, 0, javax.microedition.lcdui.Font.SIZE_SMALL);

        // With MainClass phase 1 the game opens on state 5; otherwise resources load and players
        // are set up for lastPlayer + 1 players.
        if (MainClass.instance.phase == 1) {
            setState((byte) 5);
        } else {
            MainClass.instance.loadScreenResources();
            if (MainClass.instance.gameMode == 0) {
                // Mode 0 allocates the shooting arrays, mode 1 the throw arrays plus a shuffled
                // sequence order.
                setupPlayers((byte) (MainClass.instance.lastPlayer + 1));
            } else {
                setupPlayersMode2((byte) (MainClass.instance.lastPlayer + 1));
                sequenceIndex = 0;
                frameCounter = 0;
            }
            MainClass.instance.counter = 0;

            // A single player goes straight to the ready screen; several first see the shuffled
            // order in state 7.
            if (playerCount == 1) {
                setState((byte) 1);
            } else {
                setState((byte) 7);
            }
        }

        // The timer starts last so the first tick sees a complete setup.
        startTimer();
    }

    /**
     * Resets the per-round state and sets up the first throw for the
     * current game mode.
     */
    private void startRound() {
        frameReady = false;
        System.gc();
        pendingTransition = false;
        tick = 0;
        stateTick = 0;
        // Camera constants must be set before initShotVariables, which projects the net point with
        // them.
        initCameraConstants();
        initShotVariables();
        phase = 0;
        // -1 means no throw yet; beginShot or beginNextThrow raise it to 0.
        throwIndex = -1;

        if (MainClass.instance.gameMode == 0) {
            bounceState = 0;
            bounceFrame = 0;
            // levelIndex starts at -1 because advanceLevel increments it before choosing the level
            // table, giving level 0.
            levelIndex = -1;
            courtSide = 1;
            setSequence((byte) 0);
            clearPlayerStats();
            advanceLevel();

        } else {
            // Mode 1: scroll, opponent sequence and markers are set up for the first of three
            // throws.
            resetScroll();
            setupOpponentSequence();
            startSequence((byte) 0);

            clearThrowData();
            setupDefenders();
        }
    }

    /**
     * Transitions between application states.
     * Controls restarting, menu selection, and scoring flows.
     *
     * @param newState target state identifier; 127 advances from the current state.
     */
    private void setState(byte newState) {
        System.gc();

        // An explicit state just switches and resets stateTick; 127 advances from the current
        // state as below.
        if (newState != 127) {
            gameState = newState;
            stateTick = 0;

        } else if (gameState == 5) {
            // Leaving state 5 drops the splash sound and sprite references so their memory can be
            // reclaimed.
            splashSound.stop();
            splashSound = null;
            gameState = 0;
            splashSprite = null;
            stateTick = 0;

        } else if (gameState == 0) {
            // Leaving state 0 ends this canvas by switching to screen 7.
            startSound.stop();
            startSound = null;
            MainClass.instance.phase = 0;
            gameOverSprite = null;
            this.exitScreen((byte) 7);

        } else if (gameState == 7) {
            gameState = 1;
            stateTick = 0;

        } else if (gameState == 1) {
            // Ready screen to play: the clock carry is cleared and startRound sets up the level.
            gameState = 2;
            stateTick = 0;
            clockRemainder = 0;
            startRound();

        } else if (gameState == 6) {
            // From the final screen: screen 6 if a record flag is set, otherwise 7.
            if (MainClass.instance.selection != 0) {
                this.exitScreen((byte) 6);

            } else {
                this.exitScreen((byte) 7);

            }
            stateTick = 0;

        } else if (gameState == 3) {
            // Solo: a failed qualifier (14) leaves to screen 6 when bit 2, a new round record, is
            // set, otherwise 7; after round 3 comes the final screen, otherwise the next ready
            // screen.
            if (playerCount == 1) {
                if (selectedPlayer == 14) {
                    if ((MainClass.instance.selection & 0x2) == 2) {
                        this.exitScreen((byte) 6);
                    } else {
                        this.exitScreen((byte) 7);
                    }
                } else if (roundNumber == 3) {
                    gameState = 6;
                } else {
                    gameState = 1;
                }
            } else if (selectedPlayer == 14) {
                gameState = 1;
            } else if (selectedPlayer == 15) {
                // New round: slots are scanned from last to first; those who threw this round
                // (state 1) are gathered, reset to 3 and moved to the front in that reversed
                // order, and every other slot, including the one placed last, becomes 2. With
                // slots A B C D and D marked 0, the order becomes C B A D.
                byte[] players = new byte[playerCount];
                int j = 0;

                for (int k = 0; k < playerCount; k++) {
                    if (playerState[playerCount - k - 1] == 1) {
                        players[j] = playerOrder[playerCount - k - 1];
                        playerState[playerCount - k - 1] = 3;
                        ++j;
                    } else {
                        playerState[playerCount - k - 1] = 2;
                    }
                }

                for (int k = 0; k < j; ++k) {
                    playerOrder[k] = players[k];
                }

                gameState = 1;
            } else {
                // Any other selectedPlayer is the winner's slot, shown on the final screen.
                gameState = 6;
            }

            stateTick = 0;
        }
        // The entry work below runs under the canvas lock so it cannot interleave with keyPressed.
        synchronized (this) {
            if (gameState == 1) {
                // Entering the ready screen loads the current player's character frames and tints
                // the ready sprite with that player's palette.
                loadCharacterSprite();
                selectionSprite.paletteIndex = getReadyPalettes[playerOrder[currentPlayer]];
            } else if (gameState == 3) {
                // Entering the round screen records the finished player's result before any
                // reordering.
                recordScore((byte) 0);
                if (playerCount == 1) {
                    roundNumber++;
                    frameCounter += 3;
                } else {
                    // Marks the slot as thrown and moves on; the round is over when the next slot
                    // is past the end or not waiting (state 3).
                    playerState[currentPlayer] = 1;
                    lastThrowerId = playerOrder[currentPlayer];
                    ++currentPlayer;
                    if (currentPlayer == playerCount || playerState[currentPlayer] != 3) {
                        // pickNextPlayer ranks the round, marks the last place and returns 15, or
                        // 0 when only two played.
                        selectedPlayer = this.pickNextPlayer();
                        currentPlayer = 0;
                        frameCounter += 3;
                    } else {
                        // Round continues: the players who have thrown are ranked so the table is
                        // in order, and 14 sends the next one to the ready screen.
                        this.sortPlayers();
                        selectedPlayer = 14;
                    }
                }

                // Every player in a round restarts from the same sequence index, so all face the
                // same mode 1 sequences.
                sequenceIndex = frameCounter;
                timeOutShown = 0;
                finishShown = 0;
            } else if (gameState == 6) {
                // Entering the final screen records the winner's averaged totals and clears the
                // sequence counters.
                recordScore((byte) 1);
                selectionSprite.paletteIndex = getReadyPalettes[playerOrder[selectedPlayer]];
                timeOutShown = 0;
                finishShown = 0;
                sequenceIndex = 0;
                frameCounter = 0;
            }

        }

    }

    /**
     * Creates and schedules the main gameplay timer task.
     */
    private void startTimer() {
        gameTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                onTimerTick();
            }
        };
        // Runs onTimerTick every 16 ms after an initial 16 ms delay; this schedule is fixed-delay,
        // so late ticks drift instead of bunching up.
        long period = 16L;
        gameTimer.schedule(task, period, period);
    }

    /**
     * Runs scheduled gameplay logic for one timer tick.
     * Updates timers, animations, and pending transitions once per frame.
     */

    private void onTimerTick() {
        // Keeps the display backlight at level 100 on every tick.
        DeviceControl.setLights(0, 100);

        // A queued change is applied only once its delay has run out and the last frame has been
        // painted, outside the lock, since setState locks around its own entry work.
        if (pendingTransition && !frameReady && pendingDelay == 0) {
            setState(pendingState);
            pendingTransition = false;
        } else {
            synchronized (this) {
                // The previous frame has not been drawn yet, so this tick neither counts nor
                // simulates.
                if (frameReady) {
                    return;
                }

                if (menuState == 0) {
                    tick++;
                }

                // stateTick stops at 536870911 so long-lived screens cannot make it wrap.
                if (menuState == 0 && stateTick < 536870911) {
                    stateTick++;
                }

                // While a change is pending only its delay counts down and the simulation freezes,
                // for example during the 20-tick pause after a timeout.
                if (pendingTransition) {
                    if (pendingDelay != 0) {
                        pendingDelay--;
                    }
                } else {
                    if (gameState == 5) {
                        // The sound starts on tick 5; after tick 50 the screen advances once the
                        // sound reports state 1.
                        if (stateTick == 5) {
                            playSound(splashSound);
                        }

                        if (stateTick > 50 && splashSound.getState() == 1) {
                            setState((byte) 127);
                        }
                    } else if (gameState == 0) {
                        if (stateTick == 5) {
                            playSound(startSound);
                        }

                        if (stateTick > 50 && startSound.getState() == 1) {
                            MainClass.instance.phase = 0;
                            setState((byte) 127);
                        }
                    } else if (this.gameState == 2 && menuState == 0 && stateTick >= 20) {
                        updateGameFrame();
                    }
                }
                // Marks the frame ready inside the lock, then requests the paint that will clear
                // it.
                frameReady = true;

            }
            this.repaint();
        }

    }

    /**
     * Advances the gameplay frame by one tick.
     * <p>
     * This method runs the simulation step of the current game mode so that
     * player sprites, ball physics, timers, and defender motion remain in sync
     * while the canvas thread paints the view.
     */
    private void updateGameFrame() {
        if (MainClass.instance.gameMode == 0) {
            // The next level is set up at the start of the tick after the fifth ball of a level
            // lands.
            if (levelDone == 1) {
                advanceLevel();
            }

            // stepAnimation can set phase 1 through beginShot before updateTrajectory reads phase
            // in the same tick.
            updateClock();
            stepAnimation();
            updateHop();
            updateTrajectory();
            updateBounce();
            updateMeters();
            updateRelease();
        } else {
            // Mode 1 has no clock; the markers and the animation drive the round.
            stepAnimationAlt();
            updateHop();
            updateTrajectoryFast();
            updateScroll();
            updateDefenders();
        }

    }

    /**
     * Renders the current frame on the softkey canvas.
     *
     * @param g graphics context provided by MIDP.
     */
    private void drawFrame(Graphics g) {
        // Draws only when a tick has prepared a frame; other repaints draw nothing.
        if (frameReady) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);

            try {
                if (this.gameState == 5) {
                    // The image is decoded into a fresh buffer on each frame and drawn at the top
                    // left.
                    short[] frame = new short[splashSprite.width * splashSprite.height];
                    splashSprite.decodeFrame(frame, (byte) 0);
                    dg.drawPixels(frame, false, 0, splashSprite.width, 0, 0, splashSprite.width, splashSprite.height, 0, 4444);
                    frame = null;
                } else if (this.gameState == 0) {
                    short[] frame = new short[gameOverSprite.width * gameOverSprite.width];
                    gameOverSprite.decodeNibbleFrame(frame, (byte) 0);
                    dg.drawPixels(frame, false, 0, gameOverSprite.width, 0, 0, gameOverSprite.width, gameOverSprite.height, 0, 4444);
                    frame = null;
                } else if (this.gameState == 7) {
                    // Player order screen: one colored bar per slot, 10 pixels apart from y 14,
                    // with the player's name centered.
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    g.drawString(messages[20], screenWidth / 2, 1, 17);
                    g.setFont(hudFont);

                    int y;
                    for (int i = 0; i < playerCount; ++i) {
                        y = 14 + 10 * i;
                        g.setColor(barColors[playerOrder[i]]);
                        g.fillRect(10, y - 1, screenWidth - 20, 10);
                        g.setColor(16777215);
                        g.drawString(MainClass.instance.playerNames[playerOrder[i]], screenWidth / 2, 14 + 10 * i, 17);
                    }

                    g.setFont(hudFont);
                    g.drawString(messages[6], screenWidth / 2, 55, 17);
                    drawMenu(g);
                } else if (this.gameState == 1) {
                    drawSelectionBackground(g, dg);
                    g.setColor(16777215);
                    g.setFont(hudFont);
                    g.drawString(messages[6], screenWidth / 2, 55, 17);
                    // Solo shows the round number and the score needed to qualify; roundNumber
                    // still counts the rounds already finished here.
                    if (playerCount == 1) {
                        g.drawString(messages[21], 8, 32, 0);
                        g.drawString(String.valueOf(qualifyScores[MainClass.instance.gameMode][roundNumber]), 17, 43, 0);
                        g.drawString(messages[23] + (roundNumber + 1), 26, 18, 17);
                        g.drawString(messages[1], 3, 3, 0);
                    } else {
                        g.drawString(MainClass.instance.playerNames[playerOrder[currentPlayer]], 26, 23, 17);
                        g.drawString(messages[1], 4, 8, 0);
                    }

                    drawMenu(g);
                } else if (this.gameState == 3) {
                    if (playerCount == 1) {
                        drawSingleRound(g, dg);
                    } else {
                        drawRoundTable(g, dg);
                    }

                    drawMenu(g);
                } else if (this.gameState == 6) {
                    drawSelectionBackground(g, dg);
                    g.setFont(hudFont);
                    g.setColor(16777215);
                    StringBuffer name = new StringBuffer().append(MainClass.instance.playerNames[playerOrder[selectedPlayer]]);
                    // Mode 0 final: average time from computeAverage and average points with two
                    // decimals; totalPoints 7 over 3 rounds prints 2, then 700 / 3 % 100 = 33,
                    // giving 2.33.
                    if (MainClass.instance.gameMode == 0) {
                        g.drawString(name.toString(), 25, 3, 17);
                        computeAverage(selectedPlayer);
                        g.drawString(messages[12], 25, 15, 17);
                        // Hundredths under 10 get a leading zero, so 12 and 5 print as 12.05.
                        g.drawString(new StringBuffer().append(averageWhole).append(averageFraction < 10 ? ".0" : ".").append(averageFraction).toString(), 25, 25, 17);
                        g.drawString(messages[11], 25, 35, 17);
                        name = new StringBuffer().append(totalPoints[playerOrder[selectedPlayer]] / scoreDivisor);
                        name.append(".").append(totalPoints[playerOrder[selectedPlayer]] * 100 / scoreDivisor % 100);
                        g.drawString(name.toString(), 25, 45, 17);
                    } else {
                        // Mode 1 final shows only the average total score, formatted the same way.
                        g.drawString(name.toString(), 25, 5, 17);
                        g.drawString(messages[11], 25, 25, 17);
                        name = new StringBuffer().append(totalScores[playerOrder[selectedPlayer]] / scoreDivisor);
                        name.append(".").append(totalScores[playerOrder[selectedPlayer]] * 100 / scoreDivisor % 100);
                        g.drawString(name.toString(), 25, 35, 17);
                    }

                    g.drawString(messages[6], screenWidth / 2, 55, 17);
                    drawMenu(g);
                } else if (this.gameState == 2) {
                    drawGame(dg, g);
                }
            } catch (Exception ignored) {
            }

            // Lets the timer run the next tick.
            frameReady = false;
        }
    }

    /**
     * Clears the menu background and blits the shared selection sprite.
     * Ensures consistent backdrops across selection and standings screens.
     */
    private void drawSelectionBackground(Graphics g, DirectGraphics dg) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Decoded afresh into a temporary buffer each time and drawn at (40, 3).
        short[] frame = new short[selectionSprite.width * selectionSprite.height];
        selectionSprite.decodeFrame(frame, (byte) 0);
        dg.drawPixels(frame, false, 0, selectionSprite.width, 40, 3, selectionSprite.width, selectionSprite.height, 0, 4444);
        frame = null;
    }

    /**
     * Draws the active gameplay screen for the current console mode.
     * Handles level backgrounds, hoops, players, and overlays.
     */
    private void drawGame(DirectGraphics dg, Graphics g) {
        if (MainClass.instance.gameMode == 0) {
            dg.drawImage(backgroundImage, 0, 0, 0, 0);
            // Draw order follows depth: a ball more than 10 units nearer than the net is drawn
            // over it, otherwise the net covers the ball.
            if (depth < targetDepth - 10) {
                drawHopFrame(dg);
                drawPlayerBall(dg);
            } else {
                drawPlayerBall(dg);
                drawHopFrame(dg);
            }

            drawTrolley(dg);
            drawShooter(dg);
            drawMeters(dg, g);
            drawScoreHud(dg, g);
            // One overlay at most, in priority order: pause menu, level done, time out, finish,
            // then the start banner during the first 20 ticks.
            if (menuState != 0) {
                drawMenu(g);
            } else if (levelDone == 1) {
                drawBanner(messages[2], g, 268435200);
            } else if (timeOutShown == 1) {
                drawBanner(messages[3], g, 268369920);
            } else if (finishShown == 1) {
                drawBanner(messages[4], g, 268435200);
            } else if (this.stateTick < 20) {
                drawBanner(messages[1], g, 263127034);
            }
        } else {
            drawBackgroundTiles(dg, g);
            drawSplashBall(dg);
            drawHopOverlay(dg);
            drawDunker(dg);
            drawDefenders(dg, g);
            drawThrowScores(dg, g);

            if (menuState != 0) {
                drawMenu(g);
            } else if (this.stateTick < 20) {
                drawBanner(messages[1], g, 263127034);
            } else if (finishShown == 1) {
                drawBanner(messages[4], g, 268435200);
            } else if (defenderStates[0] != 0 && defenderStates[0] != 127) {
                // While marker 0 counts down, the banner names the coming throw as throwIndex + 2,
                // so 1 before the first throw.
                drawBanner(messages[5] + Integer.toString(throwIndex + 2), g, 268435200);
            }
        }

    }

    /**
     * Shows a floating message bar over the gameplay area.
     */
    private void drawBanner(String text, Graphics g, int color) {
        int y = 20;
        // Mode 1 places the banner 6 pixels lower.
        if (MainClass.instance.gameMode == 1) {
            y = 26;
        }

        g.setColor(0);
        g.fillRoundRect(6, y, 82, 13, 8, 8);
        g.setColor(color);
        g.fillRoundRect(7, y + 1, 80, 11, 8, 8);
        g.setFont(this.hudFont);
        g.setColor(0);
        g.drawString(text, screenWidth / 2, y + 2, 17);
    }

    private void playSound(Sound s) {
        // Silent when sound effects are off or the menu is open; each call plays the sound once.
        if (MainClass.instance.sfxEnabled && menuState == 0) {
            s.play(1);
        }

    }

    private void vibrate(int duration) {
        if (MainClass.instance.vibrationEnabled) {
            try {
                // Vibrates at frequency 100 for the given milliseconds; if the call throws
                // IllegalStateException, vibration is stopped instead.
                DeviceControl.startVibra(100, duration);
            } catch (IllegalStateException e) {
                DeviceControl.stopVibra();
            }

        }
    }

    private void drawMenu(Graphics g) {
        int y = 20;
        // Nothing is drawn while the menu is closed; otherwise a two-row box with the selected row
        // highlighted, 12 pixels per row.
        if (menuState != 0) {
            g.setColor(0);
            g.fillRect(6, y, 82, 26);
            g.setColor(16777215);
            g.fillRect(7, y + 1, 80, 24);
            g.setColor(65535);
            g.fillRect(7, y + 1 + menuSelection * 12, 80, 12);
            g.setFont(hudFont);
            g.setColor(0);
            g.drawString(messages[19], screenWidth / 2, y + 2, 17);
            g.drawString(messages[18], screenWidth / 2, y + 15, 17);
        }

    }

    /**
     * Resets the current slot for a mode 0 round: 99 seconds on the clock, nothing used, no
     * points.
     */
    private void clearPlayerStats() {
        points[currentPlayer] = 0;
        attempts[currentPlayer] = 0;
        secondsLeft[currentPlayer] = 99;
        centiseconds[currentPlayer] = 0;
        secondsUsed[currentPlayer] = 0;
        centisecondsUsed[currentPlayer] = 0;
        timeExpired = 0;
        flashTimer = 0;
    }

    /**
     * Resets the current slot's three mode 1 throw scores and total before its first throw.
     */
    private void clearThrowData() {
        points[currentPlayer] = 0;
        worstThrowIndex[currentPlayer] = 0;
        throwScores[currentPlayer][0] = 0;
        throwScores[currentPlayer][1] = 0;
        throwScores[currentPlayer][2] = 0;
        flashTimer = 0;
    }

    private void updateClock() {
        // Each tick removes 3 centiseconds plus a carry: clockRemainder grows by 5 and yields one
        // extra every second tick, so the clock drops 3, 4, 3, 4, that is 7 per two ticks.
        int increment = 3;
        int accumulator = 5;
        int seconds = 0;
        if (timeExpired == 0) {
            clockRemainder += accumulator;

            if (clockRemainder >= 10) {
                clockRemainder -= 10;
                seconds = 1;
            }

            centiseconds[currentPlayer] -= increment + seconds;
            centisecondsUsed[currentPlayer] += increment + seconds;
            // On a borrow the overshoot becomes centisecondsUsed and 99 is added; 2 minus 4 gives
            // -2, so centisecondsUsed is 2, centiseconds 97, and one second moves from left to
            // used.
            if (centiseconds[currentPlayer] < 0) {
                centisecondsUsed[currentPlayer] = (byte) (-centiseconds[currentPlayer]);
                centiseconds[currentPlayer] += 99;
                --secondsLeft[currentPlayer];
                ++secondsUsed[currentPlayer];
                // Time is up: if the meters have fired (ballLoaded and releaseTimer both 0) or a
                // ball is moving (phase nonzero), timeExpired lets updateTrajectory end the round
                // when the flight ends; otherwise the round ends after 20 ticks.
                if (secondsLeft[currentPlayer] < 0) {
                    if (ballLoaded == 0 && releaseTimer == 0 || phase != 0) {
                        timeExpired = 1;
                    } else {
                        this.scheduleRestart();
                    }

                    // Readings are pinned so the screen shows 00 left and 99.99 used.
                    timeOutShown = 1;
                    secondsLeft[currentPlayer] = 0;
                    centiseconds[currentPlayer] = 0;
                    secondsUsed[currentPlayer] = 99;
                    centisecondsUsed[currentPlayer] = 99;
                }
            }
        }

    }

    /**
     * Ends the round: state 3 after 20 ticks, during which the simulation freezes.
     */
    private void scheduleRestart() {
        pendingTransition = true;
        pendingState = 3;
        timeExpired = 0;
        pendingDelay = 20;
    }

    /**
     * Ends the round after the last throw with the finish banner; mode 0 waits 20 ticks, mode 1
     * waits 30.
     */
    private void triggerFinish() {
        pendingTransition = true;
        pendingState = 3;
        finishShown = 1;
        pendingDelay = (byte) (20 + 10 * MainClass.instance.gameMode);
    }

    /**
     * state 0 records the player who just finished a round; 1 records the final winner.
     */
    private void recordScore(byte state) {
        if (MainClass.instance.gameMode == 0) {
            this.scoreRound(state);
        } else {
            this.scoreRoundTwo(state);
        }

    }

    private void scoreRound(byte state) {
        boolean isBetter = false;
        // Round record order: more points, then more attempts, then fewer seconds used, then fewer
        // centiseconds; times[0..3] hold the record and rankNames[4] its holder.
        if (state == 0) {
            if (points[currentPlayer] > MainClass.instance.times[0]) {
                isBetter = true;
            } else if (points[currentPlayer] == MainClass.instance.times[0]) {
                if (attempts[currentPlayer] > MainClass.instance.times[1]) {
                    isBetter = true;
                } else if (attempts[currentPlayer] == MainClass.instance.times[1]) {
                    if (secondsUsed[currentPlayer] < MainClass.instance.times[2]) {
                        isBetter = true;
                    } else if (secondsUsed[currentPlayer] == MainClass.instance.times[2] && centisecondsUsed[currentPlayer] < MainClass.instance.times[3]) {
                        isBetter = true;
                    }
                }
            }

            if (isBetter == true) {
                // Bit 2 of selection marks a new round record.
                MainClass.instance.selection |= 2;
                MainClass.instance.times[0] = points[currentPlayer];
                MainClass.instance.times[1] = attempts[currentPlayer];
                MainClass.instance.times[2] = secondsUsed[currentPlayer];
                MainClass.instance.times[3] = centisecondsUsed[currentPlayer];
                MainClass.instance.rankNames[4] = MainClass.instance.playerNames[playerOrder[currentPlayer]];
            }

            // Totals are kept by player id so they survive the slot reordering.
            totalPoints[playerOrder[currentPlayer]] += points[currentPlayer];
            totalAttempts[playerOrder[currentPlayer]] += attempts[currentPlayer];
            totalSeconds[playerOrder[currentPlayer]] += secondsUsed[currentPlayer];
            totalCentiseconds[playerOrder[currentPlayer]] += centisecondsUsed[currentPlayer];
        } else {
            isBetter = false;
            // Final: the record for this player count compares average points times 100 (7 points
            // over 3 rounds gives 233), then total attempts, then the lower average time.
            this.computeAverage(selectedPlayer);
            if (totalPoints[playerOrder[selectedPlayer]] * 100 / scoreDivisor > MainClass.instance.scores[playerCount - 1][0]) {
                isBetter = true;
            } else if (totalPoints[playerOrder[selectedPlayer]] * 100 / scoreDivisor == MainClass.instance.scores[playerCount - 1][0]) {
                if (totalAttempts[playerOrder[selectedPlayer]] > MainClass.instance.scores[playerCount - 1][1]) {
                    isBetter = true;
                } else if (totalAttempts[playerOrder[selectedPlayer]] == MainClass.instance.scores[playerCount - 1][1]) {
                    if (averageWhole < MainClass.instance.scores[playerCount - 1][2]) {
                        isBetter = true;
                    } else if (averageWhole == MainClass.instance.scores[playerCount - 1][2] && averageFraction < MainClass.instance.scores[playerCount - 1][3]) {
                        isBetter = true;
                    }
                }
            }

            if (isBetter == true) {
                // Bit 1 marks a new record for this player count.
                MainClass.instance.selection |= 1;
                MainClass.instance.scores[playerCount - 1][0] = totalPoints[playerOrder[selectedPlayer]] * 100 / scoreDivisor;
                MainClass.instance.scores[playerCount - 1][1] = totalAttempts[playerOrder[selectedPlayer]];
                MainClass.instance.scores[playerCount - 1][2] = averageWhole;
                MainClass.instance.scores[playerCount - 1][3] = averageFraction;
                MainClass.instance.rankNames[playerCount - 1] = MainClass.instance.playerNames[playerOrder[selectedPlayer]];
            }
        }

    }

    /**
     * Converts the cumulative seconds/centiseconds for a participant into
     * the global average split reused by leaderboard checks.
     *
     * @param player index of the entrant being evaluated.
     */
    private void computeAverage(byte player) {
        int totalSecondsTmp = totalSeconds[playerOrder[player]];
        int totalCentiTmp = totalCentiseconds[playerOrder[player]];
        // Whole seconds hidden in the centiseconds carry over before dividing, and the remainder
        // of the seconds division moves into hundredths. For 100 s and 250 cs over 3 rounds: 102 s
        // and 50 cs give 34 and (50 + 0) / 3 = 16, that is 34.16.
        int seconds = totalSecondsTmp + totalCentiTmp / 100;
        int centis = totalCentiTmp % 100;
        averageWhole = (byte) (seconds / scoreDivisor);
        averageFraction = (byte) ((centis + seconds % scoreDivisor * 100) / scoreDivisor);
    }

    private void scoreRoundTwo(byte state) {
        // Round record is the highest points alone (times[4], rankLabels[4]); the final record per
        // player count is average points times 100 in scores[..][4].
        if (state == 0) {
            if (points[currentPlayer] > MainClass.instance.times[4]) {
                MainClass.instance.selection |= 2;
                MainClass.instance.times[4] = points[currentPlayer];
                MainClass.instance.rankLabels[4] = MainClass.instance.playerNames[playerOrder[currentPlayer]];
            }

            totalScores[playerOrder[currentPlayer]] += points[currentPlayer];
        } else if (totalScores[playerOrder[selectedPlayer]] * 100 / scoreDivisor > MainClass.instance.scores[playerCount - 1][4]) {
            MainClass.instance.selection |= 1;
            MainClass.instance.scores[playerCount - 1][4] = totalScores[playerOrder[selectedPlayer]] * 100 / scoreDivisor;
            MainClass.instance.rankLabels[playerCount - 1] = MainClass.instance.playerNames[playerOrder[selectedPlayer]];
        }

    }

    private void recordAttempt() {
        // A scoring trajectory earns a point and each shot counts as one attempt; the fifth ball
        // (throwIndex 4) counts double for both.
        if (sweetSpot != 0) {
            ++points[currentPlayer];
            if (throwIndex == 4) {
                ++points[currentPlayer];
            }
        }

        ++attempts[currentPlayer];
        if (throwIndex == 4) {
            ++attempts[currentPlayer];
        }

        // Six flashes of the score cell.
        flashTimer = 6;
    }

    private void recordThrow() {
        throwScores[currentPlayer][throwIndex] = lastThrowScore;
        int total = 0;
        worstThrowIndex[currentPlayer] = 0;
        // After the third throw the lowest score, the first one on ties, is dropped and the other
        // two make points; for 40, 30, 45 index 1 is dropped and points is 85.
        if (throwIndex == 2) {
            int i;
            for (i = 0; i < 3; ++i) {
                if (throwScores[currentPlayer][i] < throwScores[currentPlayer][worstThrowIndex[currentPlayer]]) {
                    worstThrowIndex[currentPlayer] = (byte) i;
                }
            }

            for (i = 0; i < 3; ++i) {
                if (i != worstThrowIndex[currentPlayer]) {
                    total += throwScores[currentPlayer][i];
                }
            }

            points[currentPlayer] = (byte) total;
        }

        flashTimer = 3;
    }

    /**
     * Draws the timer/points HUD during mode 1, including the quick-flash
     * animation triggered after a basket.
     *
     * @param dg direct graphics wrapper for MIDP fast blits.
     * @param g  graphics context used for flash overlays.
     */
    private void drawScoreHud(DirectGraphics dg, Graphics g) {
        // The flash counter runs down only on painted frames where tick % 4 is 0.
        if (flashTimer > 0 && tick % 4 == 0) {
            g.setColor(16777215);
            g.fillRect(59, 0, 18, 10);
            --flashTimer;
        }

        // Points, then divider glyph 1, then attempts, e.g. 07, the glyph, 09.
        drawValueWithMark(dg, 52, 1, points[currentPlayer], attempts[currentPlayer], (byte) 1);
        // Under 10 seconds the time cell blinks red.
        if (secondsLeft[currentPlayer] < 10 && tick % 4 == 0) {
            g.setColor(16711680);
            g.fillRect(2, 2, 24, 8);
        }

        drawPairValue(dg, 2, 2, secondsLeft[currentPlayer], centiseconds[currentPlayer]);
    }

    /**
     * Draws the three throw scores for mode 2, flashing the latest one,
     * and while the bonus is shown the best-throw marker and the total.
     *
     * @param dg direct graphics wrapper for palette-correct sprites.
     * @param g  graphics context used for overlays.
     */
    private void drawThrowScores(DirectGraphics dg, Graphics g) {
        int cellSpacing = 14;

        int i;
        for (i = 0; i < 3; ++i) {
            // Only the cell of the current throw flashes.
            if (flashTimer > 0 && tick % 4 == 0 && i == throwIndex) {
                g.setColor(16777215);
                g.fillRect(10 + i * cellSpacing + 1, 3, 12, 8);
                --flashTimer;
            }

            drawValueWithMark(dg, 10 + i * cellSpacing, 3, throwScores[currentPlayer][i], (byte) 127, (byte) 127);
        }

        // With the finish banner up, the marker blinks over the dropped throw and the total
        // appears in large digits after the three cells.
        if (finishShown == 1) {
            if (tick % 8 < 4) {
                aimSprite.decodeFrame(spriteBuffer, (byte) 0);
                dg.drawPixels(spriteBuffer, true, 0, aimSprite.width, 10 + worstThrowIndex[currentPlayer] * cellSpacing - 1, 4, aimSprite.width, aimSprite.height, 0, 4444);
            }

            drawValueWithMark(dg, 10 + 4 * cellSpacing, 1, points[currentPlayer], (byte) 0, (byte) 127);
        }

    }


    /**
     * Draws a value, with large digits unless {@code secondary} is 127,
     * followed by the mark glyph and two small digits of {@code secondary}
     * unless {@code mark} is 127.
     *
     * @param dg        direct graphics wrapper.
     * @param x         left anchor.
     * @param y         top anchor.
     * @param main      main value to display (score, seconds, etc.).
     * @param secondary trailing digits (attempts, centis) or {@code 127} for small main digits.
     * @param mark      divider glyph index or {@code 127} for none.
     */
    private void drawValueWithMark(DirectGraphics dg, int x, int y, byte main, byte secondary, byte mark) {
        if (secondary != 127) {
            // Bytes stop at 127, so the hundreds digit can only be 1 and taking 100 off once
            // leaves two digits.
            if (main / 100 != 0) {
                dg.drawPixels(digitSprite.frames[main / 100], true, 0, digitSprite.width, x, y, digitSprite.width, digitSprite.height, 0, 4444);
                main = (byte) (main - 100);
            }

            // x moves 8 pixels right, so the divider and trailing digits below sit relative to the
            // shifted position: for x 52, tens at 60, ones at 68, glyph at 75, trailing digits at
            // 80 and 86.
            x += 8;
            dg.drawPixels(digitSprite.frames[main / 10], true, 0, digitSprite.width, x, y, digitSprite.width, digitSprite.height, 0, 4444);
            dg.drawPixels(digitSprite.frames[main % 10], true, 0, digitSprite.width, x + 8, y, digitSprite.width, digitSprite.height, 0, 4444);
        } else {
            dg.drawPixels(smallDigitSprite.frames[main / 10], true, 0, smallDigitSprite.width, x, y, smallDigitSprite.width, smallDigitSprite.height, 0, 4444);
            dg.drawPixels(smallDigitSprite.frames[main % 10], true, 0, smallDigitSprite.width, x + 5, y, smallDigitSprite.width, smallDigitSprite.height, 0, 4444);
        }

        // mark selects a glyph stored after the ten digits, frame 10 + mark.
        if (mark != 127) {
            dg.drawPixels(smallDigitSprite.frames[10 + mark], true, 0, smallDigitSprite.width, x + 15, y + 1, smallDigitSprite.width, smallDigitSprite.height, 0, 4444);
            dg.drawPixels(smallDigitSprite.frames[secondary / 10], true, 0, smallDigitSprite.width, x + 20, y + 1, smallDigitSprite.width, smallDigitSprite.height, 0, 4444);
            dg.drawPixels(smallDigitSprite.frames[secondary % 10], true, 0, smallDigitSprite.width, x + 26, y + 1, smallDigitSprite.width, smallDigitSprite.height, 0, 4444);
        }

    }

    /**
     * Draws the two small digits of a value, the separator glyph and the
     * tens digit of the second value (used for time values).
     */
    private void drawPairValue(DirectGraphics dg, int x, int y, byte main, byte secondary) {
        // For 45 and 73 this draws 4, 5, the separator, then 7; the units of the second value are
        // not drawn.
        dg.drawPixels(smallDigitSprite.frames[main / 10], true, 0, smallDigitSprite.width, x, y, smallDigitSprite.width, smallDigitSprite.height, 0, 4444);
        dg.drawPixels(smallDigitSprite.frames[main % 10], true, 0, smallDigitSprite.width, x + 6, y, smallDigitSprite.width, smallDigitSprite.height, 0, 4444);
        dg.drawPixels(smallDigitSprite.frames[10], true, 0, smallDigitSprite.width, x + 11, y, smallDigitSprite.width, smallDigitSprite.height, 0, 4444);
        dg.drawPixels(smallDigitSprite.frames[secondary / 10], true, 0, smallDigitSprite.width, x + 16, y, smallDigitSprite.width, smallDigitSprite.height, 0, 4444);
    }

    /**
     * Renders the multi-player standings table, highlighting the last
     * thrower and marking eliminated players.
     */
    private void drawRoundTable(Graphics g, DirectGraphics dg) {
        int y = 10;
        drawRoundHeader(g);

        int i;
        for (i = 0; i < playerCount; ++i) {
            StringBuffer nameBuffer = new StringBuffer().append(MainClass.instance.playerNames[playerOrder[i]]);
            StringBuffer markBuffer = new StringBuffer();
            // The last thrower's row blinks for the first 15 ticks, lit on three ticks of every
            // four.
            if (lastThrowerId == playerOrder[i] && stateTick < 15) {
                if (stateTick % 4 > 0) {
                    fillRowBackground(i, g, y);
                }
            } else if (playerState[i] == 0 && stateTick > 15) {
                // After 15 ticks the slot placed last this round alternates every 4 ticks between
                // the mark text and its figures.
                fillRowBackground(i, g, y);
                if (stateTick > 15) {
                    if (tick % 8 > 4) {
                        markBuffer.append(messages[14]);
                    } else {
                        drawPlayerRow(dg, y, i);
                    }
                }
            } else if (playerState[i] == 2) {
                // Players eliminated in earlier rounds get the mark text in their own color with
                // no bar.
                markBuffer.append(messages[14]);
                g.setColor(barColors[playerOrder[i]]);
            } else {
                fillRowBackground(i, g, y);
            }

            g.drawString(nameBuffer.toString(), 1, y + 1, 0);
            g.drawString(markBuffer.toString(), 32, y + 1, 0);
            // Figures show for players who threw this round, and for the one placed last until its
            // blinking starts.
            if (playerState[i] == 1 || stateTick < 15 && playerState[i] == 0) {
                drawPlayerRow(dg, y, i);
            }

            y += 10;
        }

        // The prompt appears after 15 ticks, when key presses start advancing the screen.
        if (stateTick > 15) {
            g.setColor(16777215);
            g.drawString(messages[6], screenWidth / 2, 55, 17);
        }

    }

    /**
     * Presents the progress screen for solo play against the qualifying
     * score and plays the matching sound.
     */
    private void drawSingleRound(Graphics g, DirectGraphics dg) {
        int y = 10;
        // roundNumber was raised on entering this state, so index roundNumber - 1 is the round
        // just played.
        int requiredScore = qualifyScores[MainClass.instance.gameMode][roundNumber - 1];
        g.setFont(hudFont);
        drawRoundHeader(g);
        g.drawString(new StringBuffer().append(messages[15]).append(roundNumber).append(" ").append(messages[21]).append(" ").append(requiredScore).toString(), screenWidth / 2, 25, 17);
        fillRowBackground(0, g, y);
        g.drawString(new StringBuffer().append(MainClass.instance.playerNames[playerOrder[0]]).toString(), 1, y + 1, 0);
        StringBuffer statusText = new StringBuffer();
        Sound effect;
        // The outcome is decided here in paint: selectedPlayer 14 makes the next advance end the
        // game, 0 continues.
        if (requiredScore > points[0]) {
            statusText.append(messages[24]);
            selectedPlayer = 14;
            effect = missSound;
        } else {
            statusText.append(messages[22]);
            selectedPlayer = 0;
            effect = cheerSound;
        }

        // The verdict blinks over a 16-tick cycle and its sound plays at tick 9 of each cycle.
        if (tick % 16 > 8) {
            g.drawString(statusText.toString(), screenWidth / 2, 40, 17);
            if (tick % 16 == 9) {
                playSound(effect);
            }
        }

        drawPlayerRow(dg, y, 0);
        g.setColor(16777215);
        g.drawString(messages[6], screenWidth / 2, 55, 17);
    }

    /**
     * Fills a standings row background with the player's palette color.
     */
    private void fillRowBackground(int row, Graphics g, int y) {
        g.setColor(barColors[playerOrder[row]]);
        // Rows are a fixed 96 pixels wide.
        g.fillRect(0, y, 96, 10);
        g.setColor(16777215);
    }

    /**
     * Draws the table header describing the metric columns for mode 1 or 2.
     */
    private void drawRoundHeader(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(hudFont);
        g.setColor(16777215);
        StringBuffer header;
        if (MainClass.instance.gameMode == 0) {
            // Spaces pad the titles over the figure columns.
            header = new StringBuffer().append("        ").append(messages[11]).append("    ").append(messages[12]);
        } else {
            header = new StringBuffer().append("          ").append(messages[11]);
        }

        g.drawString(header.toString(), 6, 1, 0);
    }

    /**
     * Paints a single player's row with the appropriate metrics
     * for the active game mode.
     *
     * @param dg    direct graphics used to draw the counters.
     * @param y     vertical offset for the row.
     * @param index player slot that maps to the HUD values.
     */
    private void drawPlayerRow(DirectGraphics dg, int y, int index) {
        if (MainClass.instance.gameMode == 0) {
            drawValueWithMark(dg, 22, y + 1, points[index], attempts[index], (byte) 1);
            drawPairValue(dg, 70, y + 2, secondsUsed[index], centisecondsUsed[index]);
        } else {
            // Mode 1 row: three small throw scores 14 pixels apart, the marker over the dropped
            // one, then the total.
            drawValueWithMark(dg, 28, y + 2, throwScores[index][0], (byte) 127, (byte) 127);
            drawValueWithMark(dg, 42, y + 2, throwScores[index][1], (byte) 127, (byte) 127);
            drawValueWithMark(dg, 56, y + 2, throwScores[index][2], (byte) 127, (byte) 127);
            aimSprite.decodeFrame(spriteBuffer, (byte) 0);
            dg.drawPixels(spriteBuffer, true, 0, aimSprite.width, 28 + worstThrowIndex[index] * 14 - 1, y + 3, aimSprite.width, aimSprite.height, 0, 4444);
            drawValueWithMark(dg, 70, y + 1, points[index], (byte) 0, (byte) 127);
        }

    }

    /**
     * Restores scroll and speed for a new throw; updateScroll then derives index, shift and
     * remainder for scrollX 0.
     */
    private void resetScroll() {
        scrollX = 0;
        scrollTileIndex = 0;
        scrollActive = 0;
        scrollSpeed = 4;
        updateScroll();
    }

    private void updateScroll() {
        // For scrollX 40: column 1, shift -5, remainder 109. Scrolling stops at 149, column 4 with
        // shift -9.
        int TILE_WIDTH = 35;
        scrollTileIndex = (byte) (scrollX / TILE_WIDTH);
        scrollShift = -(scrollX % TILE_WIDTH);
        if (scrollX > 149) {
            scrollShift = -9;
            scrollX = 149;
        }

        scrollRemain = (short) (149 - scrollX);
    }

    private void drawBackgroundTiles(DirectGraphics dg, Graphics g) {
        int TILE_WIDTH = 35;
        // Three rows: the top tile repeated, then two court rows picked from courtTiles by column,
        // each column 35 pixels wide.
        int topRow = tileImages[0].getHeight();
        int bottomRow = tileImages[1].getHeight() + topRow;
        g.drawImage(tileImages[0], scrollShift, 0, 0);
        g.drawImage(tileImages[0], TILE_WIDTH + scrollShift, 0, 0);
        g.drawImage(tileImages[0], TILE_WIDTH * 2 + scrollShift, 0, 0);
        g.drawImage(tileImages[courtTiles[0][scrollTileIndex]], scrollShift, topRow, 0);
        g.drawImage(tileImages[courtTiles[0][scrollTileIndex + 1]], TILE_WIDTH + scrollShift, topRow, 0);
        g.drawImage(tileImages[courtTiles[0][scrollTileIndex + 2]], TILE_WIDTH * 2 + scrollShift, topRow, 0);
        g.drawImage(tileImages[courtTiles[1][scrollTileIndex]], scrollShift, bottomRow, 0);
        g.drawImage(tileImages[courtTiles[1][scrollTileIndex + 1]], TILE_WIDTH + scrollShift, bottomRow, 0);
        g.drawImage(tileImages[courtTiles[1][scrollTileIndex + 2]], TILE_WIDTH * 2 + scrollShift, bottomRow, 0);
        // A fourth column fills the right edge until scrollX passes 140.
        if (scrollX <= 140) {
            g.drawImage(tileImages[0], TILE_WIDTH * 3 + scrollShift, 0, 0);
            g.drawImage(tileImages[courtTiles[0][scrollTileIndex + 3]], TILE_WIDTH * 3 + scrollShift, topRow, 0);
            g.drawImage(tileImages[courtTiles[1][scrollTileIndex + 3]], TILE_WIDTH * 3 + scrollShift, bottomRow, 0);
        }

        // Past scrollX 100 the hoop tiles slide in by scrollRemain, reaching x 63 and 88 when
        // scrolling ends.
        if (scrollX > 100) {
            dg.drawImage(tileImages[11], 63 + scrollRemain, 1, 0, 0);
            dg.drawImage(tileImages[12], 88 + scrollRemain, 15, 0, 0);
        }

    }

    private void setupHoopPositions() {
        int SPACING = 2;
        // Each level moves the aim target and the second frame 2 pixels toward the first.
        int HOOP_OFFSET = levelIndex * 2;

        // On side -1 every position is measured from the right edge of the screen and the
        // horizontal sprites are flipped.
        if (courtSide == -1) {
            hoopLeftX = (short) (screenWidth - 2 - hoopSprite.frameSizes[0]);
            hoopRightX = (short) (screenWidth - (44 - HOOP_OFFSET) - hoopSprite.frameSizes[2]);
            rimLeftX = (short) (screenWidth - 12 - hoopSprite.frameSizes[1]);
            rimRightX = (short) (screenWidth - 11 - hoopSprite.frameSizes[3]);
            flipFlag = 8192;
            meterX = (short) (hoopLeftX + hoopSprite.frameSizes[0] - 2);
            meterMinX = hoopLeftX;
            meterMaxX = (short) (hoopLeftX + hoopSprite.frameSizes[0] - 34);
            aimTargetX = (short) (hoopLeftX + 8 + HOOP_OFFSET);
        } else {
            // Side 1: the cursor starts at x 3, runs to meterMinX at the far end of the bar, then
            // settles between meterMaxX (35) and that end.
            hoopLeftX = 2;
            hoopRightX = (short) (44 - HOOP_OFFSET);
            rimLeftX = 12;
            rimRightX = 11;
            flipFlag = 0;
            meterX = (short) (hoopLeftX + 1);
            meterMinX = (short) (hoopLeftX + hoopSprite.frameSizes[0] - 1);
            meterMaxX = (short) (hoopLeftX + 34 - 1);
            aimTargetX = (short) (hoopLeftX + 47 - HOOP_OFFSET);
        }

        // Loading: the cursor moves at speed 2, the vertical bar starts near the bottom of the
        // rotated meter, and the release timer is off.
        ballY = 44;
        meterDirection = (byte) (1 * courtSide);
        ballLoaded = 1;
        meterSpeed = 2;
        barX = rimLeftX;
        barY = (short) (8 + hoopSprite.frameSizes[0] - SPACING);
        barLimitY = (short) (8 + hoopSprite.frameSizes[0] - 34);
        aimTargetY = 18;
        releaseTimer = 0;
    }

    private void setupDefenders() {
        // Each marker's target is 8 pixels past its width from dunkSetups; it waits its configured
        // delay plus 20 ticks, then starts at the right end of the bar.
        byte index = playerIndex;
        defenderWidth = new byte[3];
        defenderWidth[0] = dunkSetups[index][2];
        defenderWidth[1] = dunkSetups[index][3];
        defenderWidth[2] = dunkSetups[index][4];
        defenderMaxX = new short[3];
        defenderMaxX[0] = (short) (2 + defenderWidth[0] + 6);
        defenderMaxX[1] = (short) (2 + defenderWidth[1] + 6);
        defenderMaxX[2] = (short) (2 + defenderWidth[2] + 6);
        int delay = 20;
        defenderStates = new byte[3];
        defenderStates[0] = (byte) (dunkSetups[index][5] + delay);
        defenderStates[1] = (byte) (dunkSetups[index][6] + delay);
        defenderStates[2] = (byte) (dunkSetups[index][7] + delay);
        defenderX = new short[3];
        defenderX[0] = (short) (hoopSprite.frameSizes[0] + hoopSprite.frameSizes[2] - 6);
        defenderX[1] = (short) (hoopSprite.frameSizes[0] + hoopSprite.frameSizes[2] - 6);
        defenderX[2] = (short) (hoopSprite.frameSizes[0] + hoopSprite.frameSizes[2] - 6);
    }

    /**
     * Moves the meter cursor back and forth and, once released, raises the
     * bar until it reaches the top and launches the throw.
     */
    private void updateMeters() {
        if (stateTick >= 20 && menuState == 0) {
            // Side 1: rightward until meterMinX, then leftward to meterMaxX, where speed drops to
            // 1 for good; side -1 mirrors this with the comparisons swapped.
            if (ballLoaded > 0) {
                meterX += meterDirection * meterSpeed;
                if (courtSide == -1) {
                    if (meterDirection == -1 && meterX <= meterMinX) {
                        meterX = meterMinX;
                        meterDirection = (byte) (-meterDirection);
                    } else if (meterDirection == 1 && meterX >= meterMaxX) {
                        meterSpeed = 1;
                        meterX = meterMaxX;
                        meterDirection = (byte) (-meterDirection);
                    }
                } else if (meterDirection == 1 && meterX >= meterMinX) {
                    meterX = meterMinX;
                    meterDirection = (byte) (-meterDirection);
                } else if (meterDirection == -1 && meterX <= meterMaxX) {
                    meterSpeed = 1;
                    meterX = meterMaxX;
                    meterDirection = (byte) (-meterDirection);
                }
            }

            // After the 12-tick pause the bar rises 2 pixels per tick and fires the shot by itself
            // at y 10.
            if (releaseTimer > 0 && releaseTimer > 12) {
                barY -= 2;
                if (barY <= 10) {
                    releaseTimer = 0;
                    setSequence((byte) 1);
                    computeShotTrajectory();
                }
            }

        }

    }

    /**
     * Slides the active markers left, counts down the waiting ones, and
     * triggers the next step when the first or last marker reaches its end.
     */
    private void updateDefenders() {
        if (stateTick >= 20 && menuState == 0) {
            for (int i = 0; i < 3; ++i) {
                // Moving markers slide 2 pixels per tick and stop by themselves at x 2, with the
                // same effect as key 5.
                if (defenderStates[i] == 0) {
                    defenderX[i] -= 2;
                    if (defenderX[i] <= 2) {
                        if (i == 0) {
                            this.beginBlockSequence();
                        } else if (i == 2) {
                            this.computeBlockScore();
                        }

                        defenderStates[i] = 127;
                    }
                } else if (defenderStates[i] != 127) {
                    --defenderStates[i];
                }
            }

        }

    }

    private void updateRelease() {
        if (stateTick >= 20) {
            // Counts the pause after the cursor stops and halts at 13, which updateMeters and
            // drawMeters read as the bar phase.
            if (releaseTimer > 0 && releaseTimer <= 12) {
                ++releaseTimer;
            }

            // A queued reload happens once the ball is more than 6 frames into flight, so the next
            // aim overlaps the flight.
            if (queuedShot == 1 && phase == 2 && flightFrame > 6 && throwIndex != 4) {
                setupHoopPositions();
                queuedShot = 0;
            }

        }
    }

    /**
     * Renders the meter cursor, release bar, and rim animations for each court
     * side so the timing UI matches the current ball handler.
     */
    private void drawMeters(DirectGraphics dg, Graphics g) {
        if (stateTick >= 20) {
            // The meter in use is drawn from hoopSprite and the other from altHoopSprite: the
            // horizontal one while the cursor moves and during the pause, the vertical one once
            // the bar rises.
            if (ballLoaded == 0) {
                if (releaseTimer > 0 && releaseTimer <= 12) {
                    this.drawHoop(dg, 0, 0);
                    this.drawHoop(dg, 1, 1);
                } else {
                    this.drawHoop(dg, 0, 1);
                    this.drawHoop(dg, 1, 0);
                }
            } else {
                this.drawHoop(dg, 1, 1);
                this.drawHoop(dg, 0, 0);
            }

            // A moving cursor is 2 pixels wide, a stopped one 1.
            if (ballLoaded != 0) {
                g.setColor(0);
                g.fillRect(meterX - 1, ballY - 1, 4, 8);
                g.setColor(16777215);
                g.fillRect(meterX, ballY, 2, 6);
            } else {
                g.setColor(0);
                g.fillRect(meterX - 1, ballY - 1, 3, 8);
                g.setColor(16777215);
                g.fillRect(meterX, ballY, 1, 6);
            }

            // Likewise the bar is 2 pixels tall only while rising.
            if (releaseTimer != 0 && releaseTimer > 12) {
                g.setColor(0);
                g.fillRect(barX - 1, barY - 1, 8, 4);
                g.setColor(16777215);
                g.fillRect(barX, barY, 6, 2);
            } else {
                g.setColor(0);
                g.fillRect(barX - 1, barY - 1, 8, 3);
                g.setColor(16777215);
                g.fillRect(barX, barY, 6, 1);
            }

        }
    }

    /**
     * col 0 draws the horizontal meter at y 44 with the side's flip; col 1 draws the same frames
     * rotated by 90 degrees at y 8 as the vertical meter; color picks hoopSprite or altHoopSprite,
     * with frame sizes taken from hoopSprite either way.
     */
    private void drawHoop(DirectGraphics dg, int col, int color) {
        if (col == 0) {
            if (color == 0) {
                dg.drawPixels(hoopSprite.frames[0], true, 0, hoopSprite.frameSizes[0], hoopLeftX, 44, hoopSprite.frameSizes[0], hoopSprite.frameSizes[1], flipFlag, 4444);
                dg.drawPixels(hoopSprite.frames[1], true, 0, hoopSprite.frameSizes[2], hoopRightX, 43, hoopSprite.frameSizes[2], hoopSprite.frameSizes[3], flipFlag, 4444);
            } else {
                dg.drawPixels(altHoopSprite.frames[0], true, 0, hoopSprite.frameSizes[0], hoopLeftX, 44, hoopSprite.frameSizes[0], hoopSprite.frameSizes[1], flipFlag, 4444);
                dg.drawPixels(altHoopSprite.frames[1], true, 0, hoopSprite.frameSizes[2], hoopRightX, 43, hoopSprite.frameSizes[2], hoopSprite.frameSizes[3], flipFlag, 4444);
            }

        } else if (color == 0) {
            dg.drawPixels(hoopSprite.frames[0], true, 0, hoopSprite.frameSizes[0], rimLeftX, 8, hoopSprite.frameSizes[0], hoopSprite.frameSizes[1], 90, 4444);
            dg.drawPixels(hoopSprite.frames[1], true, 0, hoopSprite.frameSizes[2], rimRightX, 8, hoopSprite.frameSizes[2], hoopSprite.frameSizes[3], 90, 4444);
        } else {
            dg.drawPixels(altHoopSprite.frames[0], true, 0, hoopSprite.frameSizes[0], rimLeftX, 8, hoopSprite.frameSizes[0], hoopSprite.frameSizes[1], 90, 4444);
            dg.drawPixels(altHoopSprite.frames[1], true, 0, hoopSprite.frameSizes[2], rimRightX, 8, hoopSprite.frameSizes[2], hoopSprite.frameSizes[3], 90, 4444);
        }

    }

    private void drawDefenders(DirectGraphics dg, Graphics g) {
        // Only the first marker not yet stopped uses hoopSprite; stopped markers and those after
        // it use altHoopSprite.
        int color = 0;

        for (int i = 0; i < 3; ++i) {
            if (defenderStates[i] == 127) {
                drawDefender(dg, g, (byte) 1, i);
            } else {
                drawDefender(dg, g, (byte) color, i);
            }

            if (defenderStates[i] != 127) {
                color = 1;
            }
        }

    }

    private void drawDefender(DirectGraphics dg, Graphics g, byte color, int row) {
        int START_X = 0;
        // Rows lie 6 pixels apart from y 48; frame 2 marks the target at x 1 + width, and the
        // bar's second frame disappears once the marker stops.
        int MDF_Y = 48 + 6 * row;
        if (color == 0) {
            dg.drawPixels(hoopSprite.frames[0], true, 0, hoopSprite.frameSizes[0], START_X, MDF_Y, hoopSprite.frameSizes[0], hoopSprite.frameSizes[1], 0, 4444);
            if (defenderStates[row] != 127) {
                dg.drawPixels(hoopSprite.frames[1], true, 0, hoopSprite.frameSizes[2], START_X + hoopSprite.frameSizes[0], MDF_Y + 1, hoopSprite.frameSizes[2], hoopSprite.frameSizes[3], 0, 4444);
            }

            dg.drawPixels(hoopSprite.frames[2], true, 0, hoopSprite.frameSizes[4], 2 + defenderWidth[row] - 1, MDF_Y - 1, hoopSprite.frameSizes[4], hoopSprite.frameSizes[5], 0, 4444);
        } else {
            dg.drawPixels(altHoopSprite.frames[0], true, 0, altHoopSprite.frameSizes[0], START_X, MDF_Y, altHoopSprite.frameSizes[0], altHoopSprite.frameSizes[1], 0, 4444);
            if (defenderStates[row] != 127) {
                dg.drawPixels(altHoopSprite.frames[1], true, 0, altHoopSprite.frameSizes[2], START_X + hoopSprite.frameSizes[0], MDF_Y + 1, altHoopSprite.frameSizes[2], altHoopSprite.frameSizes[3], 0, 4444);
            }

            dg.drawPixels(altHoopSprite.frames[2], true, 0, altHoopSprite.frameSizes[4], 2 + defenderWidth[row] - 1, MDF_Y - 1, altHoopSprite.frameSizes[4], altHoopSprite.frameSizes[5], 0, 4444);
        }

        if (defenderStates[row] == 0) {
            g.setColor(0);
            g.fillRect(defenderX[row] - 1, MDF_Y - 1, 4, 7);
            g.setColor(16777215);
            g.fillRect(defenderX[row], MDF_Y, 2, 5);
        } else {
            g.setColor(0);
            g.fillRect(defenderX[row] - 1, MDF_Y - 1, 3, 7);
            g.setColor(16777215);
            g.fillRect(defenderX[row], MDF_Y, 1, 5);
        }

    }

    /**
     * Picks the shot trajectory from the meter and bar positions relative
     * to the aim target; the farther off, the less likely the first table
     * is used.
     */
    private void computeShotTrajectory() {
        // Signed offsets from the target, halved and mirrored by court side, become table indexes;
        // their absolute values decide the hit chance.
        int normalized = (meterX - aimTargetX) * courtSide >> 1;
        int verticalRatio = barY - aimTargetY >> 1;
        int horizontalDistance = Math.abs(meterX - aimTargetX);
        int verticalDistance = Math.abs(barY - aimTargetY);
        int diff = horizontalDistance + verticalDistance >> 1;

        int nearChance;
        int farChance;
        // The smaller distance, halved, sets the chances: 60/30, 30/15 or 15/7 percent.
        switch ((horizontalDistance < verticalDistance ? horizontalDistance : verticalDistance) >> 1) {
            case 0:
                nearChance = 60;
                farChance = 30;
                break;
            case 1:
                nearChance = 30;
                farChance = 15;
                break;
            default:
                nearChance = 15;
                farChance = 7;
                break;
        }

        byte[][] shotTrajectory;
        // A combined distance of 2 or less always uses the hit table; 3 uses the near chance, 4
        // the far one, more always the miss table. For h 4 and v 2: diff 3 and min 2 >> 1 = 1, so
        // 30 percent.
        if (diff > 2) {
            int probability;
            if (diff <= 3) {
                probability = nearChance;
            } else if (diff <= 4) {
                probability = farChance;
            } else {
                probability = 0;
            }

            if (this.randomUpTo(100) < probability) {
                shotTrajectory = hitTrajectories;
            } else {
                shotTrajectory = missTrajectories;
            }
        } else {
            shotTrajectory = hitTrajectories;
        }

        if (normalized > 4) {
            normalized = 4;
        }

        if (normalized < -4) {
            normalized = -4;
        }

        if (verticalRatio > 4) {
            verticalRatio = 4;
        }

        if (verticalRatio < -4) {
            verticalRatio = -4;
        }

        // Clamped to -4..4 and shifted to 0..8; meterX 50 against 49 and barY 20 against 18 give
        // row 5, column 4.
        normalized += 4;
        verticalRatio += 4;
        trajectoryIndex = shotTrajectory[verticalRatio][normalized];
        // throwDirection is -1 unless the column is 0, that is unless the offset was clamped at
        // -4.
        throwDirection = 1;
        if (normalized > 0) {
            throwDirection = -1;
        }

        sweetSpot = basketFrames[trajectoryIndex];
    }

    private void computeBlockScore() {
        int target = 50;
        // Each marker adds a score looked up by half its distance from its target; a total of 40
        // leaves 50 - 40 = 10, not above 14, so trajectory 12 and score 40 stand.
        lastThrowScore = (byte) (markerScores[0][Math.abs(defenderX[0] - defenderMaxX[0]) >> 1]
                + markerScores[1][Math.abs(defenderX[1] - defenderMaxX[1]) >> 1]
                + markerScores[2][Math.abs(defenderX[2] - defenderMaxX[2]) >> 1]);

        int diff = target - lastThrowScore;
        // A total under 36 is replaced by 30 with trajectory 13; stepAnimationAlt then picks
        // outcome set 4 for exactly 30.
        if (diff > 14) {
            lastThrowScore = 30;
            trajectoryIndex = 13;
        } else {
            trajectoryIndex = 12;
        }
        throwDirection = 1;
        // Mode 1 projects without mirroring.
        courtSide = 1;
    }

    private void setupPlayers(byte playerCount) {
        this.playerCount = playerCount;
        // 3 averages over three solo rounds; with more players one drops out per round, so the
        // winner plays playerCount - 1 rounds.
        scoreDivisor = 3;
        if (this.playerCount > 1) {
            scoreDivisor = (byte) (this.playerCount - 1);
        }

        points = new byte[this.playerCount];
        attempts = new byte[this.playerCount];
        secondsLeft = new byte[this.playerCount];
        centiseconds = new byte[this.playerCount];
        secondsUsed = new byte[this.playerCount];
        centisecondsUsed = new byte[this.playerCount];
        playerState = new byte[this.playerCount];
        playerOrder = new byte[this.playerCount];
        totalPoints = new int[this.playerCount];
        totalAttempts = new int[this.playerCount];
        totalSeconds = new int[this.playerCount];
        totalCentiseconds = new int[this.playerCount];

        for (int i = 0; i < this.playerCount; ++i) {
            totalPoints[i] = 0;
            totalAttempts[i] = 0;
            totalSeconds[i] = 0;
            totalCentiseconds[i] = 0;
            playerState[i] = 3;
            // A random start id moves up, wrapping at playerCount, until unused, rescanning from
            // the first slot after each move; for three players picks 1, 1, 2 give order 1, 2, 0.
            int player = this.randomUpTo(this.playerCount - 1);

            for (int j = 0; j < i; ++j) {
                if (playerOrder[j] == player) {
                    ++player;
                    if (player == this.playerCount) {
                        player = 0;
                    }

                    j = -1;
                }
            }
            playerOrder[i] = (byte) player;
        }

        currentPlayer = 0;
    }

    private void setupPlayersMode2(byte playerCount) {
        this.playerCount = playerCount;
        scoreDivisor = 3;
        if (this.playerCount > 1) {
            scoreDivisor = (byte) (this.playerCount - 1);
        }

        points = new byte[this.playerCount];
        worstThrowIndex = new byte[this.playerCount];
        throwScores = new byte[this.playerCount][3];
        playerState = new byte[this.playerCount];
        playerOrder = new byte[this.playerCount];
        sequenceOrder = new byte[9];
        totalScores = new int[this.playerCount];

        for (int i = 0; i < this.playerCount; ++i) {
            totalScores[i] = 0;
            playerState[i] = 3;
            int player = this.randomUpTo(this.playerCount - 1);

            for (int j = 0; j < i; ++j) {
                if (playerOrder[j] == player) {
                    ++player;
                    if (player == this.playerCount) {
                        player = 0;
                    }

                    j = -1;
                }
            }

            playerOrder[i] = (byte) player;
        }

        int SEQUENCE_COUNT = 9;

        // The nine mode 1 sequences are shuffled the same way; three are used per round.
        for (int i = 0; i < SEQUENCE_COUNT; ++i) {
            int sequence = this.randomUpTo(SEQUENCE_COUNT - 1);

            for (int j = 0; j < i; ++j) {
                if (sequenceOrder[j] == sequence) {
                    ++sequence;
                    if (sequence == SEQUENCE_COUNT) {
                        sequence = 0;
                    }

                    j = -1;
                }
            }

            sequenceOrder[i] = (byte) sequence;
        }

        currentPlayer = 0;
    }

    private void loadCharacterSprite() {
        System.gc();
        // Mode 0 loads the shooter frames in the player's palette; mode 1 only sets the palette.
        if (MainClass.instance.gameMode == 0) {
            characterSprite.paletteIndex = shooterPalettes[playerOrder[currentPlayer]];
            characterSprite.loadShortFrames((byte) 1);
        } else {
            characterSprite.paletteIndex = dunkPalettes[playerOrder[currentPlayer]];
        }
    }

    private void setupOpponentSequence() {
        System.gc();
        // Takes the next sequence from the shuffled order and advances the index.
        playerIndex = sequenceOrder[sequenceIndex];
        ++sequenceIndex;
        // Element 0 holds a count followed by frame ids; count + 1 bounds how many steps could be
        // flagged.
        byte count = (byte) (dunkLastSteps[playerIndex + 5] + 1);
        byte[] frames = new byte[count + 1];
        frames[0] = count;

        byte f = 0;
        for (int i = 0; i < frames[0]; ++i) {
            // Only steps flagged 1 in column 3 draw from dunkSprite (see drawDunker), so only
            // their frames are collected.
            if (shotPaths[playerIndex + 5][i][3] == 1) {
                frames[f + 1] = (byte) shotPaths[playerIndex + 5][i][0];
                ++f;
            }
        }

        // The real count replaces the bound before sorting, so sortBytes sees only collected ids.
        frames[0] = f;
        this.sortBytes(frames);
        dunkSprite.paletteIndex = dunkPalettes[playerOrder[currentPlayer]];
        dunkSprite.loadSelectedFrames(frames);
        frames = null;
    }

    /**
     * Bubble sort of arr[1..arr[0]] ascending; element 0 holds the count and never moves, so {3,
     * 7, 2, 5} becomes {3, 2, 5, 7}.
     */
    private void sortBytes(byte[] arr) {
        for (int i = 0; i < arr[0] - 1; ++i) {
            for (int j = 0; j < arr[0] - 1; ++j) {
                if (arr[j + 1] > arr[j + 2]) {
                    byte tmp = arr[j + 1];
                    arr[j + 1] = arr[j + 2];
                    arr[j + 2] = tmp;
                }
            }
        }

    }

    private void beginBlockSequence() {
        // Stopping marker 0 starts scrolling, switches to animation set 1 and counts the throw.
        scrollActive = 1;
        startSequence((byte) 1);
        this.beginNextThrow();
    }

    private byte pickNextPlayer() {
        // Counts the leading slots that threw this round; candidate is the first that did not, or
        // playerCount when all did.
        int finishedCount = 0;
        byte candidate = (byte) playerCount;

        for (int i = 0; i < playerCount; ++i) {
            if (playerState[i] != 1) {
                candidate = (byte) i;
                break;
            }

            ++finishedCount;
        }

        // After ranking, the slot just before candidate, the worst of those who threw, is marked 0
        // as placed last.
        this.sortPlayers();
        playerState[candidate - 1] = 0;

        // With only two players in the round the game ends with slot 0 as winner; otherwise a new
        // round follows (15).
        if (finishedCount == 2) {
            return 0;
        }
        return 15;
    }

    private void sortPlayers() {
        if (MainClass.instance.gameMode == 0) {
            this.sortPlayersByScore();
        } else {
            this.sortPlayersByPoints();
        }

    }

    private void sortPlayersByScore() {
        // Moves a slot up only when the one below threw this round and ranks higher: more points,
        // then more attempts, then more seconds left, then more centiseconds, with a coin flip on
        // full ties. Each per-slot array is swapped along with playerOrder.
        for (int i = 0; i < playerCount - 1; ++i) {
            for (int j = 0; j < playerCount - 1; ++j) {
                boolean swap = false;
                if (playerState[j + 1] == 1) {
                    if (points[j] < points[j + 1]) {
                        swap = true;
                    } else if (points[j] == points[j + 1]) {
                        if (attempts[j] < attempts[j + 1]) {
                            swap = true;
                        } else if (attempts[j] == attempts[j + 1]) {
                            if (secondsLeft[j] < secondsLeft[j + 1]) {
                                swap = true;
                            } else if (secondsLeft[j] == secondsLeft[j + 1]) {
                                if (centiseconds[j] < centiseconds[j + 1]) {
                                    swap = true;
                                } else if (centiseconds[j] == centiseconds[j + 1] && randomUpTo(100) < 50) {
                                    swap = true;
                                }
                            }
                        }
                    }
                }

                if (swap) {
                    byte tmp = secondsLeft[j];
                    secondsLeft[j] = secondsLeft[j + 1];
                    secondsLeft[j + 1] = tmp;
                    tmp = centiseconds[j];
                    centiseconds[j] = centiseconds[j + 1];
                    centiseconds[j + 1] = tmp;
                    tmp = secondsUsed[j];
                    secondsUsed[j] = secondsUsed[j + 1];
                    secondsUsed[j + 1] = tmp;
                    tmp = centisecondsUsed[j];
                    centisecondsUsed[j] = centisecondsUsed[j + 1];
                    centisecondsUsed[j + 1] = tmp;
                    tmp = points[j];
                    points[j] = points[j + 1];
                    points[j + 1] = tmp;
                    tmp = attempts[j];
                    attempts[j] = attempts[j + 1];
                    attempts[j + 1] = tmp;
                    tmp = playerOrder[j];
                    playerOrder[j] = playerOrder[j + 1];
                    playerOrder[j + 1] = tmp;
                }
            }
        }

    }

    private void sortPlayersByPoints() {
        for (int i = 0; i < playerCount - 1; ++i) {
            // Mode 1 ranking: higher total, then higher dropped score, then a coin flip; the three
            // throw scores and marker index move with the slot.
            for (int j = 0; j < playerCount - 1; ++j) {
                boolean swap = false;
                if (playerState[j + 1] == 1) {
                    if (points[j] < points[j + 1]) {
                        swap = true;
                    } else if (points[j] == points[j + 1]) {
                        if (throwScores[j][worstThrowIndex[j]] < throwScores[j + 1][worstThrowIndex[j + 1]]) {
                            swap = true;
                        } else if (throwScores[j][worstThrowIndex[j]] == throwScores[j + 1][worstThrowIndex[j + 1]] && randomUpTo(100) < 50) {
                            swap = true;
                        }
                    }
                }

                if (swap) {
                    byte tmp = points[j];
                    points[j] = points[j + 1];
                    points[j + 1] = tmp;
                    tmp = worstThrowIndex[j];
                    worstThrowIndex[j] = worstThrowIndex[j + 1];
                    worstThrowIndex[j + 1] = tmp;
                    tmp = playerOrder[j];
                    playerOrder[j] = playerOrder[j + 1];
                    playerOrder[j + 1] = tmp;

                    for (int k = 0; k < 3; ++k) {
                        tmp = throwScores[j][k];
                        throwScores[j][k] = throwScores[j + 1][k];
                        throwScores[j + 1][k] = tmp;
                    }
                }
            }
        }

    }

    private void setSequence(byte sequence) {
        // Mode 0 shooter steps come from courtPoints, with hold ticks in column 1 and the last
        // step index from shooterLastSteps.
        animSet = sequence;
        animStep = 0;
        animStepCount = shooterLastSteps[animSet];
        animHold = (byte) courtPoints[animSet][animStep][1];
    }

    private void startSequence(byte sequence) {
        // Set 0 starts a fresh sequence at the sequence's start x and y 20; other sets continue
        // from the current position.
        if (sequence == 0) {
            drawX = (short) dunkSetups[playerIndex][0];
            drawY = 20;
            animStepCount = 0;
        }

        animSet = sequence;
        animStep = 0;
        animStepCount = dunkLastSteps[animSet];
        animHold = 3;
        // The first step's delta applies at once, and holds are a fixed 3 ticks.
        drawX += shotPaths[animSet][animStep][1];
        drawY += shotPaths[animSet][animStep][2];
        // While scrollActive, each step scrolls by scrollSpeed, which doubles up to 9: offsets 4,
        // 12, 21, 30 and on until 149.
        if (scrollActive == 1) {
            scrollX += scrollSpeed;
            scrollSpeed <<= 1;
            if (scrollSpeed > 9) {
                scrollSpeed = 9;
            }
        }

    }

    private void stepAnimation() {
        --animHold;
        // Once the last step is reached nothing advances further.
        if (animHold == 0 && animStep < animStepCount) {
            ++animStep;
            animHold = (byte) courtPoints[animSet][animStep][1];
            // Step 2 of set 1 releases the ball.
            if (animSet == 1 && animStep == 2) {
                this.beginShot();
            }
        }

    }

    /**
     * Advances opponent/player shot tweens using the mode 2 helper paths.
     * Handles background scrolling and follow-up animation sets.
     */
    private void stepAnimationAlt() {
        --animHold;
        if (animHold == 0) {
            if (animStep < animStepCount) {
                ++animStep;
                animHold = 3;
                drawX += shotPaths[animSet][animStep][1];
                drawY += shotPaths[animSet][animStep][2];
                if (scrollActive == 1) {
                    scrollX += scrollSpeed;
                    scrollSpeed <<= 1;
                    if (scrollSpeed > 9) {
                        scrollSpeed = 9;
                    }
                }
            } else if (animSet == 1) {
                // Set 1 ends by starting the chosen sequence, set playerIndex + 5.
                this.startSequence((byte) (playerIndex + 5));
            } else if (animSet > 4) {
                // A chosen sequence ends in an outcome set, 3 for 42 or more, 4 for the forced 30,
                // else 2, and the throw's score is stored.
                int set = 2;
                if (lastThrowScore >= 42) {
                    set = 3;
                } else if (lastThrowScore == 30) {
                    set = 4;
                }

                this.startSequence((byte) set);
                this.recordThrow();
            }
        }

    }

    private void drawShooter(DirectGraphics dg) {
        // Each step gives frame, x and y in columns 0, 2 and 3; on side -1 x is mirrored using the
        // frame width and the sprite is flipped.
        int i = courtPoints[animSet][animStep][0];
        int x = courtPoints[animSet][animStep][2];
        int y = courtPoints[animSet][animStep][3];
        int flip = 0;
        if (courtSide == -1) {
            x = screenWidth - x - characterSprite.frameSizes[i * 2];
            flip = 8192;
        }

        dg.drawPixels(characterSprite.frames[i], true, 0, characterSprite.frameSizes[i * 2], x, y, characterSprite.frameSizes[i * 2], characterSprite.frameSizes[i * 2 + 1], flip, 4444);
    }

    /**
     * Draws the current animation frame, decoded from the opponent sheet for
     * frames the path marks as such and from the character sheet otherwise.
     */
    private void drawDunker(DirectGraphics dg) {
        byte i = (byte) shotPaths[animSet][animStep][0];
        boolean one = false;
        // The position subtracts scrollX so the figure moves with the scrolled court.
        if (animSet > 4 && shotPaths[animSet][animStep][3] == 1) {
            one = true;
        }

        if (one == true) {
            dunkSprite.decodeFrame(spriteBuffer, i);
            dg.drawPixels(spriteBuffer, true, 0, dunkSprite.frameSizes[i * 2], drawX - scrollX, drawY, dunkSprite.frameSizes[i * 2], dunkSprite.frameSizes[i * 2 + 1], 0, 4444);
        } else {
            characterSprite.decodeFrame(spriteBuffer, i);
            dg.drawPixels(spriteBuffer, true, 0, characterSprite.frameSizes[i * 2], drawX - scrollX, drawY, characterSprite.frameSizes[i * 2], characterSprite.frameSizes[i * 2 + 1], 0, 4444);
        }

    }

    /**
     * Starts the bounce animation when requested and advances it over four
     * frames.
     */
    private void updateBounce() {
        if (bounceState == 1) {
            bounceFrame = 0;
            bounceState = 2;
        } else if (bounceState == 2) {
            ++bounceFrame;
            if (bounceFrame == 4) {
                bounceFrame = 0;
                bounceState = 0;
            }
        }

    }

    /**
     * Draws the remaining balls in a row, the arrow over the last one, and
     * the sprite below them; mirrored when the court side is -1.
     */
    private void drawTrolley(DirectGraphics dg) {
        if (throwIndex != 4) {
            // Balls left: 5 before the first throw (throwIndex -1), down to 1 for the last.
            int i = 4 - throwIndex;
            playerSprite.decodeFrame(pixelBuffer, bounceFrame);

            int y;
            for (int x = 0; x < i; ++x) {
                // Here y is the horizontal position: balls step 6 pixels left from 57, and baseY
                // rises one pixel every second ball.
                y = 57 - 6 * x;
                int baseY = 56 - 1 * x / 2;
                if (bounceState != 0) {
                    y -= bounceOffsets[bounceFrame * 2];
                    baseY -= bounceOffsets[bounceFrame * 2 + 1];
                }

                if (courtSide == -1) {
                    y = screenWidth - y - playerSprite.width;
                }

                // The last ball in the row, the fifth to be thrown, uses playerSpriteAlt; the
                // arrow blinks over it once it is the only one left.
                if (x == i - 1) {
                    if (tick % 8 > 4 && i == 1) {
                        dg.drawPixels(arrowSprite.frames[0], true, 0, arrowSprite.width, y - 3, baseY - 8, arrowSprite.width, arrowSprite.height, 0, 4444);
                    }

                    playerSpriteAlt.decodeFrame(pixelBuffer, bounceFrame);
                    dg.drawPixels(pixelBuffer, true, 0, playerSpriteAlt.width, y, baseY, playerSpriteAlt.width, playerSpriteAlt.height, 0, 4444);
                } else {
                    dg.drawPixels(pixelBuffer, true, 0, playerSprite.width, y, baseY, playerSprite.width, playerSprite.height, 0, 4444);
                }
            }
        }

        // The sprite under the balls is drawn even after all balls are gone.
        int y = 32;
        int flag = 0;
        if (courtSide == -1) {
            y = screenWidth - y - trolleySprite.width;
            flag = 8192;
        }

        dg.drawPixels(trolleySprite.frames[0], true, 0, trolleySprite.width, y, 57, trolleySprite.width, trolleySprite.height, flag, 4444);
    }

    /**
     * Enters phase 1 for the next throw and starts the bounce animation.
     */
    private void beginShot() {
        // Phase 1 keeps the ball in the shooter's hand until the animation reaches the launch
        // step.
        flightFrame = 0;
        animFrame = 0;
        phase = 1;
        bounceState = 1;
        ++throwIndex;
    }

    private void beginNextThrow() {
        // Mode 1 counterpart of beginShot, without the bounce.
        flightFrame = 0;
        animFrame = 0;
        phase = 1;
        ++throwIndex;
    }

    /**
     * Animates the thrown ball using the delta path associated with the
     * selected trajectory id and scores the throw when the ball reaches
     * its sweet spot.
     */
    private void updateTrajectory() {
        if (phase != 0) {
            if (phase > 1) {
                // Flight runs until the second-to-last path frame; then the throw is finished.
                if (flightFrame < pathLength[trajectoryIndex] - 1) {
                    // A scoring path scores at its sweetSpot frame; a path that cannot score
                    // counts its attempt at frame 25 instead.
                    if (flightFrame == sweetSpot && sweetSpot != 0) {
                        this.startHop();
                        this.recordAttempt();
                    } else if (flightFrame == 25 && sweetSpot == 0) {
                        ++attempts[currentPlayer];
                        if (throwIndex == 4) {
                            ++attempts[currentPlayer];
                        }
                    }

                    int frame = flightFrame * 3;
                    worldX += pathDeltas[trajectoryIndex][frame];
                    // Vertical deltas are scaled by 2/3 in mode 0 (3/4 in mode 1).
                    worldY += pathDeltas[trajectoryIndex][frame + 1] * 2 / 3;
                    worldZ += pathDeltas[trajectoryIndex][frame + 2];
                    ++flightFrame;
                    this.computeCameraProjection();
                } else {
                    // After landing: a pending timeout ends the round; the fifth ball ends the
                    // level, or the game after level 4; otherwise the meters reload unless the
                    // player already reloaded them.
                    phase = 0;
                    if (timeExpired == 1) {
                        this.scheduleRestart();
                    }

                    if (throwIndex == 4) {
                        if (levelIndex == 4) {
                            this.triggerFinish();
                        } else {
                            levelDone = 1;
                            throwIndex = -1;
                        }
                    } else if (ballLoaded == 0 && releaseTimer == 0) {
                        setupHoopPositions();
                        queuedShot = 0;
                    }
                }
            } else if (courtPoints[animSet][animStep][4] == 65535) {
                // Phase 1: once the step has 65535 in column 4 the ball leaves from the
                // trajectory's start; before that it sits at the step's hand position.
                worldX = startX[trajectoryIndex];
                worldY = startY[trajectoryIndex];
                worldZ = startZ[trajectoryIndex];
                this.computeCameraProjection();
                phase = 2;
            } else {
                projectedX = courtPoints[animSet][animStep][4];
                projectedY = courtPoints[animSet][animStep][5];
                frameOffset = 0;
                if (courtSide == -1) {
                    projectedX = screenWidth - projectedX - playerSprite.width;
                }
            }

        }
    }

    /**
     * Mode 2 variant of {@link #updateTrajectory()} that advances the path
     * every second tick using the same delta tables.
     */
    private void updateTrajectoryFast() {
        if (phase != 0) {
            // animTick alternates 1, 0 and the path steps on 0, so every second tick.
            ++animTick;
            if (animTick == 2) {
                animTick = 0;
            }

            if (phase > 1 && animTick == 0) {
                if (flightFrame < pathLength[trajectoryIndex] - 1) {
                    int frame = flightFrame * 3;
                    worldX += pathDeltas[trajectoryIndex][frame];
                    worldY += pathDeltas[trajectoryIndex][frame + 1] * 3 / 4;
                    worldZ += pathDeltas[trajectoryIndex][frame + 2];
                    ++flightFrame;
                    this.computeCameraProjection();
                    // Mode 1 shifts the projected ball by (10, 4).
                    projectedX += 10;
                    projectedY += 4;
                } else {
                    // After the third throw (index 2) the round finishes; otherwise a new sequence
                    // and new markers are set up for the next throw.
                    phase = 0;
                    if (throwIndex == 2) {
                        this.triggerFinish();
                        throwIndex = -1;
                    } else {
                        this.resetScroll();
                        this.setupOpponentSequence();
                        this.startSequence((byte) 0);
                        this.setupDefenders();
                    }
                }
            } else if (animSet > 4 && animStep == dunkSetups[playerIndex][1]) {
                // Launch happens at the step dunkSetups gives for the chosen sequence, together
                // with the net animation.
                worldX = startX[trajectoryIndex];
                worldY = startY[trajectoryIndex];
                worldZ = startZ[trajectoryIndex];
                this.computeCameraProjection();
                projectedX += 10;
                projectedY += 4;
                phase = 2;
                this.startHop();
            }

        }
    }

    private void drawPlayerBall(DirectGraphics dg) {
        if (phase != 0) {
            // The fifth ball uses the alternate sprite; the frame is the spin frame plus the depth
            // group.
            if (throwIndex == 4) {
                playerSpriteAlt.decodeFrame(pixelBuffer, (byte) (animFrame + frameOffset));
                dg.drawPixels(pixelBuffer, true, 0, playerSpriteAlt.width, projectedX, projectedY, playerSpriteAlt.width, playerSpriteAlt.height, 0, 4444);
            } else {
                playerSprite.decodeFrame(pixelBuffer, (byte) (animFrame + frameOffset));
                dg.drawPixels(pixelBuffer, true, 0, playerSprite.width, projectedX, projectedY, playerSprite.width, playerSprite.height, 0, 4444);
            }

        }
    }

    private void drawSplashBall(DirectGraphics dg) {
        // Mode 1 always uses frame group 4, overriding the projection's choice.
        frameOffset = 4;
        if (phase == 2) {
            playerSprite.decodeFrame(pixelBuffer, (byte) (animFrame + frameOffset));
            dg.drawPixels(pixelBuffer, true, 0, playerSprite.width, projectedX, projectedY, playerSprite.width, playerSprite.height, 0, 4444);
        }

    }

    private void initShotVariables() {
        initialX = 0;
        initialY = 120;
        initialZ = 232;
        int a = initialX - cameraX;
        int b = initialY - cameraY;
        int c = initialZ - cameraZ;
        // targetDepth is the rotated z of (0, 120, 232), scaled down by 1024, the same measure
        // computeCameraProjection stores in depth.
        targetDepth = (rot20 * a + rot21 * b + rot22 * c) >> 10;
        hopping = 0;
        hopFrame = 0;
    }

    private void startHop() {
        hopFrame = 0;
        hopDelay = 2;
        hopping = 1;
        // Mode 0 plays the shot sound for every scoring throw; mode 1 plays the dunk sound and
        // vibrates 200 ms only for trajectory 12.
        if (MainClass.instance.gameMode == 0) {
            this.playSound(shotSound);
        } else if (trajectoryIndex == 12) {
            this.playSound(dunkSound);
            this.vibrate(200);
        }

    }

    private void updateHop() {
        if (hopping == 1) {
            --hopDelay;
            // Six frames of two ticks each, 12 ticks, then back to frame 0.
            if (hopDelay == 0) {
                ++hopFrame;
                if (hopFrame >= 6) {
                    hopping = 0;
                    hopFrame = 0;
                }

                hopDelay = 2;
            }
        }

    }

    private void computeCameraProjection() {
        ++animFrame;
        if (animFrame > 3) {
            animFrame = 0;
        }

        // World x is mirrored by throwDirection before the camera offset.
        int distX = worldX * throwDirection - cameraX;
        int distY = worldY - cameraY;
        int distZ = worldZ - cameraZ;
        // Rotation rows give camera-space x, y and depth; x is mirrored by court side.
        int a = (rot00 * distX + rot01 * distY + rot02 * distZ) * courtSide;
        int b = rot10 * distX + rot11 * distY + rot12 * distZ;
        int c = rot20 * distX + rot21 * distY + rot22 * distZ;
        depth = c >> 10;
        // Perspective divide by depth times focalLength 600, centered on the screen and offset by
        // half the sprite width, which is used for y as well.
        projectedX = a * focalLength / c + screenWidth / 2 - playerSprite.width / 2;
        projectedY = -(b * focalLength / c) + screenHeight / 2 - playerSprite.width / 2;
        frameOffset = 0;
        // Within 40 of the net's depth frame group 8, within 150 group 4, otherwise 0.
        if (targetDepth - depth < 40) {
            frameOffset = 8;
        } else if (targetDepth - depth < 150) {
            frameOffset = 4;
        }

    }

    private void drawHopFrame(DirectGraphics dg) {
        // netFrames maps the animation frame to a sheet frame; the net sits at (44, 12).
        dg.drawPixels(netSprite.frames[netFrames[hopFrame]], true, 0, netSprite.width, 44, 12, netSprite.width, netSprite.height, 0, 4444);
    }

    private void drawHopOverlay(DirectGraphics dg) {
        // In mode 1 the net appears once scrolling passes 100 and slides to x 57 at the end.
        if (this.scrollX > 100) {
            dg.drawPixels(netSprite.frames[dunkNetFrames[hopFrame]], true, 0, netSprite.width, 44 + this.scrollRemain + 13, 12, netSprite.width, netSprite.height, 0, 4444);
        }

    }

    private void initCameraConstants() {
        // Fixed camera for both modes; each matrix row has length close to 1024 (1013² + 151² is
        // about 1024²), matching the >> 10 used for depth.
        this.cameraX = -189;
        this.cameraY = 176;
        this.cameraZ = -1036;
        this.rot00 = 1013;
        this.rot01 = 0;
        this.rot02 = -151;
        this.rot10 = 12;
        this.rot11 = 1021;
        this.rot12 = 81;
        this.rot20 = 151;
        this.rot21 = -82;
        this.rot22 = 1010;
        this.focalLength = 600;
    }

    private void advanceLevel() {
        // Levels 0 to 4; each case passes a background layout and its row count to
        // MainClass.drawBackground and sets the court side: 1, -1, 1, 1, -1.
        this.levelIndex++;

        int[][] stages;
        switch (this.levelIndex) {
            case 0:
                stages = new int[][]{
                        {40, 38, 3, 0, 0, 4, -22, 0, 13, 0, 48, 0, 83, 0},
                        {40, 7, 4, 0, 0, 2, 13, 38, 83, 38},
                        {40, 7, 36, 0, 0, 2, -22, 38, 48, 38},
                        {16, 689, 127},
                        {40, 20, 12, 0, 0, 1, -22, 45},
                        {40, 20, 12, 0, 0, 1, 13, 45},
                        {40, 20, 12, 0, 0, 1, 48, 45},
                        {40, 20, 12, 0, 0, 1, 83, 45},
                        {96, 7, 127},
                        {40, 17, 14, 1, 0, 1, 50, 0},
                        {24, 45, 15, 1, 0, 1, 76, 15}
                };
                MainClass.instance.drawBackground(stages, 11);
                this.courtSide = 1;
                break;
            case 1:
                stages = new int[][]{
                        {40, 38, 3, 0, 0, 4, -22, 0, 13, 0, 48, 0, 83, 0},
                        {40, 7, 4, 0, 0, 2, 13, 38, 83, 38},
                        {40, 7, 36, 0, 0, 2, -22, 38, 48, 38},
                        {16, 209, 127},
                        {96, 20, 8, 0, 0, 1, 0, 45},
                        {96, 7, 127},
                        {32, 17, 10, 1, 0, 1, 44, 0},
                        {32, 42, 11, 1, 0, 1, 65, 14}
                };
                MainClass.instance.drawBackground(stages, 8);
                this.courtSide = -1;
                break;
            case 2:
                stages = new int[][]{
                        {40, 38, 3, 0, 0, 4, -22, 0, 13, 0, 48, 0, 83, 0},
                        {40, 7, 4, 0, 0, 2, 13, 38, 83, 38},
                        {40, 7, 36, 0, 0, 2, -22, 38, 48, 38},
                        {96, 20, 5, 0, 0, 1, 0, 45},
                        {32, 16, 6, 1, 0, 1, 34, 0},
                        {24, 38, 7, 1, 0, 1, 33, 16}
                };
                MainClass.instance.drawBackground(stages, 6);
                this.courtSide = 1;
                break;
            case 3:
                stages = new int[][]{
                        {40, 38, 3, 0, 0, 4, -22, 0, 13, 0, 48, 0, 83, 0},
                        {40, 7, 4, 0, 0, 2, 13, 38, 83, 38},
                        {40, 7, 36, 0, 0, 2, -22, 38, 48, 38},
                        {16, 209, 127},
                        {96, 20, 8, 0, 8192, 1, 0, 45},
                        {96, 7, 9, 0, 0, 1, 0, 45},
                        {32, 17, 10, 1, 8192, 1, 20, 0},
                        {32, 42, 11, 1, 8192, 1, 0, 14}
                };
                MainClass.instance.drawBackground(stages, 8);
                this.courtSide = 1;
                break;
            case 4:
                stages = new int[][]{
                        {40, 38, 3, 0, 0, 4, -22, 0, 13, 0, 48, 0, 83, 0},
                        {40, 7, 4, 0, 0, 2, 13, 38, 83, 38},
                        {40, 7, 36, 0, 0, 2, -22, 38, 48, 38},
                        {16, 689, 127},
                        {40, 20, 12, 0, 8192, 1, 78, 45},
                        {40, 20, 12, 0, 8192, 1, 43, 45},
                        {40, 20, 12, 0, 8192, 1, 8, 45},
                        {40, 20, 12, 0, 8192, 1, -27, 45},
                        {96, 7, 13, 0, 0, 1, 0, 45},
                        {40, 17, 14, 1, 8192, 1, 5, 0},
                        {24, 45, 15, 1, 8192, 1, -3, 15}
                };
                MainClass.instance.drawBackground(stages, 11);
                this.courtSide = -1;
                break;
        }

        // Every level starts with fresh meters, no queued reload and no flash.
        this.setupHoopPositions();
        queuedShot = 0;
        levelDone = 0;
        flashTimer = 0;
    }

    private int randomUpTo(int t) {
        // Maps a value 0..99 onto 0..t by dividing by 101 / (t + 1) and clamping; for t 2 the
        // divisor is 33, so 0..32 give 0, 33..65 give 1, and 66..99 give 2 or 3, clamped to 2; t
        // 100 gives 0..99 for percent chances.
        int ran = Math.abs(random.nextInt()) % 100 / (101 / (t + 1));
        if (ran > t) {
            ran = t;
        }
        return ran;

    }

}
