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

public class MainClass extends MIDlet implements GameConstants
{
  public static MainClass I;
  
  public byte screenId;
  public byte difficulty;
  public byte gameMode;
  public byte cursor;
  public byte selection;
  public String[] playerNames;
  public int counter;
  public byte phase;
  public static RecordStore recordStore;
  public int[][] scores;
  public int[] times;
  public String[] rankNames;
  public String[] rankLabels;
  public boolean musicEnabled;
  public boolean sfxEnabled;
  
  public static short[][] palettes;
  public static short[] cachedPalette;

  private Displayable currentDisplayable;
  private static final String[] screenClasses;

  
  static
  {
    System.gc();
    screenClasses = new String[] {
      "Elvetec.Basket.c",
      "Elvetec.Basket.d",
      "Elvetec.Basket.d",
      "Elvetec.Basket.d",
      "Elvetec.Basket.d",
      "Elvetec.Basket.d",
      "Elvetec.Basket.d",
      "Elvetec.Basket.b",
    };
  }
  
  public MainClass()
  {
    I = this;
    this.screenId = 15;
  }
  
  public void startApp()
  {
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
  
  public void showScreen(byte screenId)
  {
    try
    {
      Displayable obj = null;
      currentDisplayable = null;
      
      System.gc();
      
      this.screenId = screenId;

      String className = screenClasses[screenId];
      Class screenClass = Class.forName(className);
      obj = (Displayable)screenClass.newInstance();
      
      currentDisplayable = obj;
      
      Display.getDisplay(I).setCurrent(currentDisplayable);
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

  public static void exitApp()
  {
    I.destroyApp(true);
    I.notifyDestroyed();
    I = null;
  }
  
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

      for (int i = 0; i < 4; i++)
      {
        for (int j = 0; j < 5; j++) outstream.writeInt(scores[i][j]);
      }
          
      outstream.writeByte(gameMode);
      outstream.writeByte(difficulty);
      outstream.writeUTF(playerNames[0]);
      outstream.writeUTF(playerNames[1]);
      outstream.writeUTF(playerNames[2]);
      outstream.writeUTF(playerNames[3]);
      outstream.writeBoolean(sfxEnabled);
      outstream.writeBoolean(musicEnabled);
      
      outstream.close();  
      
      byte[] buf = baos.toByteArray();
      recordStore = RecordStore.openRecordStore(recordHeaders[1], true);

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

  public void resetDefaults(byte type)
  {
    if (type == 0 || type == 15) setDefaultScores();
    if (type == 1 || type == 15) setDefaultTimes();
  }

  private void setDefaultScores()
  {
    for(int i=0; i<5; i++) this.rankNames[i] = recordHeaders[0];
      
    int[] defaultScores = { 1500, 30, 99, 0 };
    int[] defaultTimes = { 20, 30, 99, 0 };
     
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) this.scores[i][j] = defaultScores[j];
       this.times[i] = defaultTimes[i];
    }
  }

  private void setDefaultTimes()
  {
    for (int i = 0; i < 5; i++) rankLabels[i] = recordHeaders[0];
    int[] value = { 5000, 70 };

    for (int j = 0; j < 4; j++) this.scores[j][4] = value[0];
    times[4] = value[1];
  }

  private void loadGame()
  {
    try
    {
      recordStore = RecordStore.openRecordStore(recordHeaders[1], true);
        
      if(recordStore.getNumRecords() == 0)
      {
        resetDefaults((byte)15);
        gameMode = (byte)0;
        difficulty = (byte)0;
        playerNames[0] = recordHeaders[2];
        playerNames[1] = recordHeaders[3];
        playerNames[2] = recordHeaders[4];
        playerNames[3] = recordHeaders[5];
        sfxEnabled = true;
        musicEnabled = true;

        recordStore.closeRecordStore();
        saveState((byte)1);
      }
      else
      {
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
        difficulty = instream.readByte();
        playerNames[0] = instream.readUTF();
        playerNames[1] = instream.readUTF();
        playerNames[2] = instream.readUTF();
        playerNames[3] = instream.readUTF();
        sfxEnabled = instream.readBoolean();
        musicEnabled = instream.readBoolean();  
        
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
      InputStream stream = getClass().getResourceAsStream("/Elvetec/Basket/Images/sound/sound.bin");  
      stream.read(fx1);
      c.shotSound = new Sound(fx1, 1);
      c.shotSound.setGain(255);
      
      stream.read(fx2);
      c.startSound = new Sound(fx2,1);
      c.startSound.setGain(255);
      
      stream.read(fx3);
      c.splashSound = new Sound(fx3,1);
      c.splashSound.setGain(255);
      
      stream.read(fx4);
      c.dunkSound = new Sound(fx4,1);
      c.dunkSound.setGain(255);
      
      stream.read(fx5);
      c.missSound = new Sound(fx5,1);
      c.missSound.setGain(255);
      
      stream.read(fx6);
      c.cheerSound = new Sound(fx6,1);
      c.cheerSound.setGain(255);
        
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

      in = null;
      is = null;
    } 
    catch (Exception e) 
    {
    }    
        
    c.splashSprite = new SpriteSheet();
    c.splashSprite.resourcePath = "/Elvetec/Basket/Images/InterPhase/topgam.bin";
    c.splashSprite.width = 96;
    c.splashSprite.height = 65;
    c.splashSprite.paletteIndex = 30;
    c.splashSprite.frameCount = 1;
    c.splashSprite.loadFrames();    
          
    c.gameOverSprite = new SpriteSheet();
    c.gameOverSprite.resourcePath = "/Elvetec/Basket/Images/InterPhase/pau_96.bin";
    c.gameOverSprite.width = 96;
    c.gameOverSprite.height = 69;
    c.gameOverSprite.paletteIndex = 37;
    c.gameOverSprite.frameCount = 1;
    c.gameOverSprite.loadRawFrames();

    c.digitSprite = new SpriteSheet();
    c.digitSprite.resourcePath = "/Elvetec/Basket/Images/all_numbers.bin";
    c.digitSprite.paletteIndex = 18;
    c.digitSprite.width = 8;
    c.digitSprite.height = 8;
    c.digitSprite.frameCount = 12;
    c.digitSprite.loadShortFrames((byte)0);

    c.smallDigitSprite = new SpriteSheet();
    c.smallDigitSprite.resourcePath = "/Elvetec/Basket/Images/all_numbers.bin";
    c.smallDigitSprite.paletteIndex = 20;
    c.smallDigitSprite.width = 8;
    c.smallDigitSprite.height = 8;
    c.smallDigitSprite.frameCount = 12;
    c.smallDigitSprite.skipPixels = (c.digitSprite.frameCount * c.digitSprite.width * c.digitSprite.height);
    c.smallDigitSprite.loadShortFrames((byte)0);

    c.playerSprite = new SpriteSheet();
    c.playerSprite.resourcePath = "/Elvetec/Basket/Images/Balon_naranja_todos.bin";
    c.playerSprite.paletteIndex = 0;
    c.playerSprite.width = 8;
    c.playerSprite.height = 8;
    c.playerSprite.frameCount = 12;
    c.playerSprite.loadFrames();
    c.pixelBuffer = new short[c.playerSprite.width * c.playerSprite.height];

    c.selectionSprite = new SpriteSheet();
    c.selectionSprite.resourcePath = "/Elvetec/Basket/Images/getready.bin";
    c.selectionSprite.width = 56;
    c.selectionSprite.height = 62;
    c.selectionSprite.paletteIndex = 22;
    c.selectionSprite.frameCount = 1;
    c.selectionSprite.loadFrames();  
    
    c.armSprite = new SpriteSheet();
    c.armSprite.resourcePath = "/Elvetec/Basket/Images/basket.bin";
    c.armSprite.paletteIndex = 2;
    c.armSprite.width = 8;
    c.armSprite.height = 8;
    c.armSprite.frameCount = 9;
    c.armSprite.loadShortFrames((byte)0);

    try
    {
      final int TRAJECTORY_COUNT = 14;

      InputStream trajStream = getClass().getResourceAsStream("/Elvetec/Basket/Images/trayectorias.try");
      DataInputStream tin = new DataInputStream(trajStream);
     
      c.pathLength = new int[TRAJECTORY_COUNT];      
      c.startX = new short[TRAJECTORY_COUNT];
      c.startY = new short[TRAJECTORY_COUNT];
      c.startZ = new short[TRAJECTORY_COUNT];
      c.pathDeltas = new byte[TRAJECTORY_COUNT][];            
      
      for (int i = 0; i < TRAJECTORY_COUNT; i++) 
      {        
        //Longitud
        c.pathLength[i] = tin.readInt();
        
        c.startX[i] = tin.readShort();
        c.startY[i] = tin.readShort();
        c.startZ[i] = tin.readShort();
        
        //Array de movimiento
        c.pathDeltas[i] = new byte[c.pathLength[i] * 3];
        tin.read(c.pathDeltas[i]);
      } 
 
      trajStream = null;
      tin = null;
    }
    catch (Exception e)
    {
    }        
  }      
    
  public void loadScreenResources() 
  {
    if (gameMode == 0) 
    {
      c.tileImages = null;
      c.characterSprite = null;
      c.opponentSprite = null;
      c.spriteBuffer = null;
      c.hoopSprite = null;
      c.altHoopSprite = null;
      c.aimSprite = null;
      System.gc();
      
      c.backgroundImage = Image.createImage(128, 128);
      
      c.hoopSprite = new SpriteSheet();
      c.hoopSprite.resourcePath = "/Elvetec/Basket/Images/barrita.bin";
      c.hoopSprite.variableSize = 1;
      c.hoopSprite.paletteIndex = 19;
      c.hoopSprite.frameCount = 2;
      c.hoopSprite.frameSizes = slotCoords;
      c.hoopSprite.loadShortFrames((byte)0);
      
      c.altHoopSprite = new SpriteSheet();
      c.altHoopSprite.resourcePath = "/Elvetec/Basket/Images/barrita.bin";
      c.altHoopSprite.variableSize = 1;
      c.altHoopSprite.paletteIndex = 21;
      c.altHoopSprite.frameCount = 2;
      c.altHoopSprite.frameSizes = slotCoords;
      c.altHoopSprite.loadShortFrames((byte)0);
      
      c.playerSpriteAlt = new SpriteSheet();
      c.playerSpriteAlt.resourcePath = "/Elvetec/Basket/Images/Balon_tricolor_todos.bin";
      c.playerSpriteAlt.paletteIndex = 1;
      c.playerSpriteAlt.width = 8;
      c.playerSpriteAlt.height = 8;
      c.playerSpriteAlt.frameCount = 12;
      c.playerSpriteAlt.loadFrames();

      c.hudSprite = new SpriteSheet();
      c.hudSprite.resourcePath = "/Elvetec/Basket/Images/common.bin";
      c.hudSprite.paletteIndex = 16;
      c.hudSprite.width = 32;
      c.hudSprite.height = 8;
      c.hudSprite.frameCount = 1;
      c.hudSprite.skipPixels = 384;
      c.hudSprite.loadShortFrames((byte)0);

      c.characterSprite = new SpriteSheet();
      c.characterSprite.resourcePath = "/Elvetec/Basket/Images/player_red.bin";
      c.characterSprite.variableSize = 1;
      c.characterSprite.paletteIndex = 17;
      c.characterSprite.frameCount = 10;
      c.characterSprite.frameSizes = hoopCoords;
      c.characterSprite.loadShortFrames((byte)0);

      c.arrowSprite = new SpriteSheet();
      c.arrowSprite.resourcePath = "/Elvetec/Basket/Images/common.bin";
      c.arrowSprite.width = 16;
      c.arrowSprite.height = 18;
      c.arrowSprite.paletteIndex = 29;
      c.arrowSprite.frameCount = 1;
      c.arrowSprite.loadShortFrames((byte)0);
    } 
    else
    {
      c.backgroundImage = null;
      c.playerSpriteAlt = null;
      c.hudSprite = null;
      c.characterSprite = null;
      c.arrowSprite = null;
      c.hoopSprite = null;
      c.altHoopSprite = null;
      System.gc();
      
      c.hoopSprite = new SpriteSheet();
      c.hoopSprite.resourcePath = "/Elvetec/Basket/Images/barrita.bin";
      c.hoopSprite.variableSize = 1;
      c.hoopSprite.paletteIndex = 19;
      c.hoopSprite.frameCount = 3;
      c.hoopSprite.frameSizes = scoreCoords;
      c.hoopSprite.skipPixels = (slotCoords[0] * slotCoords[1] + slotCoords[2] * slotCoords[3]);
      c.hoopSprite.loadShortFrames((byte) 0);
      
      c.altHoopSprite = new SpriteSheet();
      c.altHoopSprite.resourcePath = "/Elvetec/Basket/Images/barrita.bin";
      c.altHoopSprite.variableSize = 1;
      c.altHoopSprite.paletteIndex = 21;
      c.altHoopSprite.frameCount = 3;
      c.altHoopSprite.frameSizes = scoreCoords;
      c.altHoopSprite.skipPixels = (slotCoords[0] * slotCoords[1] + slotCoords[2] * slotCoords[3]);
      c.altHoopSprite.loadShortFrames((byte) 0);

      c.aimSprite = new SpriteSheet();
      c.aimSprite.resourcePath = "/Elvetec/Basket/Images/common.bin";
      c.aimSprite.paletteIndex = 35;
      c.aimSprite.frameCount = 1;
      c.aimSprite.width = 16;
      c.aimSprite.height = 6;
      c.aimSprite.skipPixels = 288;
      c.aimSprite.loadFrames();

      int[][] backgroundLayout = { 
       { 40, 38, 3, 0, 0, 1, 0, 0 }, { 40, 7, 4, 0, 0, 1, 0, 0 }, { 40, 7, 36, 0, 0, 1, 0, 0 }, { 16, 489, 127 },
       { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 },
       { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 }, { 40, 20, 12, 0, 0, 1, 0, 0 }, { 96, 7, 127 }, { 40, 17, 14, 1, 0, 1, 0, 0 },
       { 24, 45, 15, 1, 0, 1, 0, 0 }
      };

      loadTileImages(backgroundLayout, 15, 13);

      c.characterSprite = new SpriteSheet();
      c.characterSprite.resourcePath = "/Elvetec/Basket/Images/carrera.bin";
      c.characterSprite.variableSize = 1;
      c.characterSprite.paletteIndex = 32;
      c.characterSprite.frameCount = 22;
      c.characterSprite.frameSizes = ballPathA;
      c.characterSprite.loadFrames();      

      c.opponentSprite = new SpriteSheet();
      c.opponentSprite.resourcePath = "/Elvetec/Basket/Images/mates.bin";
      c.opponentSprite.variableSize = 1;
      c.opponentSprite.paletteIndex = 32;
      c.opponentSprite.frameCount = 27;
      c.opponentSprite.frameSizes = ballPathB;

      c.spriteBuffer = new short[3100];
    }
  }   
    
  public void drawBackground(int[][] layout, int count)
  {
    System.gc();
    
    short[] rowBuffer = new short[128];        
    DirectGraphics directGraphics;
    InputStream bgStream = null;

    try 
    {
      bgStream = getClass().getResourceAsStream("/Elvetec/Basket/Images/background.bin");      
      directGraphics = DirectUtils.getDirectGraphics(c.backgroundImage.getGraphics());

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
  
  private void loadTileImages(int[][] layout, int count, int tileCount)
  {
    System.gc();
        
    short[] rowBuffer = new short[64];
    DirectGraphics directGraphics = null;    
    InputStream bgStream = null;
    
    c.tileImages = new Image[tileCount];
    
    try
    {
      bgStream = getClass().getResourceAsStream("/Elvetec/Basket/Images/background.bin");
      
      for(int i=0, j=0; i<count; i++) 
      {
        if(layout[i][2] != 127) 
        {
          c.tileImages[j] = DirectUtils.createImage(layout[i][0], layout[i][1], 0);
          directGraphics = DirectUtils.getDirectGraphics(c.tileImages[j++].getGraphics());
        }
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
  
  private void drawTileRow(int[] tileDescriptor, InputStream stream, short[] rowBuffer, DirectGraphics directGraphics)
  {
    try 
    {      
      if(tileDescriptor[2] == 127)
      {
        stream.skip(((tileDescriptor[0] * tileDescriptor[1]) >> 3) * 3);
        return;
      }
          
      for (int y=0; y<tileDescriptor[1]; y++) 
      {
        // Every three bytes hold eight 3-bit palette indices
        for (int x=0; x<tileDescriptor[0]; x+=8) 
        {
          int byte1 = stream.read();
          int byte2 = stream.read();
          int byte3 = stream.read();
                                            
          rowBuffer[(x + 7)] = palettes[tileDescriptor[2]][(byte3 & 0x7)];                                                                                     
          byte3 >>= 3;                                            
          rowBuffer[(x + 6)] = palettes[tileDescriptor[2]][(byte3 & 0x7)];                    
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
          
          if(tileDescriptor[3] == 0) isHorizontal = false;
        
          directGraphics.drawPixels(rowBuffer, isHorizontal, 0, tileDescriptor[0], tileDescriptor[6 + (r * 2)], tileDescriptor[7 + (r * 2)] + y, tileDescriptor[0], 1, tileDescriptor[4], 4444);
        }                                       
      }     
    } 
    catch (Exception e) 
    {
    }
  }  
}
