/*
 * Reads an uncompressed true-colour TGA image from a BinaryInput into a JImage. Header fields are
 * read in file order, with the colour-map and origin fields skipped. The width and height then
 * size the image before the pixel loop fills its array.
 */
package com.dormebex.book.image;

import com.dormebex.book.io.BinaryInput;

class TGADecoder extends BinaryImageDecoder {


    public String[] getExtensions() {
        return new String[] { "tga" };
    }



    protected void decode(BinaryInput input, JImage image)
        throws ImageLoadingException {
        // Load the TGA:  Compressed TGAs are not supported

        int idLength = input.readUInt8();

        // Color map type (unused; no color map can be loaded)
        int cmapType = input.readUInt8();
        int imageType = input.readUInt8();
        // Only type 2 is accepted, so compressed and colour-mapped images fail here before any
        // size is read.
        if (imageType != 2) {
            throw new ImageLoadingException("TGA image type " + imageType + " not supported!  Images must be type 2 (Uncompressed truecolor)");
        }

        // read cmap info (unused)
	// 5 bytes
        input.skip(5);

	// read image specification (unused)
	// 4 bytes
        input.skip(4);
    
        int imageWidth = input.readInt16();
        int imageHeight = input.readInt16();
        if (imageWidth < 1) {
            throw new ImageLoadingException("Invalid width (width = " +
                imageWidth + ")");
        }
        if (imageHeight < 1) {
            throw new ImageLoadingException("Invalid height (height = " +
                imageHeight + ")");
        }
        image.setPixelSize(imageWidth, imageHeight);
        int[] pixel = image.getPixels();

        int bitsPerPixel = input.readUInt8();
        if ((bitsPerPixel != 24) && (bitsPerPixel != 32)) {
            throw new ImageLoadingException("Cannot load TGA with color depth of " + bitsPerPixel + ".  Color depth must be 24 or 32");
        }

        int imageDescriptor = input.readUInt8();

        // Skip the ID field
        input.skip(idLength);

        // Read the color data
        for (int row = imageHeight - 1; row >= 0; --row) {
            // Rows are filled from the last one upward, so the first stored row becomes the bottom
            // of the image. Each pixel is stored as blue, green, red, and at 32 bits the fourth
            // byte is skipped.
            for (int col = 0; col < imageWidth; ++col) {
                // Load 24-bit pixel
                int b = input.readUInt8();
                int g = input.readUInt8();
                int r = input.readUInt8();
                if (bitsPerPixel == 32) {
                    input.skip(1);
                }
            
                pixel[col + row * imageWidth] = JImage.createPixelInt(255, r, g, b);
            }
        }
    }
}
