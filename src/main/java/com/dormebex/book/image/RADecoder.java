/*
 * Decodes a Sun raster image from a BinaryInput into a JImage's pixel array. The decoder switches
 * the input to big-endian and reads a fixed header of eight 32-bit values, then validates it. It
 * then reads an optional colour map and every scanline byte into arrays before converting any
 * pixel. Eight-bit data is looked up through the map, or through a grey ramp when there is no map.
 * 24- and 32-bit data is unpacked directly, with the channel order chosen by the header's type
 * field, and the image is sized before its pixel array is fetched.
 */
package com.dormebex.book.image;

import com.dormebex.book.io.BinaryInput;
import com.dormebex.book.io.Constants;

class RADecoder extends BinaryImageDecoder {


    public String[] getExtensions() {
        return new String[] { "ra" };
    }



    protected void decode(BinaryInput input, JImage image)
        throws ImageLoadingException {

        // The previous byte order is captured here, and every header field that follows is read as
        // a big-endian 32-bit value.
        int oldEndian = input.byteOrder;
        input.byteOrder = Constants.bigEndian;
        
        // All eight header words are read before any is checked, so a bad file consumes the full
        // 32-byte header before failing.
        long magic     = input.readUInt32();
        int  imageWidth   = (int)input.readUInt32();
        int  imageHeight  = (int)input.readUInt32(); 
        int  bitDepth  = (int)input.readUInt32();
        int  byteSize  = (int)input.readUInt32();
        long fileType  = input.readUInt32();
        int mapType = (int)input.readUInt32();
        int mapLength  = (int)input.readUInt32();

        if (magic != 0x59a66a95) {
            throw new ImageLoadingException("Not a Sun RA image (magic number = " +
                magic);
        }

        if (imageWidth < 1) {
            throw new ImageLoadingException("Invalid width (width = " +
                imageWidth + ")");
        }

        if (imageHeight < 1) {
            throw new ImageLoadingException("Invalid height (height = " +
                imageHeight + ")");
        }

        // Type 2 is refused outright and anything above 3 is invalid, so only types 0, 1 and 3
        // pass; type 3 later selects the alternate channel order for 24- and 32-bit data.
        if (fileType == 2) {
            throw new ImageLoadingException("JImage can't load RL encoded RA files");
        } else if (fileType > 3) {
            throw new ImageLoadingException("Invalid RA file type in header (type = " +
                fileType + ")");
        }

        // Each scanline is padded to a multiple of 16 bits
        long rowBytes = ((bitDepth * (long)imageWidth + 15) / 16) * 2;
        // The long arithmetic keeps the products from wrapping before they are compared. For
        // example, width 5 at depth 24 gives (120 + 15) / 16 * 2 = 16 bytes per row: 15 bytes of
        // pixel data plus one pad byte. The width-times-height check protects the pixel array,
        // which is sized from the same two values.
        if ((bitDepth < 0) ||
            (rowBytes > Integer.MAX_VALUE) ||
            (imageHeight * rowBytes > Integer.MAX_VALUE) ||
            ((long)imageWidth * imageHeight > Integer.MAX_VALUE)) {
            throw new ImageLoadingException("Invalid image size (width = " +
                imageWidth + ", height = " + imageHeight + ", depth = " +
                bitDepth + ")");
        }
        int bytesPerRow = (int)rowBytes;
        int rawDataSize = imageHeight * bytesPerRow;

        // If mapType and sizeof map is > 0 then parse it and don't use
        // gray scale
        int mapSize = 0;
        // Only map types 0 and 1 are accepted; any other value fails. A type 1 map of length zero
        // behaves like no map.
        switch (mapType) {
        case 0: // No map
            mapSize = 0;
            break;

        case 1: // RAT_MAP_EQUAL
            if (mapLength < 0) {
                throw new ImageLoadingException("Invalid map length (length = " +
                    mapLength + ")");
            }
            mapSize = mapLength;
            break;

        default:
            throw new ImageLoadingException("Invalid file");
        }

        if (bitDepth == 1) {
            // This is unclear from the spec-- paddings may not
            // be 2-byte aligned.
            throw new ImageLoadingException("Unsupported bit depth");
        }

        // Map bytes sit between the header and the pixel data, so they must be consumed before the
        // raw rows are read.
        byte[] map = new byte[mapSize];

        // Read the RGB byte map
        for (int i = 0; i < mapSize; i++) {
            map[i] = (byte)input.readUInt8();
        }

        byte[] rawData = new byte[rawDataSize];

        // Read the raw data
        for (int i = 0; i < rawDataSize; ++i) {
            rawData[i] = (byte)input.readUInt8();
        }

        // Convert to RGB
        image.setPixelSize(imageWidth, imageHeight);
        int[] rgb = image.getPixels();
        int source = 0;
        int destStart = 0;
        // The map is stored as three equal planes: all reds, then all greens, then all blues. A
        // 768-byte map gives 256 entries per plane, and a length not divisible by three leaves its
        // last one or two bytes unused.
        byte[] b = new byte[map.length / 3];
        byte[] g = new byte[map.length / 3];
        byte[] r = new byte[map.length / 3];

        if (map.length > 0) {
            System.arraycopy(map, 0, r, 0, map.length / 3);
            System.arraycopy(map, map.length / 3, g, 0, map.length / 3);
            System.arraycopy(map, 2 * (map.length / 3), b, 0, map.length / 3);

            map = null;
        } else if (bitDepth == 8) {
            // No map: an 8-bit index is a grey level
            r = g = b = new byte[256];
            // One array serves all three channels, so filling it once makes r, g and b equal, and
            // index i maps to grey level i.
            for (int i = 0; i < 256; i++) {
                r[i] = (byte)i;
            }
        }

        // When no map was read and the depth is not 8, r, g and b stay empty; they are consulted
        // only in the 8-bit case.
        switch (bitDepth) {
        case 8: // Assume has palette
            for (int y = 0; y < imageHeight; ++y) {
                for (int x = 0; x < imageWidth; ++x) {
                    // Palette indices are unsigned bytes
                    int index = rawData[source] & 0xFF;
                    // With a map of 3n bytes the valid indices are 0 to n-1. Without a map, every
                    // byte value falls inside the 256-entry ramp.
                    if (index >= r.length) {
                        throw new ImageLoadingException("Invalid palette index (index = " +
                            index + ")");
                    }
                    rgb[x + imageWidth * y] = JImage.createPixelInt(255, r[index],
                                                g[index], b[index]);
                    ++source;
                }

                // Each row starts bytesPerRow after the previous one, so resetting source from
                // destStart skips the pad bytes left after the last pixel instead of letting them
                // accumulate.
                destStart += bytesPerRow;
                source = destStart;
            }
            break;
        case 24:

            // Note: the byte order within a pixel and the padding of
            // scanlines for 24-bit files are guesses.
            if (fileType == 3) {
                // RaTypeStandard:
                // (pad to 16 bit) RGB in rows from left to right
                for (int y = 0; y < imageHeight; ++y) {
                    for (int x = 0; x < imageWidth; ++x) {
                        // Type 3 takes the three bytes as red, green, blue; the other branch
                        // reverses them.
                        rgb[x + imageWidth * y] = JImage.createPixelInt(255, rawData[source + 0],
                                                 rawData[source + 1], rawData[source + 2]);
                                                 
                        source += 3;
                    }
                
                    destStart += bytesPerRow;
                    source = destStart;
                }
                
            } else {
                // RaTypeByteEncodedRGB

                // (pad to 16 bit) BGR in rows from left to right
                for (int y = 0; y < imageHeight; ++y) {
                    for (int x = 0; x < imageWidth; ++x) {
                        rgb[x + imageWidth * y] = JImage.createPixelInt(255,
                                                    rawData[source + 2],
                                                    rawData[source + 1],
                                                    rawData[source + 0]);
                                                    
                        source += 3;
                    }
                
                    destStart += bytesPerRow;
                    source = destStart;
                }
            } // end if
            break;

        case 32:
            // (pad to 16 bit) 4 bytes per pixel, the first one unused, in rows from left to right
            if (fileType == 3) {
                // RaTypeStandard:
                for (int y = 0; y < imageHeight; ++y) {
                    for (int x = 0; x < imageWidth; ++x) {
                        // For type 3 the first of the four bytes is skipped and the rest are red,
                        // green, blue; the other branch reads those same three bytes as blue,
                        // green, red.
                        rgb[x + imageWidth * y] = JImage.createPixelInt(255, rawData[source + 1],
                                                 rawData[source + 2], rawData[source + 3]);
                                                 
                        source += 4;
                    }
                
                    destStart += bytesPerRow;
                    source = destStart;
                }
            } else {
                for (int y = 0; y < imageHeight; ++y) {
                    for (int x = 0; x < imageWidth; ++x) {
                        rgb[x + imageWidth * y] = JImage.createPixelInt(255, rawData[source + 3],
                                                 rawData[source + 2], rawData[source + 1]);
                                                 
                        source += 4;
                    }
                
                    destStart += bytesPerRow;
                    source = destStart;
                }
            } // end if

            break;

        // Depths other than 8, 24 and 32 reach this point only after the map and all pixel bytes
        // have been read.
        default:
            throw new ImageLoadingException("Unsupported bit depth");
        }

        // This is reached only after every pixel is written, so any exception above leaves the
        // flag unset.
        image.setDirty(true);
    }

}
