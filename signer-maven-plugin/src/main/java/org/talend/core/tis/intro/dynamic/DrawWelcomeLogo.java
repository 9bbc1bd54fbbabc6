/*
 * Renders a 320x80 PNG with an orange square on the left and "Studio" above the given version
 * text. It then writes the image to welcome/logo.png in the configuration area, and a write
 * failure goes to the exception handler instead of being thrown.
 */
package org.talend.core.tis.intro.dynamic;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.Platform;
import org.talend.commons.exception.ExceptionHandler;

/**
 * Draws the welcome page's logo with the studio's version, into the welcome page's folder of the configuration
 * area (welcome/logo.png).
 */
public class DrawWelcomeLogo {

    public static void drawLogo(String version) {
        // ARGB leaves everything outside the 80x80 square and the text transparent.
        BufferedImage image = new BufferedImage(320, 80, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            graphics.setColor(new Color(0xFF, 0x66, 0x00));
            graphics.fillRect(0, 0, 80, 80);
            graphics.setColor(Color.DARK_GRAY);
            graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
            graphics.drawString("Studio", 96, 36); //$NON-NLS-1$
            graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
            // A null version draws an empty string, so only "Studio" shows.
            graphics.drawString(version == null ? "" : version, 96, 62); //$NON-NLS-1$
        } finally {
            // Disposing in finally frees the graphics context even if a drawing call throws.
            graphics.dispose();
        }
        try {
            File logo = new File(Platform.getConfigurationLocation().getDataArea("welcome/logo.png").getPath()); //$NON-NLS-1$
            // This creates the welcome folder on first use; its result is not checked.
            logo.getParentFile().mkdirs();
            ImageIO.write(image, "png", logo); //$NON-NLS-1$
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
    }
}
