/*
 * Stand-in for the GS1 data parser native of the FBar reader's native library
 * (fbarReader_sdk_android), which is not available. It splits a GS1 element string, in bracketed
 * form "(01)...(17)..." or as a symbology identifier and FNC1-separated data, into elements by the
 * GS1 application identifier lengths. Date elements (AIs 11-17, YYMMDD) come out as "yyyy/MM/dd"
 * strings, which the library's own Java then turns into Dates.
 */
package standin.fbarreader;

import com.cyredor.sdk.android.GS1DataParser;
import com.cyredor.sdk.android.gs1.GS1Data;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(GS1DataParser.class)
public class ShadowGS1DataParser {

    private static final char FNC1 = '\u001D';
    private static final Pattern BRACKETED = Pattern.compile("\\((\\d{2,4})\\)([^(]*)");

    /** AI length and fixed data length (0: variable, up to FNC1) by the AI's first two digits */
    private static final Map<String, int[]> LENGTHS = new HashMap<>();
    private static final Map<String, String> LABELS = new HashMap<>();

    static {
        LENGTHS.put("00", new int[]{2, 18});
        LENGTHS.put("01", new int[]{2, 14});
        LENGTHS.put("02", new int[]{2, 14});
        for (String ai : new String[]{"11", "12", "13", "15", "16", "17"}) LENGTHS.put(ai, new int[]{2, 6});
        LENGTHS.put("20", new int[]{2, 2});
        for (String ai : new String[]{"24", "25", "40", "42"}) LENGTHS.put(ai, new int[]{3, 0});
        for (int p = 31; p <= 36; p++) LENGTHS.put(String.valueOf(p), new int[]{4, 6});
        LENGTHS.put("41", new int[]{3, 13});
        for (String ai : new String[]{"39", "43", "70", "71", "72", "80", "81", "82"}) LENGTHS.put(ai, new int[]{4, 0});

        LABELS.put("00", "SSCC");
        LABELS.put("01", "GTIN");
        LABELS.put("02", "CONTENT");
        LABELS.put("10", "BATCH/LOT");
        LABELS.put("11", "PROD DATE");
        LABELS.put("12", "DUE DATE");
        LABELS.put("13", "PACK DATE");
        LABELS.put("15", "BEST BEFORE or BEST BY");
        LABELS.put("16", "SELL BY");
        LABELS.put("17", "USE BY OR EXPIRY");
        LABELS.put("20", "VARIANT");
        LABELS.put("21", "SERIAL");
        LABELS.put("30", "VAR. COUNT");
        LABELS.put("37", "COUNT");
        LABELS.put("400", "ORDER NUMBER");
    }

    @Implementation
    protected static GS1Data[] parseGS1DataNative(String content) {
        String data = content;
        if (data.startsWith("]") && data.length() >= 3) {
            data = data.substring(3);
        }
        while (!data.isEmpty() && data.charAt(0) == FNC1) {
            data = data.substring(1);
        }
        List<GS1Data> elements = new ArrayList<>();
        if (data.startsWith("(")) {
            Matcher m = BRACKETED.matcher(data);
            while (m.find()) {
                elements.add(element(m.group(1), m.group(2)));
            }
        } else {
            int pos = 0;
            while (pos + 2 <= data.length()) {
                int[] len = LENGTHS.getOrDefault(data.substring(pos, pos + 2), new int[]{2, 0});
                if (pos + len[0] > data.length()) return null;
                String ai = data.substring(pos, pos + len[0]);
                pos += len[0];
                int end;
                if (len[1] > 0) {
                    end = pos + len[1];
                    if (end > data.length()) return null;
                } else {
                    end = data.indexOf(FNC1, pos);
                    if (end < 0) end = data.length();
                }
                elements.add(element(ai, data.substring(pos, end)));
                pos = end;
                while (pos < data.length() && data.charAt(pos) == FNC1) pos++;
            }
        }
        return elements.toArray(new GS1Data[0]);
    }

    private static GS1Data element(String ai, String value) {
        String label = LABELS.get(ai);
        if (label == null) label = LABELS.getOrDefault(ai.substring(0, 2), "");
        Object v = value;
        if (ai.length() == 2 && "11 12 13 15 16 17".contains(ai) && value.matches("\\d{6}")) {
            v = fullYear(Integer.parseInt(value.substring(0, 2))) + "/" + value.substring(2, 4) + "/" + value.substring(4, 6);
        }
        return new GS1Data(ai, label, v);
    }

    /** GS1 century rule: a two-digit year lies within -49..+50 years of the current year */
    private static int fullYear(int yy) {
        int now = Calendar.getInstance().get(Calendar.YEAR);
        int century = now / 100 * 100;
        int diff = yy - now % 100;
        if (diff >= 51) century -= 100;
        else if (diff <= -50) century += 100;
        return century + yy;
    }
}
