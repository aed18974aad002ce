// Stand-in for the device's built-in printer service (the woyou.aidlservice.jiuiv5 service the
// printer device ships). Instead of paper it keeps the printed lines, so a run or a test can read
// the receipt back with getReceipt(). Column rows are laid out as the device does: each cell padded
// to its width in characters (aligns 0 left, 1 centre, 2 right), text longer than its cell
// wrapping onto further lines. Raw ESC/POS style commands change only how text looks, so they are
// not kept.
package woyou.aidlservice.jiuiv5;

public class WoyouPrinterService extends IWoyouService.Stub {

    private final StringBuilder receipt = new StringBuilder();
    private float fontSize;

    public synchronized String getReceipt() {
        return receipt.toString();
    }

    public synchronized float getFontSize() {
        return fontSize;
    }

    @Override
    public synchronized void printerInit(ICallback callback) {
        fontSize = 24;
    }

    @Override
    public synchronized void setFontSize(float fontSize, ICallback callback) {
        this.fontSize = fontSize;
    }

    @Override
    public synchronized void printText(String text, ICallback callback) {
        receipt.append(text);
    }

    @Override
    public synchronized void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback) {
        boolean more = true;
        for (int row = 0; more; row++) {
            more = false;
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < colsTextArr.length; i++) {
                int width = Math.max(colsWidthArr[i], 1);
                String text = colsTextArr[i] == null ? "" : colsTextArr[i];
                int start = Math.min(row * width, text.length());
                String cell = text.substring(start, Math.min(start + width, text.length()));
                more |= text.length() > start + width;
                int pad = width - cell.length();
                int left = colsAlign[i] == 2 ? pad : colsAlign[i] == 1 ? pad / 2 : 0;
                line.append(spaces(left)).append(cell).append(spaces(pad - left));
            }
            receipt.append(line.toString().replaceAll("\\s+$", "")).append('\n');
        }
    }

    @Override
    public synchronized void sendRAWData(byte[] data, ICallback callback) {
    }

    @Override
    public synchronized void lineWrap(int n, ICallback callback) {
        for (int i = 0; i < n; i++) {
            receipt.append('\n');
        }
    }

    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
