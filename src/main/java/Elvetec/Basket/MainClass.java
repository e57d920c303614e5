/*
 * Acts as the MIDlet entry point: it switches screens by creating their classes by name, keeps
 * high scores, player names and sound settings in a record store, and loads shared assets into
 * static fields of BasketCanvas. startApp allocates the save arrays. loadGame then restores or
 * seeds the saved data and reads the sounds, the palette table, the sprites used in both modes and
 * the ball trajectories, and only after that is the first screen shown. loadScreenResources swaps
 * in the assets of the current gameMode after releasing the other mode's. Background and sprite
 * pixels are stored as packed palette indices and turned into 16-bit colors through the static
 * palettes table.
 */
package Elvetec.Basket;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements GameConstants to use its constants, such as recordHeaders and the frame size tables,
 * without qualification.
 */
public class MainClass extends MIDlet implements GameConstants
{
  /**
   * Set by the constructor and cleared by exitApp; showScreen passes it to Display.getDisplay, so
   * it must be non-null whenever a screen is shown.
   */
  public static MainClass instance;
  
  /**
   * Current index into screenClasses; showScreen stores it before building the screen, even if
   * building then fails.
   */
  public byte screenId;
  public byte lastPlayer;
  /**
   * Saved with the records; 0 makes loadScreenResources load one asset set and any other value the
   * other set.
   */
  public byte gameMode;
  public byte cursor;
  public byte selection;
  public String[] playerNames;
  public int counter;
  public byte phase;
  public static RecordStore recordStore;
  /**
   * Four rows of five values; setDefaultShootoutRecords fills columns 0 to 3 and
   * setDefaultSlamDunkRecords fills column 4 of every row.
   */
  public int[][] scores;
  /**
   * Five entries paired by index with rankNames and rankLabels; entries 0 to 3 get shootout
   * defaults, entry 4 the slam-dunk default.
   */
  public int[] times;
  public String[] rankNames;
  public String[] rankLabels;
  public boolean vibrationEnabled;
  public boolean sfxEnabled;
  
  /**
   * 38 palettes read once by loadGame, 37 of 8 colors and a last one of 16; each SpriteSheet and
   * background section picks one by index.
   */
  public static short[][] palettes;
  public static short[] cachedPalette;

  private Displayable currentDisplayable;
  /**
   * Maps a screen id to a class name for showScreen; ids 1 to 6 share one class, and since
   * showScreen sets screenId first, the new instance can read which id it was built for.
   */
  private static final String[] screenClasses;

  
  static
  {
    System.gc();
    screenClasses = new String[] {
      "Elvetec.Basket.BasketCanvas",
      "Elvetec.Basket.OptionsForm",
      "Elvetec.Basket.OptionsForm",
      "Elvetec.Basket.OptionsForm",
      "Elvetec.Basket.OptionsForm",
      "Elvetec.Basket.OptionsForm",
      "Elvetec.Basket.OptionsForm",
      "Elvetec.Basket.HomeMenu",
    };
  }
  
  /**
   * Publishes this MIDlet through instance before the platform calls startApp, so every later call
   * can use it.
   */
  public MainClass()
  {
    instance = this;
    this.screenId = 15;
  }
  
  /**
   * Allocates the save arrays that loadGame writes into, restores or seeds them, then shows screen
   * 0. The arrays must exist before loadGame, which fills them directly or through resetDefaults.
   * Because the platform may call startApp again after a pause, each call reallocates the arrays
   * and reloads all data and assets from storage.
   */
  public void startApp()
  {
    // Light 0 is the display backlight, set here to full level 100; destroyApp sets it back to 0.
    DeviceControl.setLights(0, 100);
    System.gc();
    
    //Inicialización
    cursor = 0;
    playerNames = new String[4];
    scores = new int[4][5];
    times = new int[5];
    rankNames = new String[5];
    rankLabels = new String[5];
    loadGame();
    
    phase = 1;
    
    showScreen((byte)0);
  }
  
