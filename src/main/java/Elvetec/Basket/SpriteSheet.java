/*
 * Holds one image resource as a set of frames and turns its packed palette indices into 16-bit
 * colors from MainClass.palettes. A caller sets resourcePath, paletteIndex, frameCount and either
 * width and height or variableSize 1 with frameSizes, optionally skipPixels, then calls one load
 * method. loadShortFrames decodes every frame into frames at load time. loadFrames, loadRawFrames
 * and loadSelectedFrames keep packed bytes in frameData for decodeFrame or decodeNibbleFrame to
 * expand into a caller's buffer, and reloadFrames refills existing frameData in place. The palette
 * table must be loaded before loadShortFrames or either decode method runs.
 */
package Elvetec.Basket;

import java.io.DataInputStream;

public class SpriteSheet
{
  public String resourcePath;
  public short[][] frames;
  public byte[][] frameData;
  public int frameCount;
  public int paletteIndex;
  public int width;
  public int height;
  /**
   * Pixels passed over at the start of the resource, as (skipPixels/8)*3 bytes; loadFrames,
   * reloadFrames and loadShortFrames honor it, while loadRawFrames and loadSelectedFrames do not.
   */
  public int skipPixels;
  public byte variableSize;
  /**
   * A pair per frame whose product is its pixel count; used when variableSize is 1, and always by
   * loadSelectedFrames.
   */
  public byte[] frameSizes;

  public SpriteSheet()
  {
    variableSize = 0;
    skipPixels = 0;   
  }

  /**
   * Expands one packed frame into buffer as colors of palette paletteIndex. The pixel count must
   * be a multiple of 8, since the loaders keep (count/8)*3 bytes, and buffer must hold it. The
   * signed bytes need no & 0xFF: each index is masked to bits of the original byte, so sign
   * extension never reaches it.
   */
  public void decodeFrame(short[] buffer, byte frameIndex)
  {
    int pixelCount;

    if (variableSize == 1) pixelCount = frameSizes[(frameIndex * 2)] * frameSizes[(frameIndex * 2 + 1)];
    else pixelCount = width * height;

    // Every three bytes hold eight 3-bit palette indices
    for (int pixelIndex = 0, dataIndex = 0; 
         pixelIndex < pixelCount; pixelIndex += 8, dataIndex += 3) 
    {
      int byte1 = frameData[frameIndex][dataIndex];
      int byte2 = frameData[frameIndex][(dataIndex + 1)];
      int byte3 = frameData[frameIndex][(dataIndex + 2)];

      buffer[(pixelIndex + 7)] = MainClass.palettes[paletteIndex][(byte3 & 7)];
      byte3 >>= 3;

      buffer[(pixelIndex + 6)] = MainClass.palettes[paletteIndex][(byte3 & 7)];
      buffer[(pixelIndex + 5)] = MainClass.palettes[paletteIndex][((byte3 >> 3 & 0x3) | ((byte2 << 2) & 0x4))];
      byte2 >>= 1;

      buffer[(pixelIndex + 4)] = MainClass.palettes[paletteIndex][(byte2 & 7)];
      byte2 >>= 3;

      buffer[(pixelIndex + 3)] = MainClass.palettes[paletteIndex][(byte2 & 7)];
      buffer[(pixelIndex + 2)] = MainClass.palettes[paletteIndex][((byte2 >> 3 & 0x1) | ((byte1 << 1) & 0x6))];

      byte1 >>= 2;

      buffer[(pixelIndex + 1)] = MainClass.palettes[paletteIndex][(byte1 & 7)];
      buffer[pixelIndex] = MainClass.palettes[paletteIndex][(byte1 >> 3 & 7)];
    }
  }

  /**
   * Expands a frame stored by loadRawFrames, high nibble first, so byte 0xA3 gives pixels 10 then
   * 3. The & 0xFF keeps the high nibble from turning negative, and indices reach 15, so
   * paletteIndex must name a 16-color palette.
   */
  public void decodeNibbleFrame(short[] buffer, byte frameIndex)
  {
    int pixelCount;

    if (variableSize == 1) pixelCount = frameSizes[(frameIndex * 2)] * frameSizes[(frameIndex * 2 + 1)];
    else pixelCount = width * height;

    // Each byte holds two 4-bit palette indices
    for (int pixelIndex = 0, dataIndex = 0; 
         pixelIndex < pixelCount; pixelIndex += 2, dataIndex++) 
    {
      int byteValue = frameData[frameIndex][dataIndex] & 0xFF;
         
      buffer[pixelIndex] = MainClass.palettes[paletteIndex][(byteValue >> 4)];
      buffer[(pixelIndex + 1)] = MainClass.palettes[paletteIndex][(byteValue & 0xF)];
    }
  }

  /**
   * Keeps each frame's (pixels/8)*3 packed bytes undecoded; a 56x62 frame keeps 1302 bytes.
   */
  public void loadFrames()
  {
    frameData = new byte[frameCount][];

    try 
    {
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourcePath));

      if (skipPixels != 0)
      {
        stream.readFully(new byte[(skipPixels >> 3) * 3]);
      }

