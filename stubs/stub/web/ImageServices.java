// Stand-in for Imgur (api.imgur.com image upload, i.imgur.com links) and mc-heads.net player avatars.
package stub.web;

import static stub.web.WebServices.obj;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Uploads are kept in memory and served at their link. Avatars are the face (with the hat layer)
 * of the player's skin from {@link MinecraftServices}, the default skin for unknown players.
 */
public final class ImageServices {

    /** An image uploaded to Imgur. */
    public record Upload(String id, String link, byte[] data) {}

    private final MinecraftServices minecraft;
    private final Map<String, Upload> uploads = new LinkedHashMap<>();

    ImageServices(MinecraftServices minecraft) {
        this.minecraft = minecraft;
    }

    synchronized boolean handle(WebServices.Call c) throws IOException {
        if (c.host.equals("api.imgur.com") && c.is("POST", "/3/image")) {
            upload(c);
            return true;
        }
        if (c.host.equals("i.imgur.com") && c.method.equals("GET")) {
            Upload upload = uploads.get(c.path.substring(1).replaceFirst("\\.\\w+$", ""));
            if (upload == null) {
                return false;
            }
            c.send(200, "image/" + format(upload.data()), upload.data());
            return true;
        }
        if (c.host.equals("mc-heads.net") && c.method.equals("GET") && c.path.startsWith("/avatar/")) {
            avatar(c);
            return true;
        }
        return false;
    }

    private void upload(WebServices.Call c) throws IOException {
        String auth = c.header("Authorization");
        // Only the shape of the header is checked, so any Client-ID or Bearer value is accepted,
        // while Imgur rejects IDs and tokens it did not issue.
        if (auth == null || !auth.matches("(Client-ID|Bearer) \\S+")) {
            c.json(401, obj("data", obj("error", "Authentication required", "request", "/3/image", "method", "POST"),
                    "success", false, "status", 401));
            return;
        }
        Map<String, byte[]> parts = c.multipart();
        byte[] data;
        try {
            if (parts.containsKey("image")) {
                data = parts.get("image");
                if ("base64".equals(new String(parts.getOrDefault("type", new byte[0])).trim())) {
                    data = Base64.getMimeDecoder().decode(data);
                }
            } else {
                String image = c.form().get("image");
                data = image == null ? null : Base64.getMimeDecoder().decode(image);
            }
        } catch (IllegalArgumentException e) {
            data = null;
        }
        String format = data == null ? null : format(data);
        BufferedImage image = format == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            c.json(400, obj("data", obj("error", "We don't support that file type!", "request", "/3/image", "method", "POST"),
                    "success", false, "status", 400));
            return;
        }
        String id = WebServices.code("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 7);
        Upload upload = new Upload(id, "https://i.imgur.com/" + id + "." + (format.equals("jpeg") ? "jpg" : format), data);
        uploads.put(id, upload);
        // "animated" is always false and the views, bandwidth, title and description are fixed,
        // even for an animated GIF, which Imgur reports as animated.
        c.json(200, obj("data", obj("id", id, "title", null, "description", null, "datetime", System.currentTimeMillis() / 1000,
                "type", "image/" + format, "animated", false, "width", image.getWidth(), "height", image.getHeight(),
                "size", data.length, "views", 0, "bandwidth", 0, "deletehash", WebServices.code("abcdefghijklmnopqrstuvwxyz0123456789", 15),
                "name", "", "link", upload.link()), "success", true, "status", 200));
    }

    /** The image format's name (png, jpeg, gif...), or null when no reader knows the data. */
    private static String format(byte[] data) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            return readers.hasNext() ? readers.next().getFormatName().toLowerCase() : null;
        }
    }

    synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads.values());
    }

    /** /avatar/<uuid or name>[/<size>][.png]: the face scaled to size (default 180). */
    private void avatar(WebServices.Call c) throws IOException {
        String[] segments = c.path.replaceFirst("\\.png$", "").split("/");
        int size = 180;
        if (segments.length > 3) {
            try {
                size = Math.max(8, Math.min(512, Integer.parseInt(segments[3])));
            } catch (NumberFormatException ignored) {
                // mc-heads keeps its default size for anything else.
            }
        }
        BufferedImage skin = ImageIO.read(new ByteArrayInputStream(minecraft.skinOf(segments.length > 2 ? segments[2] : "")));
        BufferedImage face = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = face.createGraphics();
        g.drawImage(skin, 0, 0, size, size, 8, 8, 16, 16, null);
        g.drawImage(skin, 0, 0, size, size, 40, 8, 48, 16, null);
        g.dispose();
        c.send(200, "image/png", WebServices.png(face));
    }
}
