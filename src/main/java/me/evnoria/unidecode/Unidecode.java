/*
 * Transliterates strings to ASCII and derives initials from the result. Code points below 0x80
 * pass through unchanged. Each other code point is split into a high byte, which picks a 256-line
 * table loaded lazily from a classpath resource, and a low byte, which picks the line within that
 * table. Loaded tables are kept in a static array for later calls, and initials runs decode first
 * and then keeps the first letter of each word.
 */
package me.evnoria.unidecode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unidecode
 * Transliterate Unicode text into ASCII.
 */
public final class Unidecode {

    /**
     * Indexed by the high byte of a code point: null means not loaded yet, and an empty array
     * marks a table that failed to load.
     */
    private static final String[][] cache = new String[256][];

    /**
     * 将unicode字符串转换为ascii字符串
     *
     * @param unicode String
     * @return String
     */
    public static String decode(String unicode) {
        if (unicode == null) {
            return "";
        }

        int i, n, c, indx, pos;
        char chr;
        String[] o;

        StringBuilder builder = new StringBuilder();
        for (i = 0, n = unicode.length(); i < n; ++i) {
            chr = unicode.charAt(i);
            // A high surrogate at the start of a pair gives a code point above 0xffff, and no
            // branch below appends anything for it.
            c = unicode.codePointAt(i);
            if (c < 0x80) {
                builder.append(chr);
            } else if (c <= 0xffff) {
                pos = c % 256;
                indx = c >> 8;
                o = getCache(indx);
                // A null table, from a failed load, makes the character vanish from the output.
                if (o != null && o.length > pos) {
                    builder.append(o[pos]);
                }
            }
        }
        // Table entries may carry spaces, so trim drops whitespace that builds up at the ends.
        return builder.toString().trim();
    }

    /**
     * 按高位字节加载并缓存对应的转写表，加载失败时记为空表并返回null
     */
    private static String[] getCache(int n) {
        String[] ret = cache[n];
        InputStream inputStream = null;
        if (ret == null) {
            try {
                // A missing resource yields a null stream, and the reader constructor then throws;
                // the catch records the empty marker so the load is not retried.
                inputStream = Unidecode.class.getResourceAsStream(String.format("/data/X%03x", n));
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                ret = new String[256];
                String line = bufferedReader.readLine();
                // A resource with more than 256 lines overflows the array, which also lands in the
                // catch.
                for (int i = 0; line != null; ++i) {
                    ret[i] = line;
                    line = bufferedReader.readLine();
                }
                cache[n] = ret;
            } catch (Exception e) {
                cache[n] = new String[0];
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else if (ret.length == 0) {
            return null;
        }
        return ret;
    }

    /**
     * 取汉字首字母。非中文的单词只取首字母。
     *
     * @param str 字符串
     * @return 首字母组成的字符串
     */
    public static String initials(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Matches a word character at the very start, or a run of whitespace followed by one;
        // "Hello World" yields "H" and " W", giving "HW".
        Matcher m = Pattern.compile("^\\w|\\s+\\w").matcher(Unidecode.decode(str));
        while (m.find()) {
            builder.append(m.group().replaceAll(" ", ""));
        }
        return builder.toString();
    }

    private Unidecode() {
    }
}
