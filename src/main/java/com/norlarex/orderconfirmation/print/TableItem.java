package com.norlarex.orderconfirmation.print;

/**
 * One entry of a built-in printer receipt: either a plain text block or a row of columns. Column
 * widths are in characters; aligns are 0 left, 1 centre, 2 right.
 */
public class TableItem {

    private String[] text;
    private int[] width;
    private int[] align;
    private String plainText;
    private float fontSize = 26;
    private boolean bold = true;
    private boolean invertColor;

    public TableItem(StringBuilder text, float fontSize) {
        this.plainText = text.toString();
        this.fontSize = fontSize;
    }

    public TableItem(StringBuilder text, float fontSize, boolean bold) {
        this(text, fontSize);
        this.bold = bold;
    }

    public TableItem(String[] text, int[] width, int[] align) {
        this.text = text;
        this.width = width;
        this.align = align;
    }

    public TableItem setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TableItem setInvertColor(boolean invertColor) {
        this.invertColor = invertColor;
        return this;
    }

    // True for a plain text block, false for a row of columns.
    public boolean isPlainText() {
        return plainText != null;
    }

    public String getPlainText() {
        return plainText;
    }

    public String[] getText() {
        return text;
    }

    public int[] getWidth() {
        return width;
    }

    public int[] getAlign() {
        return align;
    }

    public float getFontSize() {
        return fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isInvertColor() {
        return invertColor;
    }
}
