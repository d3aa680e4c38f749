/*
 * Drives the game on its own thread, pacing passes to about 110 ms while the canvas's running flag
 * is set. A pass first loads the level if the canvas is in stateLoading. In stateRunning it then
 * advances the canvas: tick, collisions and energy, held-key movement, camera, obstacle spawning,
 * the end-of-level check, a synchronous repaint, coin animation and obstacle updates; other states
 * only repaint. Queued sounds play at the end of each pass, and once running is cleared the thread
 * frees the canvas resources and switches the game to screen 1.
 */
package obsalin;

class GameLoop
        extends Thread {

    long frameStart;
    long lastFrameTime;
    private final balloon game;
    private final GameCanvas owner;

    GameLoop(GameCanvas canvas, balloon game) {
        this.owner = canvas;
        this.game = game;
        this.frameStart = 0;
        this.lastFrameTime = System.currentTimeMillis();
    }

    public void run() {
        while (owner.running) {
            if (owner.state == GameCanvas.stateLoading) {
                owner.loadCurrentLevel();
                owner.state = GameCanvas.stateIntro;
                owner.repaintPending = true;
            }

            this.frameStart = System.currentTimeMillis();

            try {
                // keep a frame time of about 110 ms
                Thread.sleep(Math.min(Math.max(110 - (this.frameStart - this.lastFrameTime), 0), 110));
            } catch (InterruptedException ex) {
            }

            this.lastFrameTime = System.currentTimeMillis();
            System.gc();

            if (owner.state == GameCanvas.stateRunning) {
                owner.tick();

                owner.hitGround = owner.checkCollisions();
                // Contacts cost nothing while blinkCounter runs, which gives grace frames after a
                // lost life.
                if (owner.blinkCounter == 0) {
                    if (owner.hitGround) {
                        // Queues the hit only at the start of a contact; playSoundEvents disarms
                        // it.
                        if (owner.vibrateArmed) {
                            owner.soundQueue[2] = true;
                        }
                        // Each frame in contact costs 1 energy. At 0 a life refills 40 energy and
                        // gives 20 frames of blinking; with no lives left the level fails.
                        if (owner.energy > 0) {
                            owner.energy--;
                        } else if (owner.lives>0){
                            owner.lives--;
                            owner.energy = owner.maxEnergy;
                            owner.blinkCounter = owner.blinkPeriod;
                        } else {
                            owner.state = GameCanvas.stateLost;
                        }
                    } else {
                        owner.vibrateArmed = true;
                    }
                }
                // A short tap released before this pass still moves the balloon once, and then
                // keyAction is cleared.
                if (owner.keyAction != 0) {
                    owner.applyKeyMovement();
                    owner.keyDown = true;
                    if (owner.keyReleasedFlag) {
                        owner.keyWasReleased = true;
                        owner.keyAction = 0;
                        owner.keyReleasedFlag = false;
                    }
                    owner.clampCamera();
                }

                // columnIndex is the column at the screen's left edge, never below 0.
                owner.columnIndex = Math.max((owner.cameraX - owner.viewX) / 8, 0);
                owner.clampCamera();
                owner.offsetX = owner.cameraX - owner.columnIndex * 8 - owner.viewX;
                owner.offsetY = owner.cameraY - owner.rowIndex * 8 - owner.viewY;
                // spawn the obstacle of the column just right of the screen
                int i = Math.min(owner.columns - 1, owner.columnIndex + owner.screenWidth / 8 + 1);
                // The entry is cleared even when all 5 slots are taken, so that obstacle is
                // dropped.
                if (owner.enemyType[i] != Obstacle.TYPE_NONE)
                {
                    for (int o = 0; o < 5; o++) {
                        if (owner.enemies[o] == null) {
                            owner.enemies[o] = new Obstacle(i * 8, owner.enemyY[i], owner.enemyType[i]);
                            break;
                        }
                    }
                    owner.enemyType[i] = Obstacle.TYPE_NONE;
                }

                // The end region starts half a screen before the level's last pixel. The state
                // then leaves stateRunning, so this check acts once.
                if ((owner.cameraX > owner.columns * 8 - owner.screenWidth / 2)) {
                    if (owner.coinCount == 0) {
                        owner.state = GameCanvas.stateCompleted;
                        owner.soundQueue[3] = true;
                        // Moves to the next level, and into the next episode after that episode's
                        // last level.
                        ++game.level;
                        if (game.level >= balloon.LEVELS_PER_EPISODE[game.episode]) {
                            ++game.episode;
                            game.level = 0;
                        }

                        // After the last episode the game shows The End and saves settings with
                        // episode and level 0.
                        if (game.episode >= balloon.LEVELS_PER_EPISODE.length) {
                            owner.state = GameCanvas.stateTheEnd;
                            owner.repaintPending = true;
                            game.episode = 0;
                            SettingsStore.saveSettings((byte) 0, true, (byte) 0, true, (byte) 0, false);
                        } else {
                            SettingsStore.saveSettings((byte) game.episode, true, (byte) game.level, true, (byte) 1, false);
                        }
                    } else {
                        owner.state = GameCanvas.stateLost;
                    }
                }
                owner.needsRepaint = true;
                owner.repaint();
                owner.serviceRepaints();
                // The coin frame advances every second pass, so its 8 cells take 16 passes, about
                // 1.8 s.
                if (owner.animToggle) {
                    ++owner.frame;
                    if (owner.frame >= 8) {
                        owner.frame = 0;
                    }
                    owner.animToggle = false;
                } else {
                    owner.animToggle = true;
                }
                for (int o = 0; o < 5; o++) {
                    if (owner.enemies[o] != null) {
                        owner.enemies[o].update();
                        // Obstacles reported gone, or past the level's width, free their slot.
                        if (owner.enemies[o].isGone() || owner.enemies[o].posX > owner.columns * 8) {
                            owner.enemies[o] = null;
                        }
                    }
                }
            } else {
                owner.needsRepaint = true;
                owner.repaint();
                owner.serviceRepaints();
            }

            if (game.optionFlags != 0) {
                owner.playSoundEvents();
            }
        }
        owner.releaseResources();
        game.showScreen(1);

    }}