  /**
   * Replaces the shown screen with a fresh instance of the class listed for screenId. The old
   * displayable is dropped and a collection requested first, so two screens need not fit in memory
   * together. Any failure, such as an id outside 0 to 7 or a throwing constructor, is swallowed:
   * the previous screen stays on the display while screenId already holds the new id.
   */
  public void showScreen(byte screenId)
  {
    try
    {
      currentDisplayable = null;
      
      System.gc();
      
      this.screenId = screenId;

      String className = screenClasses[screenId];
      // newInstance needs each listed class to have a public no-argument constructor and to be a
      // Displayable, or the cast fails.
      Class screenClass = Class.forName(className);
      currentDisplayable = (Displayable)screenClass.newInstance();
      
      Display.getDisplay(instance).setCurrent(currentDisplayable);
    }
    catch (Exception e)
    {
    }
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
    //Apagar luz
    DeviceControl.setLights(0, 0);
  }

  /**
   * destroyApp turns the backlight off before notifyDestroyed ends the MIDlet; instance is cleared
   * last, so nothing may use it after this call.
   */
  public static void exitApp()
  {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
  
  /**
   * Serialises rankings, scores, mode, last player, player names and both switches into one byte
   * array, kept as the single record of the store named by recordHeaders[1]. writeType 1 adds the
   * record, which loadGame does once on a fresh store; any other value overwrites record 1, which
   * must already exist. The write order must match loadGame's reads exactly, since the record
   * carries no field tags. Any error, including a null string rejected by writeUTF, ends the save
   * silently with nothing stored.
   */
  public void saveState(byte writeType)
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream outstream = new DataOutputStream(baos);
    
    try
    {
      for (int i = 0; i < 5; i++)
      {
        outstream.writeUTF(rankNames[i]);
        outstream.writeUTF(rankLabels[i]);
        outstream.writeInt(times[i]);
      } 

      // The 4 rows of 5 ints go out row by row, 80 bytes in all.
      for (int i = 0; i < 4; i++)
      {
        for (int j = 0; j < 5; j++) outstream.writeInt(scores[i][j]);
      }
          
      outstream.writeByte(gameMode);
      outstream.writeByte(lastPlayer);
      outstream.writeUTF(playerNames[0]);
      outstream.writeUTF(playerNames[1]);
      outstream.writeUTF(playerNames[2]);
      outstream.writeUTF(playerNames[3]);
      outstream.writeBoolean(sfxEnabled);
      outstream.writeBoolean(vibrationEnabled);
      
      // Closing flushes the data stream so baos holds every byte before toByteArray.
      outstream.close();  
      
      byte[] buf = baos.toByteArray();
      recordStore = RecordStore.openRecordStore(recordHeaders[1], true);

      // Record ids in a new store start at 1, so the first addRecord creates the record 1 that
      // setRecord and loadGame address.
      if (writeType == 1) recordStore.addRecord(buf, 0, buf.length);
      else recordStore.setRecord(1, buf, 0, buf.length);
 
      recordStore.closeRecordStore();
      
      buf = null;
      
      outstream = null;
      baos = null;
    } 
    catch (Exception e) 
    {
    }    
  }

  /**
   * type 0 resets the shootout defaults, 1 the slam-dunk defaults and 15 both; any other value
   * changes nothing. Only memory changes, so saveState must follow to keep them.
   */
  public void resetDefaults(byte type)
  {
    if (type == 0 || type == 15) setDefaultShootoutRecords();
    if (type == 1 || type == 15) setDefaultSlamDunkRecords();
  }

