/* Stand-in for the pictures the cameras take: JPEGs drawn from the camera's label and the time. */
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public final class Pictures {
	private Pictures() {
	}

	/** @return a JPEG of the given size, coloured after the label, with a bar placed by the time */
	public static byte[] jpeg(String label, long time, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color(label));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.fillRect((int) ((time / 1000) % 10) * width / 10, 0, width / 10, height / 4);
		g.drawString(label, 4, height - 4);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** @return the main colour of a camera's pictures */
	public static Color color(String label) {
		return new Color(label.hashCode() & 0xC0C0C0);
	}
}
