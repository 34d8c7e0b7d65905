// Stand-in for net.glxn.qrgen.android.QRCode, the Android part of the QR image library, which is
// not served: only the calls the app makes (from, withSize, to, file). zxing core encodes the text;
// the image is drawn into an android.graphics.Bitmap and written to a temporary file.
package net.glxn.qrgen.android;

import android.app.ActivityThread;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.glxn.qrgen.core.exception.QRGenerationException;
import net.glxn.qrgen.core.image.ImageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class QRCode {

    private final String text;
    private int width = 125;
    private int height = 125;
    private ImageType imageType = ImageType.PNG;

    private QRCode(String text) {
        this.text = text;
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    public QRCode withSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public QRCode to(ImageType imageType) {
        this.imageType = imageType;
        return this;
    }

    /**
     * Writes the code as an image into a new temporary file (on Android, in the app's cache
     * folder) and gives that file.
     */
    public File file() {
        Bitmap.CompressFormat format;
        switch (imageType) {
            case PNG:
                format = Bitmap.CompressFormat.PNG;
                break;
            case JPG:
                format = Bitmap.CompressFormat.JPEG;
                break;
            default:
                throw new QRGenerationException("Unsupported image type: " + imageType, null);
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[y * matrixWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            // The library writes to java.io.tmpdir, which on a device is the app's cache folder; a
            // host that leaves it at the system's gets the app's cache folder named here.
            Application app = ActivityThread.currentApplication();
            File file = File.createTempFile("QRCode", "." + imageType.toString().toLowerCase(),
                    app == null ? null : app.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(format, 100, out);
            }
            bitmap.recycle();
            return file;
        } catch (WriterException | IOException e) {
            throw new QRGenerationException("Failed to create QR image from text due to underlying exception", e);
        }
    }
}
