// Small replacement for the JHeatChart library, which no package registry serves: written from its one caller
// (Classifier.makeHeatmap), with just the members it calls. Draws the heat map as a PNG with Java2D.
package org.tc33.jheatchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The setters only store options, and saveToFile reads them all at once: it lays out the title,
 * the label bands and a grid of fixed-size square cells, shades each cell by placing its value
 * linearly between the data's minimum and maximum and blending the low and high colours, and then
 * writes the image.
 */
public class HeatChart {
    private static final int CELL = 28;
    private static final int GAP = 6;

    private final double[][] data;
    private String title = "";
    private Object[] xValues = new Object[0];
    private boolean xValuesHorizontal = true;
    private String xAxisLabel = "";
    private Object[] yValues = new Object[0];
    private boolean yValuesHorizontal = true;
    private String yAxisLabel = "";
    private Color highValueColour = Color.BLACK;
    private Color lowValueColour = Color.WHITE;
    private int chartMargin = 20;

    /** data[row][column]: one cell per value. */
    public HeatChart(double[][] data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setXValues(Object[] xValues) {
        this.xValues = xValues;
    }

    public void setXValuesHorizontal(boolean xValuesHorizontal) {
        this.xValuesHorizontal = xValuesHorizontal;
    }

    public void setXAxisLabel(String xAxisLabel) {
        this.xAxisLabel = xAxisLabel;
    }

    public void setYValues(Object[] yValues) {
        this.yValues = yValues;
    }

    public void setYValuesHorizontal(boolean yValuesHorizontal) {
        this.yValuesHorizontal = yValuesHorizontal;
    }

    public void setYAxisLabel(String yAxisLabel) {
        this.yAxisLabel = yAxisLabel;
    }

    public void setHighValueColour(Color highValueColour) {
        this.highValueColour = highValueColour;
    }

    public void setLowValueColour(Color lowValueColour) {
        this.lowValueColour = lowValueColour;
    }

    public void setChartMargin(int chartMargin) {
        this.chartMargin = chartMargin;
    }

    /** Writes the chart to file as a PNG. */
    public void saveToFile(File file) throws IOException {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        Font titleFont = font.deriveFont(Font.BOLD, 16f);
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        FontMetrics fm = probe.getFontMetrics(font);
        FontMetrics tm = probe.getFontMetrics(titleFont);
        probe.dispose();

        int rows = data.length;
        int cols = rows == 0 ? 0 : data[0].length;
        int line = fm.getHeight();
        int yLabelsW = yValuesHorizontal ? widest(fm, yValues) : line;
        int xLabelsH = xValuesHorizontal ? line : widest(fm, xValues);
        int gridX = chartMargin + line + GAP + yLabelsW + GAP;
        int gridY = chartMargin + tm.getHeight() + GAP;
        int width = Math.max(gridX + cols * CELL, chartMargin * 2 + tm.stringWidth(title)) + chartMargin;
        int height = gridY + rows * CELL + GAP + xLabelsH + GAP + line + chartMargin;

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);

        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (double[] row : data) {
            for (double value : row) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                double share = max > min ? (data[r][c] - min) / (max - min) : 0;
                g.setColor(blend(share));
                g.fillRect(gridX + c * CELL, gridY + r * CELL, CELL, CELL);
            }
        }

        g.setColor(Color.BLACK);
        g.setFont(titleFont);
        g.drawString(title, (width - tm.stringWidth(title)) / 2, chartMargin + tm.getAscent());
        g.setFont(font);
        for (int r = 0; r < rows && r < yValues.length; r++) {
            String label = String.valueOf(yValues[r]);
            int centre = gridY + r * CELL + CELL / 2;
            if (yValuesHorizontal) {
                g.drawString(label, gridX - GAP - fm.stringWidth(label), centre + fm.getAscent() / 2);
            } else {
                drawUp(g, label, gridX - GAP - fm.getDescent(), centre + fm.stringWidth(label) / 2);
            }
        }
        for (int c = 0; c < cols && c < xValues.length; c++) {
            String label = String.valueOf(xValues[c]);
            int centre = gridX + c * CELL + CELL / 2;
            if (xValuesHorizontal) {
                g.drawString(label, centre - fm.stringWidth(label) / 2, gridY + rows * CELL + GAP + fm.getAscent());
            } else {
                drawUp(g, label, centre + fm.getAscent() / 2, gridY + rows * CELL + GAP + fm.stringWidth(label));
            }
        }
        int gridMidX = gridX + cols * CELL / 2;
        g.drawString(xAxisLabel, gridMidX - fm.stringWidth(xAxisLabel) / 2, height - chartMargin - fm.getDescent());
        drawUp(g, yAxisLabel, chartMargin + fm.getAscent(), gridY + rows * CELL / 2 + fm.stringWidth(yAxisLabel) / 2);
        g.dispose();

        // The format here is always PNG, whatever the file is named, unlike JHeatChart, which
        // picks the image format from the file's extension.
        ImageIO.write(image, "png", file);
    }

    private Color blend(double share) {
        return new Color(
            (int) Math.round(lowValueColour.getRed() + share * (highValueColour.getRed() - lowValueColour.getRed())),
            (int) Math.round(lowValueColour.getGreen() + share * (highValueColour.getGreen() - lowValueColour.getGreen())),
            (int) Math.round(lowValueColour.getBlue() + share * (highValueColour.getBlue() - lowValueColour.getBlue())));
    }

    /** Draws text reading upwards, its baseline at x and its start at y. */
    private static void drawUp(Graphics2D g, String text, int x, int y) {
        g.rotate(-Math.PI / 2, x, y);
        g.drawString(text, x, y);
        g.rotate(Math.PI / 2, x, y);
    }

    private static int widest(FontMetrics fm, Object[] labels) {
        int widest = 0;
        for (Object label : labels) {
            widest = Math.max(widest, fm.stringWidth(String.valueOf(label)));
        }
        return widest;
    }
}