      for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) 
      {
        int frameSize;

        if (variableSize == 1) frameSize = frameSizes[(frameIndex * 2)] * frameSizes[(frameIndex * 2 + 1)];
        else frameSize = width * height;

        frameData[frameIndex] = new byte[(frameSize >> 3) * 3];
        stream.readFully(frameData[frameIndex]);
      }

      stream.close();
      stream = null;
    }
    catch (Exception e) {
    }
  }

  /**
   * Stores two pixels per byte, pixels/2 bytes per frame, for decodeNibbleFrame.
   */
  public void loadRawFrames()
  {
    frameData = new byte[frameCount][];

    try
    {
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourcePath));

      for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) 
      {
        int frameSize;

        if (variableSize == 1) frameSize = frameSizes[(frameIndex * 2)] * frameSizes[(frameIndex * 2 + 1)];
        else frameSize = width * height;

        frameData[frameIndex] = new byte[(frameSize >> 1)];
        stream.readFully(frameData[frameIndex]);
      }

      stream.close();
      stream = null;
    }
    catch (Exception e) {
    }
  }

  /**
   * selection[0] is how many frames to keep and selection[1..] their indices in ascending order;
   * frames in between are read past and stay null. For example, {2, 1, 3} skips frame 0, keeps 1,
   * skips 2, keeps 3 and stops. Sizes always come from frameSizes.
   */
  public void loadSelectedFrames(byte[] selection)
  {
    frameData = null;
    System.gc();

    frameData = new byte[frameCount][];
    int selectionIndex = 0;
    try
    {
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourcePath));

      for(int frameIndex = 0; selectionIndex != selection[0]; frameIndex++)
      {
        int frameSize = frameSizes[(frameIndex * 2)] * frameSizes[(frameIndex * 2 + 1)];

        if (frameIndex > selection[(selectionIndex + 1)]) selectionIndex++;

        if (frameIndex == selection[(selectionIndex + 1)]) 
        {
          frameData[frameIndex] = new byte[(frameSize >> 3) * 3];
          stream.readFully(frameData[frameIndex]);
          selectionIndex++;
        } 
        else 
        {
          stream.readFully(new byte[(frameSize >> 3) * 3]);
        }
      }

      stream.close();
      stream = null;
    }
    catch (Exception e) {
    }
  }

  /**
   * Reads fresh data into the existing frameData arrays in place, so a previous load must have
   * allocated every entry.
   */
  public void reloadFrames()
  {
    try
    {
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourcePath));

      if (skipPixels != 0) 
      {
        stream.readFully(new byte[(skipPixels >> 3) * 3]);
      }
      for (int frameIndex = 0; frameIndex < frameCount; frameIndex++)
      {
        stream.readFully(frameData[frameIndex]);
      }

      stream.close();
      stream = null;
    }
    catch (Exception e) {
    }
  }

  /**
   * Decodes every frame to colors as it reads. Mode 0 allocates new frames arrays; any other mode
   * overwrites the existing ones in place, so they must already have the right sizes.
   */
  public void loadShortFrames(byte mode)
  {
    if (mode == 0)
    {
      frames = new short[frameCount][];
    }

    try
    {
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourcePath));

      if (skipPixels != 0) 
      {
        stream.readFully(new byte[(skipPixels >> 3) * 3]);
      }

      for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) 
      {
        int frameSize;

        if (variableSize == 1) frameSize = frameSizes[(frameIndex * 2)] * frameSizes[(frameIndex * 2 + 1)];
        else frameSize = width * height;

        if (mode == 0) 
        {
          frames[frameIndex] = new short[frameSize];
        }

        // Every three bytes hold eight 3-bit palette indices
        for (int pixelIndex = 0; pixelIndex < frameSize; pixelIndex += 8)
        {
          int byte1 = stream.read();
          int byte2 = stream.read();
          int byte3 = stream.read();

          frames[frameIndex][(pixelIndex + 7)] = MainClass.palettes[paletteIndex][(byte3 & 7)];
          byte3 >>= 3;

          frames[frameIndex][(pixelIndex + 6)] = MainClass.palettes[paletteIndex][(byte3 & 7)];
          frames[frameIndex][(pixelIndex + 5)] = MainClass.palettes[paletteIndex][((byte3 >> 3 & 0x3) | ((byte2 << 2) & 0x4))];
          byte2 >>= 1;

          frames[frameIndex][(pixelIndex + 4)] = MainClass.palettes[paletteIndex][(byte2 & 7)];
          byte2 >>= 3;

          frames[frameIndex][(pixelIndex + 3)] = MainClass.palettes[paletteIndex][(byte2 & 7)];
          frames[frameIndex][(pixelIndex + 2)] = MainClass.palettes[paletteIndex][
            (byte2 >> 3 & 0x1) | ((byte1 << 1) & 0x6)];

          byte1 >>= 2;

          frames[frameIndex][(pixelIndex + 1)] = MainClass.palettes[paletteIndex][(byte1 & 7)];
          frames[frameIndex][pixelIndex] = MainClass.palettes[paletteIndex][(byte1 >> 3 & 7)];
        }
      }

      stream.close();
      stream = null;
    }
    catch (Exception e){
    }
  }
}
