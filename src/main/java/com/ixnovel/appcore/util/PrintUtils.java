/*
 * Keeps a receipt printer's network address and column widths, and builds fixed-width text for it:
 * centred and right-aligned lines, a dashed rule as wide as the paper, single column cells, and
 * the paper-cut command. Widths count characters, and the item column gets whatever printWidth
 * leaves after the prQnWidth and valueWidth columns. Subclasses do the actual output in print.
 */
package com.ixnovel.appcore.util;

/**
 * PrintUtils Class to deal with Receipt printer.
 */

public abstract class PrintUtils {
    private String printerIP;
    private int printerPort;
    private int printWidth;
    private int prQnWidth;
    private int valueWidth;
    private int itemWidth;

    public PrintUtils(String priIP, int priPort, int priWidth, int valWidth, int prxqnWid) {
        printerIP = priIP;
        printerPort = priPort;
        printWidth = priWidth;
        valueWidth = valWidth;
        prQnWidth = prxqnWid;
        // Example: printWidth 48, prQnWidth 10 and valWidth 12 give itemWidth 26. The setters for
        // these widths do not recompute itemWidth.
        itemWidth = printWidth - prQnWidth - valueWidth;
    }

    public String getPrinterIP() {
        return printerIP;
    }

    public void setPrinterIP(String printerIP) {
        this.printerIP = printerIP;
    }

    public int getPrinterPort() {
        return printerPort;
    }

    public void setPrinterPort(int printerPort) {
        this.printerPort = printerPort;
    }

    public int getPrintWidth() {
        return printWidth;
    }

    public void setPrintWidth(int printWidth) {
        this.printWidth = printWidth;
    }

    public int getPrQnWidth() {
        return prQnWidth;
    }

    public void setPrQnWidth(int prQnWidth) {
        this.prQnWidth = prQnWidth;
    }

    public int getValueWidth() {
        return valueWidth;
    }

    public void setValueWidth(int valueWidth) {
        this.valueWidth = valueWidth;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    private String toCentre(String str) {
        // Only leading spaces are added, and integer halving rounds down, so width 10 and "abc"
        // give 3 spaces. A string wider than printWidth makes the count negative and is returned
        // as is.
        int noOfSpace = (printWidth - str.length()) / 2;
        String newStr = "";
        for (int i = 0; i < noOfSpace; i++) {
            newStr += " ";
        }
        newStr += str;
        return newStr;
    }

    private String toRight(String str) {
        // Pads on the left so the text ends at column printWidth; longer strings are returned as
        // is.
        int noOfSpace = printWidth - str.length();
        String newStr = "";
        for (int i = 0; i < noOfSpace; i++) {
            newStr += " ";
        }
        newStr += str;
        return newStr;
    }

    private String line() {
        String newStr = "";
        for (int i = 0; i < printWidth; i++) {
            newStr += "-";
        }
        return newStr;
    }

    /**
     * Strings at least len long are cut to len whatever the alignment; shorter ones are padded to
     * exactly len. align 0 pads on the right, 1 centres, 2 pads on the left, and any other value
     * returns an empty string.
     */
    private String fixedWidth(String str, int len, int align) {
        String newStr = "";
        if (str.length() >= len) {
            newStr = str.substring(0, len);
        } else {
            int noOfSpace = len - str.length();
            switch (align) {
                case 0: {
                    newStr += str;
                    for (int i = 0; i < noOfSpace; i++) {
                        newStr += " ";
                    }
                    break;
                }
                case 1: {
                    // The left side gets the smaller half: "ab" in 5 gets one leading space, then
                    // the fill loop adds two trailing ones, giving " ab  ".
                    for (int i = 0; i < (noOfSpace / 2); i++) {
                        newStr += " ";
                    }
                    newStr += str;

                    for (int i = newStr.length(); i < len; i++) {
                        newStr += " ";
                    }
                    break;
                }
                case 2: {
                    for (int i = 0; i < noOfSpace; i++) {
                        newStr += " ";
                    }
                    newStr += str;
                    break;
                }
            }
        }
        return newStr;
    }

    // GS 'V' 'A' 0: printer command to cut the paper
    private String cutPaper() {
        return "" + (char)29 + "V" + ((char)65) + ((char)0);
    }

    public abstract void print();
}
