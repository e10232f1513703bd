package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * The stand-in's ID card "recognition": the fields (name, sex, birthday, id_number, address, nation) come from text the
 * uploaded file carries itself — a PNG tEXt chunk with keyword "idcard", or a QR code in the picture (which survives the
 * app's re-encoding of the photo), its text optionally starting "idcard:" — as JSON or key=value pairs (newline, ';' or '&').
 */
final class IdCardText {

    static JSONObject read(byte[] f) {
        String text = null;
        for (int p = 8; f.length > 8 && f[1] == 'P' && p + 12 <= f.length && text == null; ) {
            int n = ((f[p] & 0xff) << 24) | ((f[p + 1] & 0xff) << 16) | ((f[p + 2] & 0xff) << 8) | (f[p + 3] & 0xff);
            if (n < 0 || p + 12 + n > f.length) break;
            String data = new String(f, p + 8, n, StandardCharsets.UTF_8);
            if (new String(f, p + 4, 4, StandardCharsets.ISO_8859_1).equals("tEXt") && data.startsWith("idcard\0")) text = data.substring(7);
            p += 12 + n;
        }
        if (text == null) text = qr(f);
        if (text == null) return null;
        text = text.startsWith("idcard:") ? text.substring(7).trim() : text.trim();
        if (text.startsWith("{")) {
            try {
                return JSON.parseObject(text);
            } catch (RuntimeException e) {
                return null;
            }
        }
        JSONObject o = new JSONObject();
        for (String pair : text.split("[\n;&]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) o.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        return o;
    }

    private static String qr(byte[] f) {
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(f));
            if (im == null) return null;
            int w = im.getWidth(), h = im.getHeight();
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            RGBLuminanceSource src = new RGBLuminanceSource(w, h, im.getRGB(0, 0, w, h, null, 0, w));
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src)), hints).getText();
        } catch (IOException | ReaderException e) {
            return null;
        }
    }
}
