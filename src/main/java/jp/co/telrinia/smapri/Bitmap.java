/*
 * Holds an uncompressed BMP image in memory as a list of padded rows plus a color palette, and
 * reads, writes, scales and binarizes it. load parses the file header, the info header, the
 * palette and then each row. save writes them back with a 40-byte info header, and the constructor
 * builds a blank image through setPixel. getPixel and setPixel map top-down coordinates onto the
 * stored row order, which follows the sign of the height, and pack or unpack palette indexes or
 * direct BGR(A) bytes. scale and convertToMonochrome both sample the source through
 * getScaledPixel's bilinear interpolation; the latter adds thresholding, optional error diffusion
 * and a 2x2 pattern swap.
 */
package jp.co.telrinia.smapri;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class Bitmap {

    private int mWidth = 0;
    /**
     * Signed as in the BMP header: positive means rows are stored bottom-up, negative means
     * top-down; getHeight gives the magnitude.
     */
    private int mHeight = 0;
    private int mBitCount = 0;
    /**
     * Colors as 0xAARRGGBB ints; for 1, 4 and 8 bits per pixel the pixel bytes hold indexes into
     * this list.
     */
    ArrayList<Integer> mColorPalette = new ArrayList<Integer>();
    /**
     * One byte array per stored row, each getStride() bytes long, kept in file order.
     */
    ArrayList<byte[]> mData = new ArrayList<byte[]>();

    protected Bitmap() {
    }

    /**
     * Allocates every row zeroed, then paints each pixel with backGroundColor, so for indexed bit
     * counts that color becomes palette entry 0.
     */
    public Bitmap(int width, int height, int bitCount, int backGroundColor) {
        mWidth = width;
        mHeight = height;
        mBitCount = bitCount;
        mColorPalette = new ArrayList<Integer>();
        mData = new ArrayList<byte[]>();

        final int h = this.getHeight();
        final int stride = this.getStride();
        for (int i = 0; i < h; ++i) {
            final byte[] line = new byte[stride];
            mData.add(line);
        }

        for (int i = 0; i < h; ++i) {
            for (int j = 0; j < mWidth; ++j) {
                this.setPixel(j, i, backGroundColor);
            }
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return Math.abs(mHeight);
    }

    /**
     * Row length in bytes, padded up to a multiple of four: 24 bits by 3 pixels is 72 bits, giving
     * 2*4 + 4 = 12 bytes; 1 bit by 10 pixels gives 0 + 4 = 4 bytes.
     */
    private int getStride() {
        int n = mBitCount * mWidth;
        n = (n / 32) * 4 + ((n % 32) > 0 ? 4 : 0);
        return n;
    }

    /**
     * Returns 0xAARRGGBB for pixel (x, y) with y counted from the top; for a positive height, row
     * y lives at index mHeight - y - 1. Indexed formats look the color up in the palette and yield
     * 0 for an index past its end. Bit counts other than 1, 4, 8, 24 and 32 throw
     * UnsupportedOperationException.
     */
    public int getPixel(int x, int y) {
        int result = 0;
        final byte[] line = (mHeight > 0 ? mData.get(mHeight - y - 1) : mData.get(y));
        int colorIndex = -1;
        switch (mBitCount) {
        case 1:
            // Pixels are packed most significant bit first: x = 10 reads byte 1 with shift 7 - 2 =
            // 5.
            colorIndex = (line[x / 8] >> (7 - x % 8)) & 1;
            break;
        case 4:
            // Even x is the high nibble, odd x the low one.
            colorIndex = (line[x / 2] >> ((1 - x % 2) * 4)) & 0xf;
            break;
        case 8:
            colorIndex = line[x] & 0xff;
            break;
        case 24:
            // Bytes are stored blue, green, red; 24-bit pixels get alpha 0.
            result = Bitmap.getIntColor((byte) 0, line[3 * x + 2], line[3 * x + 1], line[3 * x]);
            break;
        case 32:
            result = Bitmap.getIntColor(line[4 * x + 3], line[4 * x + 2], line[4 * x + 1], line[4 * x]);
            break;
        default:
            throw new UnsupportedOperationException();
        }

        if (colorIndex >= 0) {
            if (colorIndex < mColorPalette.size()) {
                result = mColorPalette.get(colorIndex);
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Samples destination pixel (x, y) for scale factors given in thousandths (2000 means double
     * size) by blending the four surrounding source pixels. Positions are carried in thousandths
     * of a pixel: with scaleX 2000 and x 3, sourceX is 3000000 / 2000 = 1500, so columns 1 and 2
     * are blended with weight r1 = 500.
     */
    protected int getScaledPixel(final int scaleX, final int scaleY, final int x, final int y) {
        // ソースの座標を算出
        final int sourceY = (int) ((long) y * 1000000 / scaleY);
        // The long cast keeps x * 1000000 from overflowing int once x passes 2147.
        final int sourceX = (int) ((long) x * 1000000 / scaleX);

        // 整数部分の座標を算出
        final int indexX1 = sourceX / 1000;
        final int indexY1 = sourceY / 1000;
        final int indexX2 = indexX1 + 1;
        final int indexY2 = indexY1 + 1;

        // 幅方向/高さ方向のミリ単位の位置
        final int r1 = Math.max(sourceX - (indexX1 * 1000), 0);
        final int r2 = Math.max(sourceY - (indexY1 * 1000), 0);

        // 座標を補正
        final int ih = this.getHeight();
        final int iY1 = Math.max(indexY1, 0);
        final int iX1 = Math.max(indexX1, 0);
        // Only the +1 neighbours are clamped, so the last row and column blend with themselves
        // instead of reading past the image.
        final int iY2 = Math.min(indexY2, ih - 1);
        final int iX2 = Math.min(indexX2, mWidth - 1);

        // 4点の座標の色を取得
        final int lt = getPixel(iX1, iY1);
        final int rt = getPixel(iX2, iY1);
        final int lb = getPixel(iX1, iY2);
        final int rb = getPixel(iX2, iY2);

        // バイリニア補間
        int result = 0;
        // Each of the four bytes (blue, green, red, alpha) is interpolated separately and shifted
        // back into place.
        for (int pos = 0; pos < 4; ++pos) {
            final int c1 = 255 & (lt >> 8 * pos);
            final int c2 = 255 & (rt >> 8 * pos);
            final int c3 = 255 & (lb >> 8 * pos);
            final int c4 = 255 & (rb >> 8 * pos);

            // 補間後の値を算出
            final int v1 = ((1000 - r1) * c1 + r1 * c2) * (1000 - r2);
            final int v2 = ((1000 - r1) * c3 + r1 * c4) * r2;
            // The weights add up to 1000 * 1000, so adding half of that rounds to nearest: c1 = 0,
            // c2 = 200, r1 = 500, r2 = 0 gives 100000000 + 500000, which divides to 100. The
            // largest sum, 255 * 1000000 + 500000, still fits in an int.
            final int per = v1 + v2 + 500000;
            final int v = 255 & (per / 1000000);

            result +=  v << 8 * pos;
        }

        return result;
    }

    /*
     * (X,Y)に色を書き込む。bitCount<=8の場合はパレットの番号を書き込み、パレットに無い色はパレットに追加する。
     * 24bit/32bitの場合は色の値をそのまま書き込む。
     */
    public void setPixel(int x, int y, int color) {
        // The palette is searched linearly on every call, even for 24 and 32 bits where the index
        // goes unused.
        int colorIndex = -1;
        for (int ic = 0, sic = mColorPalette.size(); ic < sic; ++ic) {
            if (color == mColorPalette.get(ic)) {
                colorIndex = ic;
                break;
            }
        }
        final byte[] line = (mHeight > 0 ? mData.get(mHeight - y - 1) : mData.get(y));
        switch (mBitCount) {
        case 1:
            if (colorIndex < 0) {
                // A new color with a full palette (2, 16 or 256 entries) throws before the pixel
                // is touched.
                if (mColorPalette.size() < 2) {
                    mColorPalette.add(color);
                    colorIndex = mColorPalette.size() - 1;
                } else {
                    throw new IndexOutOfBoundsException();
                }
            }
            // Clears the pixel's bit, then ORs the index into the same position.
            line[x / 8] = (byte) ((line[x / 8] & ~(1 << (7 - x % 8))) | (colorIndex << (7 - x % 8)));
            break;
        case 4:
            if (colorIndex < 0) {
                if (mColorPalette.size() < 16) {
                    mColorPalette.add(color);
                    colorIndex = mColorPalette.size() - 1;
                } else {
                    throw new IndexOutOfBoundsException();
                }
            }
            // Clears the pixel's nibble, then ORs the 4-bit index into it.
            line[x / 2] = (byte) ((line[x / 2] & ~(15 << ((1 - x % 2) * 4))) | (colorIndex << ((1 - x % 2) * 4)));
            break;
        case 8:
            if (colorIndex < 0) {
                if (mColorPalette.size() < 256) {
                    mColorPalette.add(color);
                    colorIndex = mColorPalette.size() - 1;
                } else {
                    throw new IndexOutOfBoundsException();
                }
            }
            line[x] = (byte) (colorIndex);
            break;
        case 24:
            // Direct colors are written low byte first: blue, green, red, then alpha for 32 bits.
            line[3 * x] = (byte) (color & 0xff);
            line[3 * x + 1] = (byte) ((color >> 8) & 0xff);
            line[3 * x + 2] = (byte) ((color >> 16) & 0xff);
            break;
        case 32:
            line[4 * x] = (byte) (color & 0xff);
            line[4 * x + 1] = (byte) ((color >> 8) & 0xff);
            line[4 * x + 2] = (byte) ((color >> 16) & 0xff);
            line[4 * x + 3] = (byte) ((color >> 24) & 0xff);
            break;
        default:
            throw new UnsupportedOperationException();
        }
    }

    /**
     * HSL lightness, the mean of the largest and smallest channel: red 200, green 100, blue 0
     * gives (200 + 0) / 2 = 100. Alpha is ignored.
     */
    public static int getLightness(int color) {
        final int r = 255 & (color >> 16);
        final int g = 255 & (color >> 8);
        final int b = 255 & (color >> 0);
        final int max = Math.max(Math.max(Math.max(0, r), g), b);
        final int min = Math.min(Math.min(Math.min(255, r), g), b);
        return (max + min) / 2;
    }

    /**
     * Opens the file, parses it with load(InputStream) and closes it even when parsing throws.
     */
    public static Bitmap load(String fileName) throws IOException {
        final FileInputStream input = new FileInputStream(fileName);
        try {
            return Bitmap.load(input);
        } finally {
            input.close();
        }
    }

    /**
     * Parses an uncompressed BMP: a 14-byte file header, an info header of its declared size, the
     * palette, then the rows, which must start exactly where the palette ends. Each read must
     * return the full requested length in one call. A short read, a bad signature or any
     * unsupported field ends in IOException.
     */
    public static Bitmap load(final InputStream input) throws IOException {
        final Bitmap result = new Bitmap();
        byte[] bytes = null;

        final byte[] fileHeader = new byte[14];
        if (input.read(fileHeader) != fileHeader.length) {
            throw new IOException();
        }

        if (fileHeader[0] != 'B') {
            throw new IOException();
        }

        if (fileHeader[1] != 'M') {
            throw new IOException();
        }

        // Offset of the pixel data from the start of the file, used below to check the header and
        // palette sizes.
        final int plane = Bitmap.bytesToInteger(fileHeader, 10);

        bytes = new byte[4];
        if (input.read(bytes) != bytes.length) {
            throw new IOException();
        }

        final int infoHeaderSize = Bitmap.bytesToInteger(bytes, 0);
        // The info header must reach at least the bit count and must end before the pixel data;
        // the long cast keeps plane - 14 from overflowing.
        if (infoHeaderSize < 16 || infoHeaderSize > (long) plane - 14) {
            throw new IOException();
        }

        final byte[] infoHeaderBytes = new byte[infoHeaderSize];
        // The size field has already been consumed, so it is copied in and the rest is read after
        // it, keeping offsets the same as in the file.
        System.arraycopy(bytes, 0, infoHeaderBytes, 0, 4);
        if (input.read(infoHeaderBytes, 4, infoHeaderBytes.length - 4) != infoHeaderBytes.length - 4) {
            throw new IOException();
        }

        result.mWidth = Bitmap.bytesToInteger(infoHeaderBytes, 4);
        result.mHeight = Bitmap.bytesToInteger(infoHeaderBytes, 8);
        result.mBitCount = Bitmap.bytesToShort(infoHeaderBytes, 14);

        // Height Integer.MIN_VALUE is refused because Math.abs would leave it negative in
        // getHeight.
        if (result.mWidth < 0 || result.mHeight == Integer.MIN_VALUE) {
            throw new IOException();
        }
        switch (result.mBitCount) {
        case 1:
        case 4:
        case 8:
        case 16:
        case 24:
        case 32:
            break;
        default:
            throw new IOException();
        }
        // Keeps mBitCount * mWidth and its padding in getStride within int range.
        if ((long) result.mBitCount * result.mWidth > Integer.MAX_VALUE - 31) {
            throw new IOException();
        }

        // The compression field is read only when the header extends past it, and any compressed
        // format is rejected.
        final int compression = (20 < infoHeaderBytes.length ? Bitmap.bytesToInteger(infoHeaderBytes, 16) : 0);

        if (compression != 0) {
            throw new IOException();
        }

        int paletteCount = (36 < infoHeaderBytes.length ? Bitmap.bytesToInteger(infoHeaderBytes, 32) : 0);
        // A colors-used count of 0 with 8 bits or fewer means the full table, so 8 bits gives 256
        // entries; direct formats keep 0 unless entries are listed.
        if (paletteCount == 0 && result.mBitCount <= 8) {
            paletteCount = 0x01 << result.mBitCount;
        }

        // The data offset must equal 14 + header size + 4 per palette entry: a 40-byte header with
        // 2 entries needs offset 62.
        if (paletteCount < 0 || plane != 14L + infoHeaderBytes.length + 4L * paletteCount) {
            throw new IOException();
        }
        bytes = new byte[4];
        for (int i = 0; i < paletteCount; ++i) {
            if (input.read(bytes) != bytes.length) {
                throw new IOException();
            }

            // Entries are blue, green, red, reserved, packed into 0xAARRGGBB with the reserved
            // byte as alpha.
            final int c = Bitmap.getIntColor(bytes);
            result.mColorPalette.add(c);
        }

        final int stride = result.getStride();
        final int h = result.getHeight();

        // Rows are kept in file order; getPixel and setPixel account for bottom-up storage through
        // the sign of mHeight.
        for (int i = 0; i < h; ++i) {
            final byte[] line = new byte[stride];
            if (input.read(line) != stride) {
                throw new IOException();
            }
            result.mData.add(line);
        }

        return result;
    }

    /**
     * Runs the stream loader over an in-memory copy of a file.
     */
    public static Bitmap load(byte[] bytes) throws IOException {
        final ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        try {
            return Bitmap.load(input);
        } finally {
            input.close();
        }
    }

    /**
     * Returns a 24-bit copy resized by the given factors and truncated to whole pixels, so width
     * 100 at 0.5 gives 50. The factors reach getScaledPixel in thousandths, also truncated. For
     * positive factors the destination height keeps the sign of mHeight, so the row order is the
     * same.
     */
    public Bitmap scale(float scaleX, float scaleY) {
        int dstWidth = (int) (mWidth * scaleX);
        int dstHeight = (int) (mHeight * scaleY);
        Bitmap result = new Bitmap(dstWidth, dstHeight, 24, 0);

        int scalingX = (int) (scaleX * 1000);
        int scalingY = (int) (scaleY * 1000);
        int absHeight = Math.abs(dstHeight);

        // Y, X方向でループさせる
        for (int y = 0; y < absHeight; ++y) {
            for (int x = 0; x < dstWidth; ++x) {
                result.setPixel(x, y, getScaledPixel(scalingX, scalingY, x, y));
            }
        }
        return result;
    }

    /**
     * Renders the image into a 1-bit monoWidth x monoHeight bitmap. The source is resampled by the
     * resolution factors, capped at the target size, placed by the alignment, and each sample is
     * made black or white by a brightness threshold. Error diffusion carries each sample's
     * remainder to its neighbours; any other method leaves the error arrays at zero. Columns are
     * walked left to right, each from top to bottom.
     */
    public Bitmap convertToMonochrome(
            int monoWidth, int monoHeight, float xResolution,
            float yResolution, HorizontalAlignmentType horizontal,
            VerticalAlignmentType vertical, BinarizationMethodType binarizationMethod) {

        // Factors are in thousandths, rounded, so 1.5 becomes 1500.
        int scalingX = (int) (xResolution * 1000 + 0.5f);
        int scalingY = (int) (yResolution * 1000 + 0.5f);

        // 拡大縮小後の幅と高さ
        int scaledWidth = (mWidth * scalingX + 500) / 1000;
        int scaledHeight = (mHeight * scalingY);
        scaledWidth = Math.min(scaledWidth, monoWidth);
        // The magnitude of the height is used, so a top-down source still yields a positive row
        // count.
        scaledHeight = Math.min((Math.abs(scaledHeight) + 500) / 1000, monoHeight);

        // 「サイズ合わせ」の基本位置
        int baseX = 0;
        switch (horizontal) {
        case ALIGN_RIGHT:
            baseX = monoWidth - scaledWidth;
            break;
        case ALIGN_CENTER:
            baseX = (monoWidth - scaledWidth) / 2;
        default:
            break;
        }
        int baseY = 0;
        switch (vertical) {
        case ALIGN_BOTTOM:
            baseY = monoHeight - scaledHeight;
            break;
        case ALIGN_CENTER:
            baseY = (monoHeight - scaledHeight) / 2;
        default:
            break;
        }

        // 白黒を取得
        final int BLACK = Bitmap.getIntColor((byte) 0, (byte) 0, (byte) 0, (byte) 0);
        final int WHITE = Bitmap.getIntColor((byte) 0, (byte) 255, (byte) 255, (byte) 255);

        // 白黒の出力画像を生成
        Bitmap result = new Bitmap(monoWidth, monoHeight, 1, WHITE);

        // エラー拡散で用いる2D配列
        int[] errors0 = new int[scaledHeight];
        int[] errors1 = new int[scaledHeight];

        // X, Y方向でループさせる
        for (int x = 0; x < scaledWidth; ++x) {
            // エラーを回転させる
            System.arraycopy(errors1, 0, errors0, 0, scaledHeight);
            Arrays.fill(errors1, 0);

            for (int y = 0; y < scaledHeight; ++y) {
                int w, v;

                // 書き込み先領域の左上座標を加算したもの
                int dx = (x + baseX);
                int dy = (y + baseY);

                // ピクセルの明るさを取得する
                int original = this.getScaledPixel(scalingX, scalingY, x, y);
                // Brightness runs from 0 to 255000, because the luminance weights sum to 1000.
                int brightValue = getBrightnessInt(original);

                // 「白か黒」を判定する
                if (brightValue + errors0[y] < 127500f) {
                    w = BLACK;
                    v = brightValue + errors0[y];
                } else {
                    w = WHITE;
                    v = brightValue + errors0[y] - 255000;
                }

                // 書き込み先が出力画像の範囲内の場合
                if ((0 <= dx && dx < monoWidth) && (0 <= dy && dy < monoHeight)) {

                    // チェッカーパターンの場合
                    if (y % 2 == 1 && x % 2 == 1 && 85000 < brightValue && brightValue < 170000) {
                        // 反対色を探し出す
                        int rv = result.getPixel(dx, dy - 1);
                        if (w != rv) {
                            int lt = result.getPixel(dx - 1, dy - 1);
                            int lb = result.getPixel(dx - 1, dy);
                            // 反対色が左上と同じで、左が書き込む色と同じ場合は、チェッカー模様。入れ替えてしまう。
                            if (lt == rv && lb == w) {
                                result.setPixel(dx, dy - 1, w);
                                w = rv;
                            }
                        }
                    }

                    result.setPixel(dx, dy, w);
                }

                // エラー拡散法
                if (binarizationMethod == BinarizationMethodType.ERROR_DIFFUSION) {
                    // 次の行へエラーを加算　7/16
                    if (y + 1 < scaledHeight) {
                        errors0[y + 1] += v * 7 / 16;
                    }
                    // 前の列・次の行へエラーを加算　3/16
                    if (y - 1 >= 0) {
                        errors1[y - 1] += v * 3 / 16;
                    }
                    // 次の列へエラーを加算　5/16
                    errors1[y] += v * 5 / 16;
                    // 次の列・次の行へエラーを加算　1/16
                    if (y + 1 < scaledHeight) {
                        errors1[y + 1] += v / 16;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Writes a BMP with a 40-byte info header, the palette and the rows as stored. Nothing is
     * written when the height or width is zero or negative, so a top-down image produces no
     * output.
     */
    public void save(final OutputStream output) throws IOException {

        if (mHeight <= 0) {
            return;
        }
        if (mWidth <= 0) {
            return;
        }
        final byte[] FileHeader = new byte[14];
        final byte[] InfoHeader = new byte[40];
        // Offset of the pixel data: 14 + 40 + 4 per palette entry.
        final int headerLength = FileHeader.length + InfoHeader.length + 4 * mColorPalette.size();

        int dataSize = 0;
        for (final byte[] b : mData) {
            dataSize += b.length;
        }
        final int plane = headerLength + dataSize;

        FileHeader[0] = 'B';
        FileHeader[1] = 'M';
        // Total file size goes at offset 2 and the pixel data offset at 10.
        Bitmap.integerToBytes(plane, FileHeader, 2);
        Bitmap.integerToBytes(headerLength, FileHeader, 10);
        output.write(FileHeader);

        Bitmap.integerToBytes(InfoHeader.length, InfoHeader, 0);
        Bitmap.integerToBytes(mWidth, InfoHeader, 4);
        Bitmap.integerToBytes(mHeight, InfoHeader, 8);
        // Writes plane count 1, then the bit count, no compression, the image size, zero
        // resolution, and colors used set to the palette size.
        Bitmap.shortToBytes((short) 1, InfoHeader, 12);
        Bitmap.shortToBytes((short) mBitCount, InfoHeader, 14);
        Bitmap.integerToBytes(0, InfoHeader, 16);
        Bitmap.integerToBytes(dataSize, InfoHeader, 20);
        Bitmap.integerToBytes(0, InfoHeader, 24);
        Bitmap.integerToBytes(0, InfoHeader, 28);
        Bitmap.integerToBytes(mColorPalette.size(), InfoHeader, 32);
        Bitmap.integerToBytes(0, InfoHeader, 36);
        output.write(InfoHeader);

        for (final int c : mColorPalette) {
            final byte[] rgbquad = Bitmap.getByteArrayColor(c);
            output.write(rgbquad);
        }

        for (final byte[] b : mData) {
            output.write(b);
        }
    }

    /**
     * Reads a palette entry in blue, green, red, reserved order.
     */
    protected static int getIntColor(final byte[] rgbquad) {
        return Bitmap.getIntColor(rgbquad[3], rgbquad[2], rgbquad[1], rgbquad[0]);
    }

    protected static int getIntColor(byte a, byte r, byte g, byte b) {
        // Masking each shifted byte stops sign extension; otherwise a red byte of -1 would also
        // fill the alpha bits.
        return ((a << 24) & 0xff000000) | ((r << 16) & 0x00ff0000) | ((g << 8) & 0x0000ff00) | ((b << 0) & 0x000000ff);
    }

    /**
     * Inverse of getIntColor(byte[]): blue, green, red, alpha.
     */
    protected static byte[] getByteArrayColor(int color) {
        return new byte[] { (byte) (color & 0xff), (byte) ((color >> 8) & 0xff), (byte) ((color >> 16) & 0xff),
                (byte) ((color >> 24) & 0xff) };
    }

    protected static short bytesToShort(final byte[] bytes, final int offset) {
        // Little-endian 16-bit read: bytes 0x18, 0x00 give 24.
        return (short) ((((short) bytes[offset] & 0x00ff) | ((short) bytes[offset + 1] << 8) & 0xff00));
    }

    protected static int bytesToInteger(final byte[] bytes, final int offset) {
        // Little-endian 32-bit read: bytes 0x36, 0, 0, 0 give 54.
        return (((int) bytes[offset] & 0x000000ff) | ((int) bytes[offset + 1] << 8 & 0x0000ff00)
                | ((int) bytes[offset + 2] << 16 & 0x00ff0000) | ((int) bytes[offset + 3] << 24 & 0xff000000));
    }

    protected static void shortToBytes(final short value, final byte[] bytes, final int offset) {
        bytes[offset] = (byte) (value & 0x00ff);
        bytes[offset + 1] = (byte) ((value >> 8) & (0x00ff));
    }

    /**
     * Little-endian 32-bit write, matching bytesToInteger.
     */
    protected static void integerToBytes(final int value, final byte[] bytes, final int offset) {
        bytes[offset] = (byte) (value & 0x000000ff);
        bytes[offset + 1] = (byte) ((value >> 8) & 0x000000ff);
        bytes[offset + 2] = (byte) ((value >> 16) & 0x000000ff);
        bytes[offset + 3] = (byte) ((value >> 24) & 0x000000ff);
    }

    /**
     * ピクセルの明るさを取得する
     *
     * @param color ピクセル情報
     * @return 明るさ
     */
    private static int getBrightnessInt(int color) {
        // 相対輝度の公式に従う
        int r = 255 & (color >> 16);
        int g = 255 & (color >> 8);
        int b = 255 & (color >> 0);
        // The weights 299, 587 and 114 add up to 1000, so white gives 255000 and black 0, the
        // scale convertToMonochrome thresholds against.
        return r * 299 + g * 587 + b * 114;
    }
}
