/*
 * Runs one play session of a fish-eating game on a GameCanvas, with a background thread that loops
 * updateState and renderFrame and sleeps 25 ms between ticks until running is cleared. updateState
 * is a state machine over the STATE_ constants. The loading state starts level 1, and the
 * level-start state animates a loading bar. The running state reads keys and resolves collisions
 * between the player, the fish obstacles, the spawner, the pearl, the turtle and the shark. The
 * clear, failure and menu-return states swap levels or hand control back to the GameMIDlet.
 * loadLevel builds a fresh player and calls a per-level setup that fills the shared sprite fields
 * read by updateGame and renderFrame; startGame starts the thread and music, and stopGame ends the
 * loop.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameScene extends GameCanvas implements Runnable {
   /**
    * Raw key codes compared in keyPressed against the codes the platform delivers for the soft
    * keys.
    */
   private final short keyBack = -6;
   private final short keyPause = -7;
   private final short keySelect = -5;
   private GameMIDlet midlet;
   private int screenWidth;
   private int screenHeight;
   private Thread gameThread;
   private boolean running = false;
   private Graphics graphics;
   private StatusHud background;
   private Image smallFishImage;
   private Image mediumFishImage;
   private Image largeFishImage;
   private int playerX;
   private int playerY;
   /**
    * Starts at 100, which matches none of the direction flags, so the first direction pressed
    * always resets the player's frame sequence.
    */
   private int lastKeys = 100;
   private byte stage = 1;
   public Random randomizer;
   private PlayerSprite player;
   private Obstacle[] obstacles;
   private Spawner spawner;
   private Sprite bubble;
   private Pearl pearl;
   private Sprite turtle;
   private Sprite explosion;
   private Shark shark;
   /**
    * Holds one of the STATE_ constants below; it is written by updateState, updateGame and
    * keyPressed.
    */
   private byte state;
   public static final byte STATE_LOADING = 0;
   public static final byte STATE_PAUSED = 3;
   public static final byte STATE_RUNNING = 1;
   public static final byte STATE_FAILED = 4;
   public static final byte STATE_LEVEL_START = 2;
   public static final byte STATE_LEVEL_CLEAR = 5;
   public static final byte STATE_MENU_RETURN = 6;
   private byte level;
   private Image loadingBarFill;
   private Image loadingBarBack;
   private int loadingProgress;
   /**
    * Index of the obstacle that last caught the player; player action 2 plays this obstacle's
    * frames.
    */
   private int activeObstacle = 0;
   private Sprite bullet;
   private int bulletX;
   private int bulletY;
   /**
    * Mirrors whether state was last switched to STATE_PAUSED by the pause key, so the same key can
    * toggle back.
    */
   private boolean paused = false;
   private Player music;
   private Player winMusic;
   /**
    * Set while the turtle explosion (player action 4) plays, so the turtle cannot trigger again
    * until it finishes.
    */
   private boolean exploding = false;

   public GameScene(GameMIDlet midlet) {
      super(false);
      this.setFullScreenMode(true);
      // Exactly five obstacle slots; each setup method fills all five, and updateGame and
      // drawObstacles walk every slot.
      this.obstacles = new Obstacle[5];
      this.midlet = midlet;
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      this.graphics = this.getGraphics();
      // The playfield height is fixed at 204 whatever the canvas reports, so fills, the failure
      // image centre and the respawn floor of screenHeight / 2 (102) use this value.
      this.screenHeight = 204;
      this.loadingBarFill = GameMIDlet.loadImage("/level1/j2.png");
      this.loadingBarBack = GameMIDlet.loadImage("/level1/j4.png");
      this.bubble = new Sprite(GameMIDlet.loadImage("/pao.png"), 16, 16);
      this.loadingProgress = 0;
      this.randomizer = new Random();
      this.state = STATE_LOADING;
   }

   /**
    * Called on the first tick from STATE_LOADING; setting STATE_LEVEL_START first means the next
    * render shows the loading bar rather than the game.
    */
   private void startFirstLevel() {
      this.state = STATE_LEVEL_START;
      level = 1;
      this.loadLevel();
   }

   /**
    * Every level gets a new PlayerSprite, so lives return to 5, score to 0 and the player returns
    * to the smallest image, starting at (10, 110).
    */
   private void loadLevel() {
      this.playerX = 10;
      this.playerY = 110;
      this.player = new PlayerSprite(GameMIDlet.loadImage("/nomo.png"), 16, 16);
      this.player.setPosition(this.playerX, this.playerY);
      this.player.speed = 2;
      this.player.setFrameSequence(new int[]{0, 1, 2});
      this.player.lives = 5;
      this.player.score = 0;
      switch (level) {
         case 1:
            this.setupLevelOne();
            break;
         case 2:
            this.setupLevelTwo();
            break;
         case 3:
            this.setupLevelThree();
      }

   }

   /**
    * Builds every sprite the level needs, including the pearl, bullet, turtle, shark and
    * explosion. These are created only here and survive releaseLevelResources, so levels two and
    * three reuse them.
    */
   private void setupLevelOne() {
      this.background = new StatusHud();
      this.background.setLives(this.player.lives);
      this.background.setScore(this.player.score);
      this.background.setBackground(GameMIDlet.loadImage("/level1/beijing.png"));
      this.background.setBarFill(GameMIDlet.loadImage("/level1/j2.png"));
      this.background.setBarBack(GameMIDlet.loadImage("/level1/j4.png"));
      this.smallFishImage = GameMIDlet.loadImage("/level1/xiaoyu.png");
      this.mediumFishImage = GameMIDlet.loadImage("/level1/zhongyu.png");
      this.largeFishImage = GameMIDlet.loadImage("/level1/dayu.png");
      this.pearl = new Pearl(GameMIDlet.loadImage("/zhenzhu.png"), 37, 46);
      this.pearl.setPosition(17, 170);
      // Obstacles start partly or fully off screen (x of -10 to -70 or 210 to 220) and swim in
      // over the first ticks; the second frame sequence set on each is the opposite-facing swim
      // loop.
      this.obstacles[0] = new Obstacle(this.smallFishImage, 13, 10);
      this.obstacles[0].setPosition(-10, 140);
      this.obstacles[0].setFrameSequence(new int[]{0, 1, 2});
      this.obstacles[0].speed = 1;
      this.obstacles[0].setFrameSequences(new int[][]{{0, 1, 2}, {3, 4, 5}});
      this.obstacles[1] = new Obstacle(this.mediumFishImage, 24, 24);
      this.obstacles[1].setPosition(210, 100);
      this.obstacles[1].speed = -1;
      this.obstacles[1].setFrameSequence(new int[]{0, 1, 2});
      this.obstacles[1].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      this.obstacles[2] = new Obstacle(this.largeFishImage, 30, 30);
      this.obstacles[2].setPosition(220, 150);
      this.obstacles[2].setFrameSequence(new int[]{0, 1, 2});
      this.obstacles[2].speed = -1;
      this.obstacles[2].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      this.obstacles[3] = new Obstacle(this.mediumFishImage, 24, 24);
      this.obstacles[3].setPosition(-40, 130);
      this.obstacles[3].speed = 1;
      this.obstacles[3].setFrameSequence(new int[]{5, 6, 7});
      this.obstacles[3].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      this.obstacles[4] = new Obstacle(this.largeFishImage, 30, 30);
      this.obstacles[4].setPosition(-70, 130);
      this.obstacles[4].speed = 1;
      this.obstacles[4].setFrameSequence(new int[]{5, 6, 7});
      this.obstacles[4].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      // The spawner gets the small-fish strip and its own frame size; init must run before
      // updateGame calls update and checkPlayer on it.
      this.spawner = new Spawner(this.smallFishImage, 13, 10, 5);
      this.spawner.init();
      this.bullet = new Sprite(GameMIDlet.loadImage("/pao.png"), 16, 16);
      this.bulletX = 120;
      this.bulletY = 220;
      this.bullet.setPosition(this.bulletX, this.bulletY);
      // The turtle and bullet start below the 204-pixel playfield at y 220 and rise from there
      // inside renderFrame.
      this.turtle = new Sprite(GameMIDlet.loadImage("/wugui.png"), 22, 22);
      this.turtle.setPosition(100, 220);
      this.shark = new Shark(GameMIDlet.loadImage("/shayu.png"), 88, 57);
      this.shark.minX = -300;
      this.shark.maxX = 600;
      this.shark.setPosition(335, 150);
      // Hidden until the turtle is hit; the four-frame sequence is stepped by player action 4 and
      // reset to frame 0 when it ends.
      this.explosion = new Sprite(GameMIDlet.loadImage("/baozha.png"), 56, 50);
      this.explosion.setVisible(false);
      this.explosion.setFrameSequence(new int[]{0, 1, 2, 3});
   }

   /**
    * Needs setupLevelOne to have run first, because it adjusts the existing shark and creates no
    * pearl, turtle, bullet or explosion of its own. Compared with level one, the small fish does
    * not move and the other fish all have speed 1.
    */
   private void setupLevelTwo() {
      this.background = new StatusHud();
      this.background.setLives(this.player.lives);
      this.background.setScore(this.player.score);
      this.background.setBackground(GameMIDlet.loadImage("/level2/beijing.png"));
      this.background.setBarFill(GameMIDlet.loadImage("/level2/j2.png"));
      this.background.setBarBack(GameMIDlet.loadImage("/level2/j4.png"));
      this.smallFishImage = GameMIDlet.loadImage("/level2/xiaoyu.png");
      this.mediumFishImage = GameMIDlet.loadImage("/level2/zhongyu.png");
      this.largeFishImage = GameMIDlet.loadImage("/level2/dayu.png");
      this.obstacles[0] = new Obstacle(this.smallFishImage, 13, 10);
      this.obstacles[0].setPosition(-10, 140);
      this.obstacles[0].setFrameSequence(new int[]{0, 1, 2});
      this.obstacles[0].speed = 0;
      this.obstacles[0].setFrameSequences(new int[][]{{0, 1, 2}, {3, 4, 5}});
      this.obstacles[1] = new Obstacle(this.mediumFishImage, 24, 24);
      this.obstacles[1].setPosition(210, 100);
      this.obstacles[1].speed = 1;
      this.obstacles[1].setFrameSequence(new int[]{0, 1, 2});
      this.obstacles[1].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      this.obstacles[2] = new Obstacle(this.largeFishImage, 30, 30);
      this.obstacles[2].setPosition(220, 150);
      this.obstacles[2].setFrameSequence(new int[]{0, 1, 2});
      this.obstacles[2].speed = 1;
      this.obstacles[2].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      this.obstacles[3] = new Obstacle(this.mediumFishImage, 24, 24);
      this.obstacles[3].setPosition(-40, 130);
      this.obstacles[3].speed = 1;
      this.obstacles[3].setFrameSequence(new int[]{5, 6, 7});
      this.obstacles[3].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      this.obstacles[4] = new Obstacle(this.largeFishImage, 30, 30);
      this.obstacles[4].setPosition(-70, 130);
      this.obstacles[4].speed = 1;
      this.obstacles[4].setFrameSequence(new int[]{5, 6, 7});
      this.obstacles[4].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      this.spawner = new Spawner(this.smallFishImage, 13, 10, 5);
      this.spawner.init();
      this.shark.minX = -200;
      this.shark.maxX = 500;
   }

   /**
    * Same layout as level two with level3 assets; only the shark's maxX differs, narrowing from
    * 500 to 400.
    */
   private void setupLevelThree() {
      this.background = new StatusHud();
      this.background.setLives(this.player.lives);
      this.background.setScore(this.player.score);
      this.background.setBackground(GameMIDlet.loadImage("/level3/beijing.png"));
      this.background.setBarFill(GameMIDlet.loadImage("/level3/j2.png"));
      this.background.setBarBack(GameMIDlet.loadImage("/level3/j4.png"));
      this.smallFishImage = GameMIDlet.loadImage("/level3/xiaoyu.png");
      this.mediumFishImage = GameMIDlet.loadImage("/level3/zhongyu.png");
      this.largeFishImage = GameMIDlet.loadImage("/level3/dayu.png");
      this.obstacles[0] = new Obstacle(this.smallFishImage, 13, 10);
      this.obstacles[0].setPosition(-10, 140);
      this.obstacles[0].setFrameSequence(new int[]{0, 1, 2});
      this.obstacles[0].speed = 0;
      this.obstacles[0].setFrameSequences(new int[][]{{0, 1, 2}, {3, 4, 5}});
      this.obstacles[1] = new Obstacle(this.mediumFishImage, 24, 24);
      this.obstacles[1].setPosition(210, 100);
      this.obstacles[1].speed = 1;
      this.obstacles[1].setFrameSequence(new int[]{0, 1, 2});
      this.obstacles[1].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      this.obstacles[2] = new Obstacle(this.largeFishImage, 30, 30);
      this.obstacles[2].setPosition(220, 150);
      this.obstacles[2].setFrameSequence(new int[]{0, 1, 2});
      this.obstacles[2].speed = 1;
      this.obstacles[2].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      this.obstacles[3] = new Obstacle(this.mediumFishImage, 24, 24);
      this.obstacles[3].setPosition(-40, 130);
      this.obstacles[3].speed = 1;
      this.obstacles[3].setFrameSequence(new int[]{5, 6, 7});
      this.obstacles[3].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      this.obstacles[4] = new Obstacle(this.largeFishImage, 30, 30);
      this.obstacles[4].setPosition(-70, 130);
      this.obstacles[4].speed = 1;
      this.obstacles[4].setFrameSequence(new int[]{5, 6, 7});
      this.obstacles[4].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});
      this.spawner = new Spawner(this.smallFishImage, 13, 10, 5);
      this.spawner.init();
      this.shark.minX = -200;
      this.shark.maxX = 400;
   }

   /**
    * Drops only the per-level references (background, fish images, obstacles, spawner). The
    * player, pearl, shark, turtle, bullet, explosion and bubble stay, which is what the level two
    * and three setups rely on.
    */
   private void releaseLevelResources() {
      if (this.background != null) {
         this.background = null;
      }

      if (this.smallFishImage != null) {
         this.smallFishImage = null;
      }

      if (this.mediumFishImage != null) {
         this.mediumFishImage = null;
      }

      if (this.largeFishImage != null) {
         this.largeFishImage = null;
      }

      for (int i = 0; i < this.obstacles.length; ++i) {
         if (this.obstacles[i] != null) {
            this.obstacles[i] = null;
         }
      }

      if (this.spawner != null) {
         this.spawner = null;
      }

   }

   /**
    * Music is prepared only when the midlet's soundOn is set. A loop count of -1 makes both MIDI
    * players repeat until stopped, and any I/O or media failure leaves them unprepared.
    */
   public void startGame() {
      if (this.midlet.soundOn) {
         try {
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/Music.mid"), "audio/midi");
            this.music.prefetch();
            this.winMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/win.mid"), "audio/midi");
            this.winMusic.prefetch();
            this.music.realize();
            this.music.setLoopCount(-1);
            this.winMusic.realize();
            this.winMusic.setLoopCount(-1);
         } catch (IOException e) {
         } catch (MediaException e) {
         }
      }

      // The thread starts before the music; if sound is off, music is still null here and the
      // failure is caught below.
      this.running = true;
      this.gameThread = new Thread(this);
      this.gameThread.start();

      try {
         this.music.prefetch();
         this.music.start();
      } catch (Exception e) {
      }

   }

   /**
    * Clearing running makes run skip the rest of the current tick's drawing and leave its loop
    * after the sleep.
    */
   public void stopGame() {
      this.running = false;
      this.releaseMusic();
   }

   /**
    * One tick updates and then, while still running, draws, followed by a 25 ms sleep. The loading
    * and failure states add their own sleeps on top.
    */
   public void run() {
      while (this.running) {
         this.updateState();
         // Checked again because updateState may have stopped the scene and nulled level resources
         // this tick; drawing then would dereference the cleared background and obstacles.
         if (this.running) {
            this.renderFrame(this.graphics);
         }

         try {
            Thread.sleep(25L);
         } catch (InterruptedException e) {
         }
      }

   }

   private void updateState() {
      switch (this.state) {
         // Runs once: startFirstLevel moves state on, so loading is not repeated on later ticks.
         case STATE_LOADING:
            this.startFirstLevel();
            break;
         case STATE_RUNNING:
            this.handleKeys();
            this.updateGame();
            break;
         case STATE_LEVEL_START:
            // advance the loading bar, then start playing
            if (this.loadingProgress < 3) {
               ++this.loadingProgress;
            } else {
               this.state = STATE_RUNNING;
               this.loadingProgress = 0;

               try {
                  // Swaps the tune played during the level-clear transition back to the main loop.
                  this.winMusic.stop();
                  this.music.start();
               } catch (Exception e) {
               }
            }
            break;
         case STATE_PAUSED:
         default:
            break;
         // The failure image stays on screen for two 325 ms sleeps, one in renderFrame and one
         // here, before the scene stops and hands over to the title menu.
         case STATE_FAILED:
            try {
               Thread.sleep(325L);
            } catch (InterruptedException e) {
            }

            // Sends the midlet to STATE_MENU, while the back key in keyPressed sends it to
            // STATE_GAME instead.
            this.stopGame();
            this.releaseLevelResources();
            this.midlet.state = GameMIDlet.STATE_MENU;
            this.midlet.showMenu();
            break;
         // The state is set to STATE_LEVEL_START before loading, so the next frame shows the
         // loading screen. After level 3 updateGame sets STATE_MENU_RETURN instead, and the scene
         // exits to the title menu.
         case STATE_LEVEL_CLEAR:
            this.state = STATE_LEVEL_START;
            // The win tune starts here and plays through the following loading-bar ticks until
            // STATE_LEVEL_START switches back to the main tune.
            this.releaseLevelResources();

            try {
               this.music.stop();
               this.winMusic.start();
            } catch (Exception e) {
            }

            // loadLevel runs before renderFrame in the same tick, so the released fields are
            // filled again before anything draws them.
            if (this.level < 3) {
               ++this.level;
               this.loadLevel();
            } else {
               this.state = STATE_MENU_RETURN;
            }
            break;
         case STATE_MENU_RETURN:
            // Same hand-off as the failure path but without the extra delay.
            this.stopGame();
            this.releaseLevelResources();
            this.midlet.state = GameMIDlet.STATE_MENU;
            this.midlet.showMenu();
      }

   }

   private void handleKeys() {
      // Key states come from GameCanvas polling, so holding a key moves the player every tick, by
      // player.speed (2) pixels.
      int keyStates = this.getKeyStates();
      // Only one direction is handled per tick, in the order left, right, up, down.
      if ((keyStates & LEFT_PRESSED) != 0) {
         // A new direction sets the facing and swim loop (frames 0 to 2 for left, 5 to 7 for
         // right); holding the same direction just advances the frame.
         if (this.lastKeys != LEFT_PRESSED) {
            this.lastKeys = LEFT_PRESSED;
            this.player.direction = -1;
            this.player.setFrameSequence(new int[]{0, 1, 2});
         } else {
            this.player.nextFrame();
         }

         // Horizontal movement has no bounds check here.
         this.playerX -= this.player.speed;
      } else if ((keyStates & RIGHT_PRESSED) != 0) {
         if (this.lastKeys != RIGHT_PRESSED) {
            this.lastKeys = RIGHT_PRESSED;
            this.player.direction = 1;
            this.player.setFrameSequence(new int[]{5, 6, 7});
         } else {
            this.player.nextFrame();
         }

         this.playerX += this.player.speed;
      } else if ((keyStates & UP_PRESSED) != 0) {
         if (this.lastKeys != UP_PRESSED) {
            this.lastKeys = UP_PRESSED;
         }

         this.player.nextFrame();
         // Vertical range is kept between 40 and 200; stepping by 2 from 110 stops exactly at 40
         // going up and at 200 going down.
         if (this.playerY > 40) {
            this.playerY -= this.player.speed;
         }
      } else if ((keyStates & DOWN_PRESSED) != 0) {
         if (this.lastKeys != DOWN_PRESSED) {
            this.lastKeys = DOWN_PRESSED;
         }

         this.player.nextFrame();
         if (this.playerY < 200) {
            this.playerY += this.player.speed;
         }
      }

      // Applied even with no key down, so playerX and playerY stay the source of truth that
      // resetPlayer and action 3 also write into.
      this.player.setPosition(this.playerX, this.playerY);
   }

   /**
    * The right soft key (-7) toggles between STATE_PAUSED and STATE_RUNNING. Pausing freezes
    * updates but frames are still drawn. The left soft key (-6) stops the scene and shows the
    * in-game menu.
    */
   public void keyPressed(int keyCode) {
      // Keys other than the two soft keys go to GameCanvas, whose key-state polling handleKeys
      // relies on.
      if (keyCode == this.keyPause) {
         if (!this.paused) {
            this.state = STATE_PAUSED;
            this.paused = true;
         } else {
            // Resuming always lands in STATE_RUNNING, even if the pause key was pressed during
            // loading.
            this.state = STATE_RUNNING;
            this.paused = false;
         }
      } else if (keyCode == this.keyBack) {
         // Stops the thread and music but keeps the level resources, unlike the failure and
         // level-end paths.
         this.stopGame();
         this.midlet.state = GameMIDlet.STATE_GAME;
         this.midlet.showMenu();
      } else {
         super.keyPressed(keyCode);
      }

   }

   private void updateGame() {
      // Lives reach zero through resetPlayer; the failure state then takes over on the next tick.
      if (this.player.lives <= 0) {
         this.state = STATE_FAILED;
      } else {
         // Score never drops below the threshold of the size already reached, so a size-2 player
         // keeps at least 22 and a size-3 player at least 44.
         if (this.player.size == 2 && this.player.score < 22) {
            this.player.score = 22;
         }

         if (this.player.size == 3 && this.player.score < 44) {
            this.player.score = 44;
         }

         // While animating, player.action selects a scripted sequence: 1 eat, 2 the catching
         // fish's bite, 3 the respawn descent, 4 the turtle explosion. Keys are still read during
         // these.
         if (this.player.animating) {
            switch (this.player.action) {
               case 1:
                  // Eat animation: the long frame sequence set on the catch plays to its last
                  // frame while a bubble rises from 10 pixels above the player; then the swim loop
                  // for the current facing is restored.
                  if (this.player.getFrame() < this.player.getFrameSequenceLength() - 1) {
                     this.player.nextFrame();
                     if (!this.bubble.isVisible()) {
                        this.bubble.setPosition(this.player.getX(), this.player.getY() - 10);
                        this.bubble.setVisible(true);
                     }

                     this.bubble.nextFrame();
                     this.bubble.move(0, -1);
                  } else {
                     if (this.player.direction == 1) {
                        this.player.setFrameSequence(new int[]{5, 6, 7});
                     } else {
                        this.player.setFrameSequence(new int[]{0, 1, 2});
                     }

                     this.player.animating = false;
                     this.player.action = 0;
                     this.bubble.setVisible(false);
                  }
                  break;
               case 2:
                  // Bite animation on the fish that caught the player, with the bubble drifting by
                  // that fish's direction; when its sequence ends, action 3 begins without
                  // clearing animating.
                  if (this.obstacles[this.activeObstacle].getFrame() < this.obstacles[this.activeObstacle].getFrameSequenceLength() - 1) {
                     this.obstacles[this.activeObstacle].nextFrame();
                     if (!this.bubble.isVisible()) {
                        this.bubble.setPosition(this.obstacles[this.activeObstacle].getX(), this.obstacles[this.activeObstacle].getY() - 10);
                        this.bubble.setVisible(true);
                     }

                     this.bubble.nextFrame();
                     this.bubble.move(this.obstacles[this.activeObstacle].direction, 0);
                  } else {
                     this.bubble.setVisible(false);
                     this.player.action = 3;
                  }
                  break;
               case 3:
                  // Respawn descent: resetPlayer put the player at y -60, and one pixel per tick
                  // brings it to screenHeight / 2, which is 102, after 162 ticks, with the bubble
                  // sinking alongside.
                  if (this.player.getY() < this.screenHeight / 2) {
                     this.player.setVisible(true);
                     this.bubble.setVisible(true);
                     ++this.playerY;
                     this.player.setPosition(this.playerX, this.playerY);
                     this.player.nextFrame();
                     this.bubble.move(0, 1);
                     this.bubble.nextFrame();
                     if (this.player.getY() > 40) {
                        this.player.setVisible(true);
                     }
                  } else {
                     this.bubble.setVisible(false);
                     this.player.animating = false;
                     this.player.action = 0;
                  }
                  break;
               case 4:
                  // When the four explosion frames finish, the explosion resets to frame 0 for
                  // next time and the turtle and player reappear.
                  if (this.explosion.getFrame() < this.explosion.getFrameSequenceLength() - 1) {
                     this.explosion.nextFrame();
                  } else {
                     this.explosion.setVisible(false);
                     this.explosion.setFrame(0);
                     this.turtle.setVisible(true);
                     this.player.setVisible(true);
                     this.player.animating = false;
                     this.player.action = 0;
                     this.exploding = false;
                  }
            }
         }

         // Every obstacle moves first; one touching the shark is sent to x 200 if its direction is
         // positive, otherwise to x -50.
         for (int i = 0; i < this.obstacles.length; ++i) {
            this.obstacles[i].update();
            if (this.obstacles[i].collidesWith(this.shark, false)) {
               if (this.obstacles[i].direction > 0) {
                  this.obstacles[i].setPosition(200, this.obstacles[i].getY());
               } else {
                  this.obstacles[i].setPosition(-50, this.obstacles[i].getY());
               }
            }

            if (this.obstacles[i].collidesWith(this.player, false)) {
               // Equal size is enough to eat. The eaten fish is repositioned the same way as after
               // a shark touch, and the player scores 2 and starts the eat animation.
               if (this.player.size >= this.obstacles[i].size) {
                  if (this.obstacles[i].direction > 0) {
                     this.obstacles[i].setPosition(200, this.obstacles[i].getY());
                  } else {
                     this.obstacles[i].setPosition(-50, this.obstacles[i].getY());
                  }

                  this.player.score += 2;
                  this.player.animating = true;
                  this.player.action = 1;
                  if (this.player.direction == 1) {
                     this.player.setFrameSequence(new int[]{8, 9, 9, 9, 9, 9, 8, 9, 9, 9, 9, 9, 8, 9});
                  } else {
                     this.player.setFrameSequence(new int[]{3, 4, 4, 4, 4, 4, 3, 4, 4, 4, 3});
                  }
                  // only one fish is eaten per frame
                  break;
               } else {
                  // A larger fish records itself as the one that caught the player, switches to
                  // its bite sequence for its direction, and costs the player a life through
                  // resetPlayer.
                  this.activeObstacle = i;
                  if (this.obstacles[i].direction > 0) {
                     this.obstacles[i].setFrameSequence(new int[]{8, 9, 9, 9, 9, 9, 8, 9, 9, 9, 8});
                  } else {
                     this.obstacles[i].setFrameSequence(new int[]{3, 4, 4, 4, 4, 4, 3, 4, 4, 4, 3});
                  }

                  this.resetPlayer();
               }
            }
         }

         this.spawner.update();
         this.pearl.update();
         this.shark.update();
         this.spawner.checkPlayer(this.player);
         // Touching the turtle removes 2 points only when score is above 2, so a score of 2 stays
         // 2; it costs no life.
         if (this.turtle.collidesWith(this.player, false) && !this.exploding) {
            this.player.setVisible(false);
            this.turtle.setVisible(false);
            this.explosion.setPosition(this.player.getX(), this.player.getY());
            this.explosion.setVisible(true);
            this.player.animating = true;
            this.player.action = 4;
            this.exploding = true;
            if (this.player.score > 2) {
               this.player.score -= 2;
            }
         }

         // A shark touch costs a life on every tick of contact, since no guard like exploding is
         // applied here.
         if (this.shark.collidesWith(this.player, false)) {
            this.resetPlayer();
         }

         this.spawner.checkShark(this.shark);
         // An idle or turning pearl can be collected, a swimming one costs a life and a pausing
         // one is ignored. After collection it goes to STATE_ATTACK, so it cannot pay out twice.
         if (this.pearl != null && this.pearl.collidesWith(this.player, false) && this.pearl.state != this.pearl.STATE_PAUSE) {
            if (this.pearl.state != this.pearl.STATE_IDLE && this.pearl.state != this.pearl.STATE_TURN) {
               if (this.pearl.state == this.pearl.STATE_SWIM) {
                  this.resetPlayer();
               }
            } else {
               // A collected pearl adds a life only when lives are below 3, so 2 becomes 3 but 4
               // stays 4; the 5 points are always added.
               if (this.player.lives < 3) {
                  ++this.player.lives;
               }

               this.player.score += 5;
               this.pearl.setState(this.pearl.STATE_ATTACK);
            }
         }

         // The HUD copies are refreshed each tick after all score and life changes above.
         this.background.setLives(this.player.lives);
         this.background.setScore(this.player.score);
         // Growth tiers are 22 and 44 points; each swaps in a larger image (24 then 32 pixels) and
         // raises size, which decides which fish can be eaten.
         if (this.player.size == 1 && this.player.score >= 22) {
            this.player.setImage(GameMIDlet.loadImage("/nomo2.png"), 24, 24);
            this.player.size = 2;
         }

         if (this.player.size == 2 && this.player.score >= 44) {
            this.player.setImage(GameMIDlet.loadImage("/nomo3.png"), 32, 32);
            this.player.size = 3;
         }

         // 66 points ends the level: levels 1 and 2 go through STATE_LEVEL_CLEAR, while level 3
         // returns to the menu.
         if (this.player.score >= 66) {
            if (level == 3) {
               this.state = STATE_MENU_RETURN;
            } else {
               this.state = STATE_LEVEL_CLEAR;
            }
         }

      }
   }

   /**
    * Score falls back to the start of the current tier, so 30 becomes 22, 50 becomes 44 and 15
    * becomes 0. The player then hides above the screen, centred horizontally, and starts the bite
    * animation.
    */
   private void resetPlayer() {
      if (this.player.score < 22) {
         this.player.score = 0;
      } else if (this.player.score >= 22 && this.player.score < 44) {
         this.player.score = 22;
      } else {
         this.player.score = 44;
      }

      --this.player.lives;
      this.player.animating = true;
      this.player.action = 2;
      this.player.setVisible(false);
      // Any movement held during the respawn is applied on top of this position by handleKeys.
      this.playerX = this.screenWidth / 2;
      this.playerY = -60;
      this.player.setPosition(this.playerX, this.playerY);
   }

   private void renderFrame(Graphics g) {
      // The failure branch draws once and sleeps 325 ms; together with the sleep in updateState
      // the image stays for about 650 ms before the menu.
      if (this.state == STATE_LEVEL_START) {
         this.drawLoadingScreen(g);
      } else if (this.state == STATE_FAILED) {
         this.drawFailure(g);

         try {
            Thread.sleep(325L);
         } catch (InterruptedException e) {
         }

      } else {
         // Paused frames also take this branch, so the bullet and turtle, which move inside their
         // draw methods, keep moving while the game logic is frozen.
         g.setColor(0xffffff);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.background.draw(g);
         if (this.pearl != null && this.pearl.isVisible()) {
            this.pearl.paint(g);
         }

         // Draw order sets layering: background, pearl, player, bullet, fish, spawned fish,
         // bubble, turtle, explosion, then the shark on top.
         this.player.paint(g);
         if (this.bullet != null && this.bullet.isVisible()) {
            this.updateAndDrawBullet(g);
         }

         this.drawObstacles(g);
         this.spawner.draw(g, 0, 0);
         if (this.bubble != null && this.bubble.isVisible()) {
            this.bubble.paint(g);
         }

         if (this.turtle != null) {
            this.updateAndDrawTurtle(g);
         }

         if (this.explosion != null && this.explosion.isVisible()) {
            this.explosion.paint(g);
         }

         if (this.shark != null && this.shark.isVisible()) {
            int x = this.shark.getX();
            // The shark is drawn only while some part of it overlaps the 176-pixel-wide view; with
            // its width of 88, x must lie between -87 and 175.
            if (x > -this.shark.getWidth() && x < 176) {
               this.shark.paint(g);
            }
         }

         this.flushGraphics();
      }
   }

   private void updateAndDrawTurtle(Graphics g) {
      // Rises one pixel per frame and, at y 40 or above, jumps back to y 220 at a random x. It
      // still moves while hidden during the explosion.
      if (this.turtle.getY() > 40) {
         this.turtle.move(0, -1);
      } else {
         this.turtle.setPosition(GameUtils.randomInRange(0, 176), 220);
      }

      this.turtle.nextFrame();
      if (this.turtle.isVisible()) {
         this.turtle.paint(g);
      }

   }

   private void drawObstacles(Graphics g) {
      for (int i = 0; i < this.obstacles.length; ++i) {
         int x = this.obstacles[i].getX();
         // Fish outside x -20 to 200 are skipped, which also covers those parked at -50 after
         // being eaten or pushed by the shark.
         if (this.obstacles[i] != null && this.obstacles[i].isVisible() && x > -20 && x < 200) {
            this.obstacles[i].paint(g);
         }
      }

   }

   private void updateAndDrawBullet(Graphics g) {
      // Climbs one pixel per frame from 220 to 30, then restarts at 220 with a random x in the 0
      // to 176 range.
      if (this.bulletY > 30) {
         --this.bulletY;
      } else {
         this.bulletY = 220;
         this.bulletX = GameUtils.randomInRange(0, 176);
      }

      this.bullet.setPosition(this.bulletX, this.bulletY);
      this.bullet.nextFrame();
      this.bullet.paint(g);
   }

   private void drawLoadingScreen(Graphics g) {
      g.setColor(0, 0, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      // Anchor 20 is Graphics.TOP | LEFT, so the text and both bar images are placed by their
      // top-left corners.
      g.setColor(218, 112, 214);
      g.drawString("请稍候....", 60, 80, 20);
      g.drawImage(this.loadingBarBack, 60, 100, 20);
      // The clip width of 18 pixels per progress step reveals the fill image over the back image;
      // the clip is then reset to the whole canvas so later drawing is not cut.
      g.setClip(60, 100, 18 * this.loadingProgress, 14);
      g.drawImage(this.loadingBarFill, 60, 100, 20);
      g.setClip(0, 0, this.getWidth(), this.getHeight());
      this.flushGraphics();

      try {
         // This sleep comes on top of run's 25 ms, so each loading step lasts about 355 ms.
         Thread.sleep(330L);
      } catch (InterruptedException e) {
      }

   }

   private void drawFailure(Graphics g) {
      // Anchor 3 is HCENTER | VCENTER, centring the image at (screenWidth / 2, 102). The image is
      // loaded from the resource on every call.
      g.drawImage(GameMIDlet.loadImage("/shibai.png"), this.screenWidth / 2, this.screenHeight / 2, 3);
      this.flushGraphics();
   }

   /**
    * Each player is stopped, deallocated and closed. An exception from any step skips the
    * remaining steps and clears only the music reference.
    */
   public void releaseMusic() {
      try {
         if (this.music != null) {
            this.music.stop();
            this.music.deallocate();
            this.music.close();
         }

         if (this.winMusic != null) {
            this.winMusic.stop();
            this.winMusic.deallocate();
            this.winMusic.close();
         }
      } catch (Exception e) {
         this.music = null;
      }

   }
}
