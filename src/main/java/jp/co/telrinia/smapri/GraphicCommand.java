package jp.co.telrinia.smapri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Graphic data of an image to print: pixels are kept as a 1-bit image (dark pixels black, light
 * ones white) and given out as its BMP bytes. The framing the printer command puts round them is
 * nowhere in the repository, so none is added.
 */
public class GraphicCommand {

    private final Bitmap mImage;

    public GraphicCommand(int width, int height) {
        mImage = new Bitmap(width, height, 1, 0xFFFFFFFF);
    }

    public void setPixel(int x, int y, int color) {
        mImage.setPixel(x, y, Bitmap.getLightness(color) < 128 ? 0xFF000000 : 0xFFFFFFFF);
    }

    public byte[] getCommand() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        mImage.save(output);
        return output.toByteArray();
    }
}
