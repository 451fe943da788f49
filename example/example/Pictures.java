/*
 * Makes the pictures that the example scripts and the tests show: a PNG of any size and an
 * animated GIF, each frame a plain background with a square that moves, as a user's photos and a
 * server's files would be.
 */
package example;

import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class Pictures {

    private static final Color[] COLOURS = {new Color(0x3060d0), new Color(0x30a040), new Color(0xd03030)};

    /** A width x height PNG at path; returns its absolute path. */
    public static String png(String path, int width, int height) throws IOException {
        File file = file(path);
        ImageIO.write(frame(width, height, 0), "png", file);
        return file.getPath();
    }

    /** A GIF of the given frames, each shown delayMs, at path; returns its absolute path. */
    public static String gif(String path, int width, int height, int frames, int delayMs) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        File file = file(path);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++) {
                BufferedImage image = frame(width, height, i);
                IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeName().equals(control.getNodeName())) {
                        control = (IIOMetadataNode) child;
                    }
                }
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("transparentColorIndex", "0");
                control.setAttribute("delayTime", String.valueOf(delayMs / 10));
                if (control.getParentNode() == null) {
                    root.appendChild(control);
                }
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return file.getPath();
    }

    /** Frame i: a plain background and a square a quarter of the short side, moved right by i. */
    public static BufferedImage frame(int width, int height, int i) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(COLOURS[0]);
        g.fillRect(0, 0, width, height);
        int side = Math.max(Math.min(width, height) / 4, 1);
        g.setColor(COLOURS[1 + i % 2]);
        g.fillRect((i * side) % Math.max(width - side, 1), (height - side) / 2, side, side);
        g.dispose();
        return image;
    }

    private static File file(String path) {
        File file = new File(path).getAbsoluteFile();
        file.getParentFile().mkdirs();
        file.delete();
        return file;
    }
}
