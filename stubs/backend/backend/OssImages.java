// Part of the stand-in backend (see Main): the picture store at <api host>/oss/<file>.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Serves /oss/<name> as a small PNG drawn here (a solid disc on a light ground, its colour taken from the
 * name), so that the app's image loads succeed. A bare /oss/ has no picture (404).
 */
final class OssImages {

    void register(Routes routes) {
        routes.addFolder("/oss/", new Handler() {
            @Override
            public Reply handle(Request request) throws IOException {
                String name = request.path.substring("/oss/".length());
                return name.isEmpty() ? Reply.notFound() : Reply.bytes("image/png", picture(name));
            }
        });
    }

    private static byte[] picture(String name) throws IOException {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.85f));
        g.fillOval(60, 20, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