  /**
   * Gives every rankNames entry recordHeaders[0] and fills columns 0 to 3 of all four score rows
   * with 1500, 30, 99 and 0. It also sets times 0 to 3 to 20, 30, 99 and 0, leaving column 4 and
   * times[4] untouched.
   */
  private void setDefaultShootoutRecords()
  {
    for(int i=0; i<5; i++) this.rankNames[i] = recordHeaders[0];
      
    int[] defaultScores = { 1500, 30, 99, 0 };
    int[] defaultTimes = { 20, 30, 99, 0 };
     
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) this.scores[i][j] = defaultScores[j];
       this.times[i] = defaultTimes[i];
    }
  }

  /**
   * Gives every rankLabels entry recordHeaders[0], sets column 4 of all four score rows to 5000
   * and sets times[4] to 70.
   */
  private void setDefaultSlamDunkRecords()
  {
    for (int i = 0; i < 5; i++) rankLabels[i] = recordHeaders[0];
    int[] value = { 5000, 70 };

    for (int j = 0; j < 4; j++) this.scores[j][4] = value[0];
    times[4] = value[1];
  }

  /**
   * Restores the saved record, or seeds defaults on an empty store, then loads sounds, palettes,
   * the sprites used in both modes and the trajectories. Each resource block has its own try, so a
   * missing sound file does not stop the palettes or sprites from loading. Palettes must be read
   * before the sprites below, because loadShortFrames turns indices into colors while reading.
   */
  private void loadGame()
  {
    try
    {
      recordStore = RecordStore.openRecordStore(recordHeaders[1], true);
        
      // On an empty store the defaults are built in memory, then saveState(1) adds them as record
      // 1 so later starts take the else branch.
      if(recordStore.getNumRecords() == 0)
      {
        resetDefaults((byte)15);
        gameMode = (byte)0;
        lastPlayer = (byte)0;
        playerNames[0] = recordHeaders[2];
        playerNames[1] = recordHeaders[3];
        playerNames[2] = recordHeaders[4];
        playerNames[3] = recordHeaders[5];
        sfxEnabled = true;
        vibrationEnabled = true;

        // Closed first because saveState opens the store again by itself.
        recordStore.closeRecordStore();
        saveState((byte)1);
      }
      else
      {
        // Only record 1 is read, field by field in saveState's write order.
        byte[] buf = recordStore.getRecord(1);
        
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream instream = new DataInputStream(bais);
        
        for (int i = 0; i < 5; i++) {
          rankNames[i] = instream.readUTF(); 
          rankLabels[i] = instream.readUTF(); 
          this.times[i] = instream.readInt(); 
        }

        for (int i = 0; i < 4; i++) {
          for (int j = 0; j < 5; j++) 
            scores[i][j] = instream.readInt(); 
        }

        gameMode = instream.readByte();
        lastPlayer = instream.readByte();
        playerNames[0] = instream.readUTF();
        playerNames[1] = instream.readUTF();
        playerNames[2] = instream.readUTF();
        playerNames[3] = instream.readUTF();
        sfxEnabled = instream.readBoolean();
        vibrationEnabled = instream.readBoolean();  
        
        buf = null;
            
        bais = null;
        
        instream.close();  
        instream = null;
        
        recordStore.closeRecordStore();
      }
    } 
    catch(Exception ex)
    {
    }
    
    //Carga todos los sonidos del juego
    byte[] fx1 = new byte[22];
    byte[] fx2 = new byte[76];
    byte[] fx3 = new byte[81];      
    byte[] fx4 = new byte[22];
    byte[] fx5 = new byte[23];
    byte[] fx6 = new byte[20];
            
    try 
    {
      // The sound resource holds six clips back to back with no headers, so the array sizes above
      // (22, 76, 81, 22, 23 and 20 bytes) are all that splits them; resizing one clip means
      // changing its size here.
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/Elvetec/Basket/Images/sound/sound.bin"));
      stream.readFully(fx1);
      // Type 1 is Sound.FORMAT_TONE, and gain 255 is the highest level.
      BasketCanvas.shotSound = new Sound(fx1, 1);
      BasketCanvas.shotSound.setGain(255);
      
      stream.readFully(fx2);
      BasketCanvas.startSound = new Sound(fx2,1);
      BasketCanvas.startSound.setGain(255);
      
      stream.readFully(fx3);
      BasketCanvas.splashSound = new Sound(fx3,1);
      BasketCanvas.splashSound.setGain(255);
      
      stream.readFully(fx4);
      BasketCanvas.dunkSound = new Sound(fx4,1);
      BasketCanvas.dunkSound.setGain(255);
      
      stream.readFully(fx5);
      BasketCanvas.missSound = new Sound(fx5,1);
      BasketCanvas.missSound.setGain(255);
      
      stream.readFully(fx6);
      BasketCanvas.cheerSound = new Sound(fx6,1);
      BasketCanvas.cheerSound.setGain(255);
        
      stream.close();    
      stream = null;      
      
    }
    catch(IOException ioe) 
    {
    }    
    
    fx1 = null;
    fx2 = null;
    fx3 = null;
    fx4 = null;
    fx5 = null;
    fx6 = null;
        
    try
    {
      final int PALETTE_COUNT = 38;
      InputStream is = getClass().getResourceAsStream("/Elvetec/Basket/Images/paletas.bin");          
      DataInputStream in = new DataInputStream(is);      
      palettes = new short[PALETTE_COUNT][];

      // Entry 37 gets 16 colors so that 4-bit indices from loadRawFrames have a palette; every
      // other entry holds 8 colors for 3-bit indices. That is 37*8+16 = 312 shorts, or 624 bytes
      // read.
      for (int i = 0; i < PALETTE_COUNT; i++) 
      {
        if (i == (PALETTE_COUNT - 1)) 
        {
          palettes[i] = new short[16];
          for (int c = 0; c < 16; c++) palettes[i][c] = in.readShort();             
        } 
        else 
        {
          palettes[i] = new short[8];
          for (int c = 0; c < 8; c++) palettes[i][c] = in.readShort();                      
        }        
      }          

      in.close();
      in = null;
      is = null;
    } 
    catch (Exception e) 
    {
    }    
        
    // Kept packed by loadFrames at 3 bytes per 8 pixels, 2340 bytes for this 96x65 frame instead
    // of 12480 bytes as decoded colors, until decodeFrame expands it.
    BasketCanvas.splashSprite = new SpriteSheet();
    BasketCanvas.splashSprite.resourcePath = "/Elvetec/Basket/Images/InterPhase/topgam.bin";
    BasketCanvas.splashSprite.width = 96;
    BasketCanvas.splashSprite.height = 65;
    BasketCanvas.splashSprite.paletteIndex = 30;
    BasketCanvas.splashSprite.frameCount = 1;
    BasketCanvas.splashSprite.loadFrames();    
          
    BasketCanvas.gameOverSprite = new SpriteSheet();
    BasketCanvas.gameOverSprite.resourcePath = "/Elvetec/Basket/Images/InterPhase/pau_96.bin";
    BasketCanvas.gameOverSprite.width = 96;
    BasketCanvas.gameOverSprite.height = 69;
    // Palette 37 is the only 16-color one, which loadRawFrames needs since it keeps two 4-bit
    // indices per byte, 3312 bytes for 96x69.
    BasketCanvas.gameOverSprite.paletteIndex = 37;
    BasketCanvas.gameOverSprite.frameCount = 1;
    BasketCanvas.gameOverSprite.loadRawFrames();

    BasketCanvas.digitSprite = new SpriteSheet();
    BasketCanvas.digitSprite.resourcePath = "/Elvetec/Basket/Images/all_numbers.bin";
    BasketCanvas.digitSprite.paletteIndex = 18;
    BasketCanvas.digitSprite.width = 8;
    BasketCanvas.digitSprite.height = 8;
    BasketCanvas.digitSprite.frameCount = 12;
    // Mode 0 allocates and decodes all 12 frames now, 12*8*8 = 768 colors.
    BasketCanvas.digitSprite.loadShortFrames((byte)0);

    BasketCanvas.smallDigitSprite = new SpriteSheet();
    BasketCanvas.smallDigitSprite.resourcePath = "/Elvetec/Basket/Images/all_numbers.bin";
    BasketCanvas.smallDigitSprite.paletteIndex = 20;
    BasketCanvas.smallDigitSprite.width = 8;
    BasketCanvas.smallDigitSprite.height = 8;
    BasketCanvas.smallDigitSprite.frameCount = 12;
    // Both digit sets share one resource; skipping the first set's 768 pixels, or 288 bytes,
    // starts this one at the second set, drawn with another palette.
    BasketCanvas.smallDigitSprite.skipPixels = (BasketCanvas.digitSprite.frameCount * BasketCanvas.digitSprite.width * BasketCanvas.digitSprite.height);
    BasketCanvas.smallDigitSprite.loadShortFrames((byte)0);

    BasketCanvas.playerSprite = new SpriteSheet();
    BasketCanvas.playerSprite.resourcePath = "/Elvetec/Basket/Images/Balon_naranja_todos.bin";
    BasketCanvas.playerSprite.paletteIndex = 0;
    BasketCanvas.playerSprite.width = 8;
    BasketCanvas.playerSprite.height = 8;
    BasketCanvas.playerSprite.frameCount = 12;
    BasketCanvas.playerSprite.loadFrames();
    // Holds one 8x8 frame of 64 colors, the size of a playerSprite frame.
    BasketCanvas.pixelBuffer = new short[BasketCanvas.playerSprite.width * BasketCanvas.playerSprite.height];

    BasketCanvas.selectionSprite = new SpriteSheet();
    BasketCanvas.selectionSprite.resourcePath = "/Elvetec/Basket/Images/getready.bin";
    BasketCanvas.selectionSprite.width = 56;
    BasketCanvas.selectionSprite.height = 62;
    BasketCanvas.selectionSprite.paletteIndex = 22;
    BasketCanvas.selectionSprite.frameCount = 1;
    BasketCanvas.selectionSprite.loadFrames();  
    
    BasketCanvas.netSprite = new SpriteSheet();
    BasketCanvas.netSprite.resourcePath = "/Elvetec/Basket/Images/basket.bin";
    BasketCanvas.netSprite.paletteIndex = 2;
    BasketCanvas.netSprite.width = 8;
    BasketCanvas.netSprite.height = 8;
    BasketCanvas.netSprite.frameCount = 9;
    BasketCanvas.netSprite.loadShortFrames((byte)0);

    try
    {
      // Each record is an int step count, a start x, y and z as shorts, then three bytes per step,
      // so a 40-step path takes 4 + 6 + 120 = 130 bytes.
      final int TRAJECTORY_COUNT = 14;

      InputStream trajStream = getClass().getResourceAsStream("/Elvetec/Basket/Images/trayectorias.try");
      DataInputStream tin = new DataInputStream(trajStream);
     
      BasketCanvas.pathLength = new int[TRAJECTORY_COUNT];      
      BasketCanvas.startX = new short[TRAJECTORY_COUNT];
      BasketCanvas.startY = new short[TRAJECTORY_COUNT];
      BasketCanvas.startZ = new short[TRAJECTORY_COUNT];
      BasketCanvas.pathDeltas = new byte[TRAJECTORY_COUNT][];            
      
      for (int i = 0; i < TRAJECTORY_COUNT; i++) 
      {        
        //Longitud
        BasketCanvas.pathLength[i] = tin.readInt();
        
        BasketCanvas.startX[i] = tin.readShort();
        BasketCanvas.startY[i] = tin.readShort();
        BasketCanvas.startZ[i] = tin.readShort();
        
        //Array de movimiento
        BasketCanvas.pathDeltas[i] = new byte[BasketCanvas.pathLength[i] * 3];
        // readFully either fills the whole array or throws, so a short read cannot shift the next
        // record.
        tin.readFully(BasketCanvas.pathDeltas[i]);
      } 
 
      tin.close();
      trajStream = null;
      tin = null;
    }
    catch (Exception e)
    {
    }        
  }      
    
  /**
   * Loads the assets of the current gameMode: 0 builds a blank 128x128 background and that mode's
   * sprites, and any other value builds tile images and the run and dunk sprites. Each branch
   * first clears every field the other branch fills and requests a collection, so only one mode's
   * assets stay in memory.
   */
  public void loadScreenResources() 
  {
    if (gameMode == 0) 
    {
      BasketCanvas.tileImages = null;
      BasketCanvas.characterSprite = null;
      BasketCanvas.dunkSprite = null;
      BasketCanvas.spriteBuffer = null;
      BasketCanvas.hoopSprite = null;
      BasketCanvas.altHoopSprite = null;
      BasketCanvas.aimSprite = null;
      System.gc();
      
      // Mutable blank image that drawBackground paints into; drawBackground draws nothing until
      // this exists.
      BasketCanvas.backgroundImage = Image.createImage(128, 128);
      
      BasketCanvas.hoopSprite = new SpriteSheet();
      BasketCanvas.hoopSprite.resourcePath = "/Elvetec/Basket/Images/barrita.bin";
      // variableSize 1 takes each frame's pixel count from a pair in frameSizes instead of width
      // and height.
      BasketCanvas.hoopSprite.variableSize = 1;
      BasketCanvas.hoopSprite.paletteIndex = 19;
      BasketCanvas.hoopSprite.frameCount = 2;
      BasketCanvas.hoopSprite.frameSizes = meterFrameSizes;
      BasketCanvas.hoopSprite.loadShortFrames((byte)0);
      
      BasketCanvas.altHoopSprite = new SpriteSheet();
      BasketCanvas.altHoopSprite.resourcePath = "/Elvetec/Basket/Images/barrita.bin";
      BasketCanvas.altHoopSprite.variableSize = 1;
      BasketCanvas.altHoopSprite.paletteIndex = 21;
      BasketCanvas.altHoopSprite.frameCount = 2;
      BasketCanvas.altHoopSprite.frameSizes = meterFrameSizes;
      BasketCanvas.altHoopSprite.loadShortFrames((byte)0);
      
      BasketCanvas.playerSpriteAlt = new SpriteSheet();
      BasketCanvas.playerSpriteAlt.resourcePath = "/Elvetec/Basket/Images/Balon_tricolor_todos.bin";
      BasketCanvas.playerSpriteAlt.paletteIndex = 1;
      BasketCanvas.playerSpriteAlt.width = 8;
      BasketCanvas.playerSpriteAlt.height = 8;
      BasketCanvas.playerSpriteAlt.frameCount = 12;
      BasketCanvas.playerSpriteAlt.loadFrames();

      BasketCanvas.trolleySprite = new SpriteSheet();
      BasketCanvas.trolleySprite.resourcePath = "/Elvetec/Basket/Images/common.bin";
      BasketCanvas.trolleySprite.paletteIndex = 16;
      BasketCanvas.trolleySprite.width = 32;
      BasketCanvas.trolleySprite.height = 8;
      BasketCanvas.trolleySprite.frameCount = 1;
      // This resource holds the arrow (16x18 = 288 pixels) first, then the aim marker (16x6 = 96),
      // so this strip starts at pixel 384, byte 144.
      BasketCanvas.trolleySprite.skipPixels = 384;
      BasketCanvas.trolleySprite.loadShortFrames((byte)0);

      BasketCanvas.characterSprite = new SpriteSheet();
      BasketCanvas.characterSprite.resourcePath = "/Elvetec/Basket/Images/player_red.bin";
      BasketCanvas.characterSprite.variableSize = 1;
      BasketCanvas.characterSprite.paletteIndex = 17;
      BasketCanvas.characterSprite.frameCount = 10;
      BasketCanvas.characterSprite.frameSizes = shooterFrameSizes;
      BasketCanvas.characterSprite.loadShortFrames((byte)0);

      BasketCanvas.arrowSprite = new SpriteSheet();
      BasketCanvas.arrowSprite.resourcePath = "/Elvetec/Basket/Images/common.bin";
      BasketCanvas.arrowSprite.width = 16;
      BasketCanvas.arrowSprite.height = 18;
      BasketCanvas.arrowSprite.paletteIndex = 29;
      BasketCanvas.arrowSprite.frameCount = 1;
      BasketCanvas.arrowSprite.loadShortFrames((byte)0);
    } 
    else
    {
      BasketCanvas.backgroundImage = null;
      BasketCanvas.playerSpriteAlt = null;
      BasketCanvas.trolleySprite = null;
      BasketCanvas.characterSprite = null;
      BasketCanvas.arrowSprite = null;
      BasketCanvas.hoopSprite = null;
      BasketCanvas.altHoopSprite = null;
      System.gc();
      
      BasketCanvas.hoopSprite = new SpriteSheet();
      BasketCanvas.hoopSprite.resourcePath = "/Elvetec/Basket/Images/barrita.bin";
      BasketCanvas.hoopSprite.variableSize = 1;
      BasketCanvas.hoopSprite.paletteIndex = 19;
      BasketCanvas.hoopSprite.frameCount = 3;
      BasketCanvas.hoopSprite.frameSizes = markerFrameSizes;
      // Skips the two frames the other mode reads from this file, sized by the first two pairs of
      // meterFrameSizes, so the three marker frames follow them.
      BasketCanvas.hoopSprite.skipPixels = (meterFrameSizes[0] * meterFrameSizes[1] + meterFrameSizes[2] * meterFrameSizes[3]);
      BasketCanvas.hoopSprite.loadShortFrames((byte) 0);
      
      BasketCanvas.altHoopSprite = new SpriteSheet();
      BasketCanvas.altHoopSprite.resourcePath = "/Elvetec/Basket/Images/barrita.bin";
      BasketCanvas.altHoopSprite.variableSize = 1;
      BasketCanvas.altHoopSprite.paletteIndex = 21;
      BasketCanvas.altHoopSprite.frameCount = 3;
      BasketCanvas.altHoopSprite.frameSizes = markerFrameSizes;
      BasketCanvas.altHoopSprite.skipPixels = (meterFrameSizes[0] * meterFrameSizes[1] + meterFrameSizes[2] * meterFrameSizes[3]);
      BasketCanvas.altHoopSprite.loadShortFrames((byte) 0);

      BasketCanvas.aimSprite = new SpriteSheet();
      BasketCanvas.aimSprite.resourcePath = "/Elvetec/Basket/Images/common.bin";
      BasketCanvas.aimSprite.paletteIndex = 35;
      BasketCanvas.aimSprite.frameCount = 1;
      BasketCanvas.aimSprite.width = 16;
      BasketCanvas.aimSprite.height = 6;
      // Starts right after the 288-pixel arrow that the other mode reads from the start of this
      // resource.
      BasketCanvas.aimSprite.skipPixels = 288;
      BasketCanvas.aimSprite.loadFrames();

      // One row per section of the background resource, in file order: width, height, palette
      // index or 127 to skip the section, transparency flag, manipulation, copy count, then an x,
      // y pair per copy. The 15 rows give 13 images because the two 127 rows are read past without
      // one.
      int[][] backgroundLayout = { 
       { 40, 38, 3, 0, 0, 1, 0, 0 }, { 40, 7, 4, 0, 0, 1, 0, 0 }, { 40, 7, 36, 0, 0, 1, 0, 0 }, { 16, 489, 127 },
       { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 },
       { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 }, { 96, 7, 127 }, { 40, 17, 14, 1, 0, 1, 0, 0 },
       { 24, 45, 15, 1, 0, 1, 0, 0 }
      };

      loadTileImages(backgroundLayout, 15, 13);

      BasketCanvas.characterSprite = new SpriteSheet();
      BasketCanvas.characterSprite.resourcePath = "/Elvetec/Basket/Images/carrera.bin";
      BasketCanvas.characterSprite.variableSize = 1;
      BasketCanvas.characterSprite.paletteIndex = 32;
      BasketCanvas.characterSprite.frameCount = 22;
      BasketCanvas.characterSprite.frameSizes = runFrameSizes;
      BasketCanvas.characterSprite.loadFrames();      

      // Only configured here: its frameData stays unset until a SpriteSheet load method runs on
      // it.
      BasketCanvas.dunkSprite = new SpriteSheet();
      BasketCanvas.dunkSprite.resourcePath = "/Elvetec/Basket/Images/mates.bin";
      BasketCanvas.dunkSprite.variableSize = 1;
      BasketCanvas.dunkSprite.paletteIndex = 32;
      BasketCanvas.dunkSprite.frameCount = 27;
      BasketCanvas.dunkSprite.frameSizes = dunkFrameSizes;

      BasketCanvas.spriteBuffer = new short[3100];
    }
  }   
    
  /**
   * Paints the first count sections of the background resource into backgroundImage through
   * drawTileRow, in file order, with each copy at its own position. The 128-entry row buffer caps
   * section width at 128. backgroundImage must exist first, and loadScreenResources creates it
   * only for gameMode 0; otherwise the exception is swallowed and nothing is drawn.
   */
  public void drawBackground(int[][] layout, int count)
  {
    System.gc();
    
    short[] rowBuffer = new short[128];        
    DirectGraphics directGraphics;
    InputStream bgStream = null;

    try 
    {
      bgStream = getClass().getResourceAsStream("/Elvetec/Basket/Images/background.bin");      
      directGraphics = DirectUtils.getDirectGraphics(BasketCanvas.backgroundImage.getGraphics());

      for (int sectionIndex = 0; sectionIndex < count; sectionIndex++) 
      {
        drawTileRow(layout[sectionIndex], bgStream, rowBuffer, directGraphics);        
      }                  

      bgStream.close();      
      bgStream = null;      
      
    } 
    catch (Exception e)
    {
    }    
   
    directGraphics = null;
    bgStream = null;
    rowBuffer = null;
  }
  
  /**
   * Decodes the first count sections of the background resource into tileCount images, one per
   * section whose palette is not 127, in order. Each image takes the section's size and starts
   * fully transparent, since DirectUtils.createImage fills it with ARGB 0, and drawTileRow draws
   * into the image just made. The 64-entry row buffer caps drawn sections at 64 pixels wide;
   * skipped sections never touch it, so the 96-wide one above is fine.
   */
  private void loadTileImages(int[][] layout, int count, int tileCount)
  {
    System.gc();
        
    short[] rowBuffer = new short[64];
    DirectGraphics directGraphics = null;    
    InputStream bgStream = null;
    
    BasketCanvas.tileImages = new Image[tileCount];
    
    try
    {
      bgStream = getClass().getResourceAsStream("/Elvetec/Basket/Images/background.bin");
      
      for(int i=0, j=0; i<count; i++) 
      {
        // j counts the images made, so it advances only for drawn sections.
        if(layout[i][2] != 127) 
        {
          BasketCanvas.tileImages[j] = DirectUtils.createImage(layout[i][0], layout[i][1], 0);
          directGraphics = DirectUtils.getDirectGraphics(BasketCanvas.tileImages[j++].getGraphics());
        }
        // Skipped sections still go through drawTileRow so the stream stays aligned with the next
        // section.
        drawTileRow(layout[i], bgStream, rowBuffer, directGraphics);
      }
      
      bgStream.close();
      bgStream = null;
    }
    catch (Exception e) 
    {
    }
    
    directGraphics = null;
    bgStream = null;
    rowBuffer = null;
  }  
  
  /**
   * Reads one section from stream, which must sit at the section's start, and leaves it at the
   * next one. A palette of 127 reads past (w*h/8)*3 bytes, 252 for a 96x7 section. Otherwise each
   * pixel row is unpacked into rowBuffer and drawn once per copy. Widths must be multiples of 8,
   * since rows unpack 8 pixels from each 3 bytes.
   */
  private void drawTileRow(int[] tileDescriptor, InputStream stream, short[] rowBuffer, DirectGraphics directGraphics)
  {
    try 
    {      
      if(tileDescriptor[2] == 127)
      {
        // skip may pass over fewer bytes than asked: read them all instead
        new DataInputStream(stream).readFully(new byte[((tileDescriptor[0] * tileDescriptor[1]) >> 3) * 3]);
        return;
      }
          
      for (int y=0; y<tileDescriptor[1]; y++) 
      {
        // Every three bytes hold eight 3-bit palette indices
        for (int x=0; x<tileDescriptor[0]; x+=8) 
        {
          // At the end of the stream, read returns -1, whose low bits are all set, so missing
          // pixels take palette entry 7 instead of failing.
          int byte1 = stream.read();
          int byte2 = stream.read();
          int byte3 = stream.read();
                                            
          // The first pixel takes the highest bits; bytes 0x05, 0x39 and 0x77 give indices 0 to 7
          // in pixel order.
          rowBuffer[(x + 7)] = palettes[tileDescriptor[2]][(byte3 & 0x7)];                                                                                     
          byte3 >>= 3;                                            
          rowBuffer[(x + 6)] = palettes[tileDescriptor[2]][(byte3 & 0x7)];                    
          // Pixels 5 and 2 straddle byte boundaries, taking bits from two bytes each, so the
          // shifts must run in this exact order.
          rowBuffer[(x + 5)] = palettes[tileDescriptor[2]][(((byte3 >> 3) & 0x3) | ((byte2 << 2) & 0x4))];                      
          byte2 >>= 1;
          rowBuffer[(x + 4)] = palettes[tileDescriptor[2]][(byte2 & 0x7)];                    
          byte2 >>= 3;                                            
          rowBuffer[(x + 3)] = palettes[tileDescriptor[2]][(byte2 & 0x7)];                                                                          
          rowBuffer[(x + 2)] = palettes[tileDescriptor[2]][(((byte2 >> 3) & 0x1) | ((byte1 << 1) & 0x6))];                                                            
          byte1 >>= 2;                                            
          rowBuffer[(x + 1)] = palettes[tileDescriptor[2]][(byte1 & 0x7)];                    
          rowBuffer[x] = palettes[tileDescriptor[2]][((byte1 >> 3) & 0x7)];                                                                
        }

        for (int r = 0; r < tileDescriptor[5]; r++) 
        {    
          boolean isHorizontal = true;                               
          
          // Entry 3 becomes drawPixels' transparency argument: 0 draws the row opaque, and any
          // other value honors its alpha bits.
          if(tileDescriptor[3] == 0) isHorizontal = false;
        
          // Format 4444 is DirectGraphics.TYPE_USHORT_4444_ARGB, and entry 4 is the manipulation;
          // row y of copy r lands at x = entry 6+2r and y = entry 7+2r plus y.
          directGraphics.drawPixels(rowBuffer, isHorizontal, 0, tileDescriptor[0], tileDescriptor[6 + (r * 2)], tileDescriptor[7 + (r * 2)] + y, tileDescriptor[0], 1, tileDescriptor[4], 4444);
        }                                       
      }     
    } 
    catch (Exception e) 
    {
    }
  }  
}
