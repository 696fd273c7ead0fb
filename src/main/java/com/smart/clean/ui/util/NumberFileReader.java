/*
 * Reads the first line of a text file and parses it as a double.
 */
package com.smart.clean.ui.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

public class NumberFileReader {

    /**
     * Returns null when the file is empty or its first line is not a number. A line "45000" gives
     * 45000.0, since readLine drops the line break. A missing file rethrows FileNotFoundException
     * unchecked; other failures are printed and give null.
     */
    public static Double readDouble(String path) {
        Double result = null;

        try {
            File mFile = new File(path);//读取文件
            FileInputStream mFis = new FileInputStream(mFile);
            InputStreamReader mIsr = new InputStreamReader(mFis);//读取文件
            BufferedReader mBr = new BufferedReader(mIsr);
            String line = mBr.readLine();//读取文件一行内容

            mBr.close();
            mIsr.close();
            mFis.close();

            if (line != null) {
                try {
                    double d = Double.parseDouble(line);

                    result = d;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // Rethrows a checked exception without declaring it in the signature
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased at run time, so the cast does not check anything and the
        // original exception object is thrown. The RuntimeException return type only lets callers
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
