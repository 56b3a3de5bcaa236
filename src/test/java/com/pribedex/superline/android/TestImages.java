/*
 * Builds gradient JPEGs in memory with AWT and ImageIO and hands them out as bytes, as MIME base64
 * text, or as files.
 */
package com.pribedex.superline.android;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

/** Real JPEG files for the tests, made with the JDK's image writer. */
final class TestImages {
  static byte[] jpeg(int width, int height) throws IOException {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        // Red grows with x and green with y, each from 0 to under 255, and blue stays 0x80; e.g.
        // width 400 and x 200 give red 51000 / 400 = 127.
        image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "jpg", out);
    return out.toByteArray();
  }

  static String jpegBase64() throws IOException {
    // The MIME encoder breaks lines, unlike the basic one; 64 by 64 keeps the string short.
    return Base64.getMimeEncoder().encodeToString(jpeg(64, 64));
  }

  static File writeJpeg(File file, int width, int height) throws IOException {
    // mkdirs creates missing parent folders; Files.write then creates or overwrites the file.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), jpeg(width, height));
    return file;
  }
}
