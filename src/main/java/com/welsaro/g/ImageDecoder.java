/*
 * Turns raw image bytes into a FrameSequence. Bytes that start with GIF are decoded as an animated
 * GIF; anything else is read with ImageIO. That image becomes either one frame or, when strip
 * metadata is given, a vertical strip of frames. Frame counts are capped at 128, and GIF decoding
 * enforces a 96 MiB budget.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class ImageDecoder
{
    private static final int MAX_FRAMES = 128;
    /**
     * Length of one tick in milliseconds, used to convert strip frametimes.
     */
    private static final int TICK_MS = 50;

    // memory budget across all decoded frames
    private static final long MAX_BYTES = 96L * 1024 * 1024;

    private ImageDecoder()
    {
    }

    public static FrameSequence decode(byte[] bytes, JsonObject strip) throws IOException
    {
        if (isGif(bytes))
            return decodeGif(bytes);

        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));

        if (image == null)
            throw new IOException("Unsupported image format");

        // Without strip metadata the image is used as a single frame.
        return strip == null ? single(image) : decodeStrip(image, strip);
    }

    private static boolean isGif(byte[] bytes)
    {
        // Only the first three bytes are checked, so a non-GIF starting with those letters is
        // still sent to the GIF reader.
        return bytes.length > 6 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F';
    }

    private static FrameSequence single(BufferedImage image)
    {
        FrameSequence sequence = new FrameSequence();

        sequence.add(toArgb(image), 536870911);

        return sequence;
    }

    private static FrameSequence decodeStrip(BufferedImage strip, JsonObject meta)
    {
        int width = strip.getWidth();
        // Frame height defaults to half the width, then is clamped to the image height. Example: a
        // 16x64 strip gives height 8 and count 8.
        int height = meta.has("height") ? meta.get("height").getAsInt() : Math.max(1, width / 2);

        height = Math.max(1, Math.min(strip.getHeight(), height));
        int count = Math.max(1, Math.min(MAX_FRAMES, strip.getHeight() / height));
        // With frametime 2, each frame lasts 2 * 50 = 100 ms.
        int frametime = meta.has("frametime") ? Math.max(1, meta.get("frametime").getAsInt()) : 1;

        BufferedImage[] frames = new BufferedImage[count];

        for (int i = 0; i < count; i++)
            frames[i] = toArgb(strip.getSubimage(0, i * height, width, height));

        FrameSequence sequence = new FrameSequence();

        if (meta.has("frames") && meta.get("frames").isJsonArray())
        {
            for (JsonElement element : meta.getAsJsonArray("frames"))
            {
                int inner = frametime;

                // an element is either a bare frame index or {index, time}
                // its time overrides the strip's frametime
                int index;

                // For example, [0, {"index":1,"time":5}] with frametime 2 gives a 100 ms frame
                // then a 250 ms one.
                if (element.isJsonObject())
                {
                    index = element.getAsJsonObject().get("index").getAsInt();

                    if (element.getAsJsonObject().has("time"))
                        inner = element.getAsJsonObject().get("time").getAsInt();
                }
                else
                {
                    index = element.getAsInt();
                }

                // Out-of-range indices are skipped, and the list stops growing at 128 frames.
                if (index >= 0 && index < count && sequence.size() < MAX_FRAMES)
                    sequence.add(frames[index], inner * TICK_MS);
            }
        }

        // When no valid frames list was given, every strip frame is played in order.
        if (sequence.size() == 0)
        {
            for (BufferedImage frame : frames)
                sequence.add(frame, frametime * TICK_MS);
        }

        return sequence;
    }

    private static FrameSequence decodeGif(byte[] bytes) throws IOException
    {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();

        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)))
        {
            reader.setInput(in, false);

            // getNumImages(true) scans the whole stream to count frames before the cap is applied.
            int count = Math.min(MAX_FRAMES, reader.getNumImages(true));
            int width = reader.getWidth(0);
            int height = reader.getHeight(0);

            Node lsd = child(reader.getStreamMetadata() == null ? null : reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");

            if (lsd != null)
            {
                // Frames are composed on a canvas at least as large as the logical screen, so
                // offset frames fit.
                width = Math.max(width, intAttr(lsd, "logicalScreenWidth", width));
                height = Math.max(height, intAttr(lsd, "logicalScreenHeight", height));
            }

            // For example, 512x512 with 100 frames needs 104,857,600 bytes, which is over the
            // 100,663,296-byte budget and is rejected.
            if ((long) width * height * 4L * Math.max(1, count) > MAX_BYTES)
                throw new IOException("GIF dimensions too large");

            BufferedImage acc = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            FrameSequence sequence = new FrameSequence();

            for (int i = 0; i < count; i++)
            {
                if ((long) reader.getWidth(i) * reader.getHeight(i) * 4L > MAX_BYTES)
                    throw new IOException("GIF frame too large");

                BufferedImage frame = reader.read(i);

                Node image = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Node descriptor = child(image, "ImageDescriptor");
                Node control = child(image, "GraphicControlExtension");

                int x = intAttr(descriptor, "imageLeftPosition", 0);
                int y = intAttr(descriptor, "imageTopPosition", 0);
                // GIF delays are in hundredths of a second, so multiplying by 10 gives
                // milliseconds; a missing value defaults to 100 ms.
                int delay = intAttr(control, "delayTime", 10) * 10;
                String disposal = control == null ? "none" : attr(control, "disposalMethod", "none");

                // Taken before drawing, so the canvas can go back to its state before this frame.
                BufferedImage backup = "restoreToPrevious".equals(disposal) ? copy(acc) : null;

                Graphics2D g = acc.createGraphics();

                g.drawImage(frame, x, y, null);
                g.dispose();

                // Each frame stores a copy of the canvas, so later drawing cannot change it;
                // delays of 10 ms or less become 100 ms.
                sequence.add(copy(acc), delay <= 10 ? 100 : delay);

                // Disposal runs after the frame is emitted, so it only affects what later frames
                // draw on.
                if ("restoreToBackgroundColor".equals(disposal))
                {
                    g = acc.createGraphics();
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(x, y, frame.getWidth(), frame.getHeight());
                    g.dispose();
                }
                else if (backup != null)
                {
                    acc = backup;
                }
            }

            return sequence;
        }
        finally
        {
            reader.dispose();
        }
    }

    private static Node child(Node parent, String name)
    {
        if (parent == null)
            return null;

        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (name.equals(node.getNodeName()))
                return node;
        }

        return null;
    }

    private static String attr(Node node, String name, String fallback)
    {
        if (node == null)
            return fallback;

        NamedNodeMap attributes = node.getAttributes();
        Node item = attributes == null ? null : attributes.getNamedItem(name);

        return item == null ? fallback : item.getNodeValue();
    }

    private static int intAttr(Node node, String name, int fallback)
    {
        try
        {
            // A missing attribute parses the fallback's text; a value that is not a number also
            // gives the fallback.
            return Integer.parseInt(attr(node, name, String.valueOf(fallback)));
        }
        catch (NumberFormatException ex)
        {
            return fallback;
        }
    }

    private static BufferedImage copy(BufferedImage source)
    {
        BufferedImage copy = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(source, 0, 0, null);
        g.dispose();
        return copy;
    }

    private static BufferedImage toArgb(BufferedImage source)
    {
        // Copies only when the image is not already TYPE_INT_ARGB.
        return source.getType() == BufferedImage.TYPE_INT_ARGB ? source : copy(source);
    }
}
