/*
 * Resolves the value of one field, identified by its ID number, across the field entries of a
 * label format, producing both the stored value and the printed form either as text or as bytes.
 * The two scanning methods walk the format's entries in order, ask a per-type helper for a value,
 * keep the last match, and let barcode entries build on the value accumulated so far. References
 * to other fields (copy fields, table inputs, date additions) are resolved by creating a child
 * instance that carries the chain of referring values, which is how reference cycles are detected.
 * Static helpers compute barcode check digits, round price calculations and format dates, and
 * processSequence rewrites sequence digits inside print data for a given copy count.
 */
package jp.co.telrinia.smapri;

import android.content.Context;
import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Relies on PrintItem for the finders (getFormatFinder, getProjectFinder) and for helpers such as
 * getBytes, getString and copyBytes; the ID held in the FormatFieldValueFileData is the key that
 * the per-type lookups compare against.
 */
class FieldValue extends PrintItem {

    /** serialVersionUID */
    private static final long serialVersionUID = 6492518972449500349L;

    /** 参照元のフィールド値のリスト（循環参照検出用） */
    private ArrayList<FieldValue> mParents;

    /**
     * コンストラクタ
     * 
     * @param fileData ファイルデータ
     * @param formatItemFinder 書式内ファイルアイテム検索加工操作インターフェース
     * @param projectItemFinder プロジェクト内ファイルアイテム検索加工操作インターフェース
     */
    FieldValue(FormatFieldValueFileData fileData, FormatItemFinder formatItemFinder, ProjectItemFinder projectItemFinder) {
        super(fileData, formatItemFinder, projectItemFinder);
        // The value comes straight from loaded file data, so it has no referring values and the
        // cycle check starts from this instance alone.
        mParents = new ArrayList<FieldValue>();
    }

    /**
     * コンストラクタ
     * 
     * @param idNumber フィールド値ID番号
     * @param formatItemFinder 書式内ファイルアイテム検索加工操作インターフェース
     * @param projectItemFinder プロジェクト内ファイルアイテム検索加工操作インターフェース
     * @param parents 親フィールド値のリスト（null可）
     */
    FieldValue(int idNumber, FormatItemFinder formatItemFinder, ProjectItemFinder projectItemFinder, List<FieldValue> parents) {
        // Used for nested lookups: the file data is built from the ID alone, and the instance
        // shares the caller's finders so it sees the same format entries and input values.
        super(new FormatFieldValueFileData(idNumber), formatItemFinder, projectItemFinder);
        // A copy is taken so the chain stored here is fixed at construction and later changes to
        // the caller's list do not reach it; a null list starts an empty chain, as for a top-level
        // value.
        if (parents == null) {
            // 親リストが指定されない場合は空にする
            mParents = new ArrayList<FieldValue>();
        }
        else {
            // 親リストのコピーを作成する
            mParents = new ArrayList<FieldValue>(parents);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy, so the parent list is copied below to keep the clone
        // and the original from sharing one list object.
        FieldValue obj = (FieldValue) super.clone();

        // A null list stays null in the clone rather than becoming empty.
        if (mParents == null) {
            obj.mParents = null;
        }
        else {
            obj.mParents = new ArrayList<FieldValue>(mParents);
        }

        return obj;
    }

    public int getFieldIdNumber() {
        // Both constructors install a FormatFieldValueFileData, so the cast holds for instances
        // built by them.
        FormatFieldValueFileData fileData = (FormatFieldValueFileData) getFileData();
        return fileData.getIdNumber();
    }

    public String getFieldValueString() throws FieldValueException {
        // Stored value over the whole format: isPrint false selects the stored rather than the
        // printed value, table entries return text rather than a file name, and with no excluded
        // entry the full entry list is scanned.
        return getFieldValueString(false, false, null);
    }

    public byte[] getFieldValueBytes() throws FieldValueException {
        return getFieldValueBytes(false, false, null);
    }

    public String getPrintValueString() throws FieldValueException {
        // Same scan as getFieldValueString but returning the printed form, which also makes an
        // empty printed barcode an error.
        return getFieldValueString(true, false, null);
    }

    public byte[] getPrintValueBytes() throws FieldValueException {
        return getFieldValueBytes(true, false, null);
    }

    String getPreviousFieldValueString(FieldEntry excludedEntry) throws FieldValueException {
        // Returns the value as it stands just before excludedEntry in format order, which lets an
        // entry see what earlier entries produced; if nothing earlier matched, the result is an
        // empty string rather than an exception.
        return getFieldValueString(false, false, excludedEntry);
    }

    byte[] getPreviousFieldValueBytes(FieldEntry excludedEntry) throws FieldValueException {
        // Byte counterpart of getPreviousFieldValueString, giving an empty array when nothing
        // earlier matched.
        return getFieldValueBytes(false, false, excludedEntry);
    }

    /**
     * Table field bitmaps are passed through unscaled here, unlike graphic entries, which
     * getPrintBitmap(GraphicFieldEntry, Bitmap) scales and converts to monochrome.
     */
    protected Bitmap getPrintBitmap(TableFieldEntry tableFieldEntry, Bitmap tableFieldBitmap) {
        // そのまま返す
        return tableFieldBitmap;
    }

    /**
     * 印字コマンドを取得する
     * 
     * @return 印字コマンド（フィールド値からは取得しないためnull）
     */
    public byte[] getPrintCommand(int printResolution) throws FieldValueException {
        // フィールド値からは取得しない
        return null;
    }

    /**
     * 印字コマンドを取得する
     * 
     * @return 印字コマンド（フィールド値からは取得しないためnull）
     */
    public byte[] getPrintCommand(int printResolution, boolean isBackfeedEnabled, boolean isLabelPeelEnabled, int copies, Context context) throws FieldValueException {
        // フィールド値からは取得しない
        return null;
    }

    /**
     * フィールド値文字列を取得する
     * 
     * @param isPrint 印字出力用かどうか
     * @param isMonochromeBitmap 表引き型フィールド項目で画像ファイル名を取得するか
     * @param excludedEntry この項目の直前までの値を取得するためのフィールド項目（nullの場合は全項目）
     * @return フィールド値文字列
     * @throws FieldValueException フィールド値取得に失敗した
     */
    protected String getFieldValueString(boolean isPrint, boolean isMonochromeBitmap, FieldEntry excludedEntry) throws FieldValueException {
        // Walks the format's entries once; for each entry the matching typed helper returns null
        // when the entry has nothing to do with this field ID, so only related entries change the
        // result. A later match replaces an earlier one, and the stored and printed strings are
        // tracked side by side so isPrint merely picks one at the end.
        try {
            // Set once some entry yielded a value, or when the scan is cut at excludedEntry; stays
            // false when no entry relates to this ID.
            boolean isGotten = false;
            // Accumulated stored value; barcode entries read it as the base they write their part
            // into.
            String fieldValue = null;
            String printValue = null;

            // Order matters: barcode entries take the value built by the entries before them, and
            // the last matching entry decides the result.
            List<FieldEntry> fieldEntries = getFormatFinder().getFieldEntries();
            for (FieldEntry fieldEntry : fieldEntries) {
                // 除外対象のフィールド項目の場合
                if ((excludedEntry != null) && (fieldEntry == excludedEntry)) {
                    // 取得できた事にして終了する
                    isGotten = true;

                    // 内部のフィールド値がない場合、別にエラーではない
                    if (fieldValue == null) {
                        // Stopping at excludedEntry with nothing matched yet yields empty strings,
                        // so callers asking for the preceding value get "" instead of the no-entry
                        // exception.
                        fieldValue = "";
                    }

                    if (printValue == null) {
                        printValue = "";
                    }

                    // Entries after excludedEntry are not consulted, so their values cannot leak
                    // into the preceding value.
                    break;
                }

                // Each branch follows one pattern: call the typed getFieldValue, and on a non-null
                // result replace both the stored and the printed value and mark success.
                if (fieldEntry instanceof TextFieldEntry) {
                    TextFieldEntry textFieldEntry = (TextFieldEntry) fieldEntry;
                    // Returns null unless the text entry's own field ID equals this one.
                    String value = getFieldValueString(textFieldEntry);
                    if (value != null) {
                        fieldValue = value;
                        printValue = getPrintValueString(textFieldEntry, fieldValue);
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof BarcodeFieldEntry) {
                    BarcodeFieldEntry barcodeFieldEntry = (BarcodeFieldEntry) fieldEntry;
                    // The barcode helper receives the string accumulated so far, converted to
                    // bytes, and places its own part into it; with no earlier match it receives
                    // null.
                    byte[] bytes = getFieldValue(barcodeFieldEntry, fieldValue);
                    if (bytes != null) {
                        // Bytes are turned back into a string with getString so both forms stay in
                        // step in this string-based scan.
                        fieldValue = getString(bytes);
                        printValue = getString(getPrintValue(barcodeFieldEntry, bytes));

                        // 印刷実行時、かつバーコードに印字データがない場合
                        if (isPrint) {
                            // When printing, an empty printed barcode is rejected here instead of
                            // producing a blank barcode; outside printing an empty value is
                            // accepted.
                            if ((printValue == null) || (printValue.length() <= 0)) {
                                // バーコードに印刷するデータがありません
                                String message = ExceptionMessages.getFieldValueBarcodeNoDataString();
                                throw new FieldValueException(message);
                            }
                        }

                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof PriceFieldEntry) {
                    PriceFieldEntry priceFieldEntry = (PriceFieldEntry) fieldEntry;
                    // The pair carries the value and the isDecimalRoundDown flag, which is false
                    // for result fields 2 and 4 of a TAX_INCLUDED_DECIMAL calculation.
                    Pair<String, Boolean> fieldValuePair = getFieldValue(priceFieldEntry);
                    String value = null;
                    Boolean isDecimalRoundDown = null;
                    if (fieldValuePair != null) {
                        value = fieldValuePair.first;
                        isDecimalRoundDown = fieldValuePair.second;
                    }

                    // A missing flag falls back to true, the same default
                    // getFieldValue(PriceFieldEntry) starts from, so the printed price gets
                    // separators and currency symbol.
                    if (isDecimalRoundDown == null) {
                        isDecimalRoundDown = true;
                    }

                    if (value != null) {
                        // The printed price is derived from the raw value; the stored value stays
                        // unformatted.
                        String printFieldValue = getPrintValue(priceFieldEntry, value, isDecimalRoundDown);
                        fieldValue = value;
                        printValue = printFieldValue;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof DateTimeFieldEntry) {
                    DateTimeFieldEntry dateTimeFieldEntry = (DateTimeFieldEntry) fieldEntry;
                    // Matches the entry's own ID, its additional-value IDs or its alternate-format
                    // ID, as decided in getFieldValue(DateTimeFieldEntry).
                    String value = getFieldValue(dateTimeFieldEntry);
                    if (value != null) {
                        String printFieldValue = getPrintValue(dateTimeFieldEntry, value);
                        fieldValue = value;
                        printValue = printFieldValue;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof SequenceFieldEntry) {
                    SequenceFieldEntry sequenceFieldEntry = (SequenceFieldEntry) fieldEntry;
                    String value = getFieldValue(sequenceFieldEntry);
                    if (value != null) {
                        String printFieldValue = getPrintValue(sequenceFieldEntry, value);
                        fieldValue = value;
                        printValue = printFieldValue;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof TableFieldEntry) {
                    TableFieldEntry tableFieldEntry = (TableFieldEntry) fieldEntry;
                    // isMonochromeBitmap doubles as the graphic mode here, so the table lookup
                    // returns an image file name instead of a text value.
                    String value = getFieldValue(tableFieldEntry, isMonochromeBitmap);
                    if (value != null) {
                        String printFieldValue = getPrintValue(tableFieldEntry, value);
                        fieldValue = value;
                        printValue = printFieldValue;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof GraphicFieldEntry) {
                    GraphicFieldEntry graphicFieldEntry = (GraphicFieldEntry) fieldEntry;
                    // Looking up a graphic value also loads the image to validate it, so a
                    // missing, unreadable or oversize image fails at this point.
                    String value = getFieldValue(graphicFieldEntry);
                    if (value != null) {
                        String printFieldValue = getPrintValue(graphicFieldEntry, value);
                        fieldValue = value;
                        printValue = printFieldValue;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof BinaryFieldEntry) {
                    BinaryFieldEntry binaryFieldEntry = (BinaryFieldEntry) fieldEntry;
                    // Binary bytes pass through getString so the string scan can hold them; the
                    // byte scan keeps them raw.
                    byte[] bytes = getFieldValue(binaryFieldEntry);
                    if (bytes != null) {
                        fieldValue = getString(bytes);
                        printValue = getString(getPrintValue(binaryFieldEntry, bytes));
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof QuantityFieldEntry) {
                    QuantityFieldEntry quantityFieldEntry = (QuantityFieldEntry) fieldEntry;
                    String value = getFieldValue(quantityFieldEntry);
                    if (value != null) {
                        String printFieldValue = getPrintValue(quantityFieldEntry, value);
                        fieldValue = value;
                        printValue = printFieldValue;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof PresetNumberFieldEntry) {
                    PresetNumberFieldEntry presetNumberFieldEntry = (PresetNumberFieldEntry) fieldEntry;
                    // Preset and printer-number values are read from the entry as they are,
                    // without a default value or an input check.
                    String value = getFieldValue(presetNumberFieldEntry);
                    if (value != null) {
                        String printFieldValue = getPrintValue(presetNumberFieldEntry, value);
                        fieldValue = value;
                        printValue = printFieldValue;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof PresetNameFieldEntry) {
                    PresetNameFieldEntry presetNameFieldEntry = (PresetNameFieldEntry) fieldEntry;
                    String value = getFieldValue(presetNameFieldEntry);
                    if (value != null) {
                        String printFieldValue = getPrintValue(presetNameFieldEntry, value);
                        fieldValue = value;
                        printValue = printFieldValue;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof PrinterNoFieldEntry) {
                    PrinterNoFieldEntry printerNoFieldEntry = (PrinterNoFieldEntry) fieldEntry;
                    String value = getFieldValue(printerNoFieldEntry);
                    if (value != null) {
                        String printFieldValue = getPrintValue(printerNoFieldEntry, value);
                        fieldValue = value;
                        printValue = printFieldValue;
                        isGotten = true;
                    }
                }
                else {
                    // 未知のフィールド種類
                    String message = ExceptionMessages.getFieldValueUnknownFieldTypeString();
                    // Raised for an entry of an unrecognised class even when it is unrelated to
                    // this field ID, because the type tests come before the ID comparison.
                    throw new FieldValueException(message);
                }
            }

            // Reached when the scan finished and no entry related to this ID, which includes an
            // empty entry list.
            if (!isGotten) {
                // フィールド値に該当するフィールド項目がない
                String message = ExceptionMessages.getFieldValueNoFieldEntryString();
                throw new FieldValueException(message);
            }

            // Both values were computed regardless of isPrint; only the returned choice depends on
            // it.
            String returnValue = fieldValue;
            if (isPrint) {
                returnValue = printValue;
            }

            return returnValue;
        }
        catch (UnsupportedEncodingException e) {
            // 文字列→バイト列変換エラー
            String message = e.getMessage();
            // UnsupportedEncodingException from the byte conversions is wrapped so callers handle
            // FieldValueException alone.
            e.printStackTrace();
            throw new FieldValueException(message, e);
        }
    }

    /**
     * フィールド値バイト列を取得する
     * 
     * @param isPrint 印字出力用かどうか
     * @param isMonochromeBitmap 表引き型フィールド項目で画像ファイル名を取得するか
     * @param excludedEntry この項目の直前までの値を取得するためのフィールド項目（nullの場合は全項目）
     * @return フィールド値バイト列
     * @throws FieldValueException フィールド値取得に失敗した
     */
    protected byte[] getFieldValueBytes(boolean isPrint, boolean isMonochromeBitmap, FieldEntry excludedEntry) throws FieldValueException {
        // Byte-level twin of getFieldValueString with the same order, exclusion and last-match
        // rules; it avoids string round trips so binary and encoded data keep their exact bytes.
        try {
            boolean isGotten = false;
            byte[] fieldValue = null;
            byte[] printValue = null;

            List<FieldEntry> fieldEntries = getFormatFinder().getFieldEntries();
            for (FieldEntry fieldEntry : fieldEntries) {
                // 除外対象のフィールド項目の場合
                if ((excludedEntry != null) && (fieldEntry == excludedEntry)) {
                    // 取得できた事にして終了する
                    isGotten = true;

                    // 内部のフィールド値がない場合、別にエラーではない
                    if (fieldValue == null) {
                        // An empty array plays the role of the empty string used by the string
                        // scan.
                        fieldValue = new byte[0];
                    }

                    if (printValue == null) {
                        printValue = new byte[0];
                    }

                    break;
                }

                if (fieldEntry instanceof TextFieldEntry) {
                    TextFieldEntry textFieldEntry = (TextFieldEntry) fieldEntry;
                    // Text bytes come straight from the entry, so the encoding is applied once
                    // here rather than through an intermediate string.
                    byte[] bytes = getFieldValueBytes(textFieldEntry);
                    if (bytes != null) {
                        byte[] printBytes = getPrintValueBytes(textFieldEntry, bytes);
                        fieldValue = bytes;
                        printValue = printBytes;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof BarcodeFieldEntry) {
                    BarcodeFieldEntry barcodeFieldEntry = (BarcodeFieldEntry) fieldEntry;
                    // The accumulated bytes themselves, not a re-encoded string, are the base the
                    // barcode writes into.
                    byte[] bytes = getFieldValue(barcodeFieldEntry, fieldValue);
                    if (bytes != null) {
                        byte[] printBytes = getPrintValue(barcodeFieldEntry, bytes);
                        printValue = printBytes;

                        // 印刷実行時、かつバーコードに印字データがない場合
                        if (isPrint) {
                            // Same print-time rule as the string scan: an empty printed barcode
                            // aborts before the stored value is replaced.
                            if ((printValue == null) || (printValue.length <= 0)) {
                                // バーコードに印刷するデータがありません
                                String message = ExceptionMessages.getFieldValueBarcodeNoDataString();
                                throw new FieldValueException(message);
                            }
                        }

                        fieldValue = bytes;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof PriceFieldEntry) {
                    PriceFieldEntry priceFieldEntry = (PriceFieldEntry) fieldEntry;
                    Pair<String, Boolean> fieldValuePair = getFieldValue(priceFieldEntry);
                    String value = null;
                    Boolean isDecimalRoundDown = null;
                    if (fieldValuePair != null) {
                        value = fieldValuePair.first;
                        isDecimalRoundDown = fieldValuePair.second;
                    }

                    if (isDecimalRoundDown == null) {
                        isDecimalRoundDown = true;
                    }

                    if (value != null) {
                        // The stored form is encoded with the getBytes flag set to true while the
                        // printed form below passes isPrint; what the flag changes is decided
                        // inside getBytes.
                        byte[] bytes = getBytes(value, true);
                        String printFieldValue = getPrintValue(priceFieldEntry, value, isDecimalRoundDown);
                        byte[] printBytes = getBytes(printFieldValue, isPrint);
                        fieldValue = bytes;
                        printValue = printBytes;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof DateTimeFieldEntry) {
                    DateTimeFieldEntry dateTimeFieldEntry = (DateTimeFieldEntry) fieldEntry;
                    String value = getFieldValue(dateTimeFieldEntry);
                    if (value != null) {
                        byte[] bytes = getBytes(value, true);
                        String printFieldValue = getPrintValue(dateTimeFieldEntry, value);
                        byte[] printBytes = getBytes(printFieldValue, isPrint);
                        fieldValue = bytes;
                        printValue = printBytes;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof SequenceFieldEntry) {
                    SequenceFieldEntry sequenceFieldEntry = (SequenceFieldEntry) fieldEntry;
                    String value = getFieldValue(sequenceFieldEntry);
                    if (value != null) {
                        byte[] bytes = getBytes(value, true);
                        String printFieldValue = getPrintValue(sequenceFieldEntry, value);
                        byte[] printBytes = getBytes(printFieldValue, isPrint);
                        fieldValue = bytes;
                        printValue = printBytes;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof TableFieldEntry) {
                    TableFieldEntry tableFieldEntry = (TableFieldEntry) fieldEntry;
                    String value = getFieldValue(tableFieldEntry, isMonochromeBitmap);
                    if (value != null) {
                        byte[] bytes = getBytes(value, true);
                        String printFieldValue = getPrintValue(tableFieldEntry, value);
                        byte[] printBytes = getBytes(printFieldValue, isPrint);
                        fieldValue = bytes;
                        printValue = printBytes;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof GraphicFieldEntry) {
                    GraphicFieldEntry graphicFieldEntry = (GraphicFieldEntry) fieldEntry;
                    String value = getFieldValue(graphicFieldEntry);
                    if (value != null) {
                        byte[] bytes = getBytes(value, true);
                        String printFieldValue = getPrintValue(graphicFieldEntry, value);
                        byte[] printBytes = getBytes(printFieldValue, isPrint);
                        fieldValue = bytes;
                        printValue = printBytes;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof BinaryFieldEntry) {
                    BinaryFieldEntry binaryFieldEntry = (BinaryFieldEntry) fieldEntry;
                    byte[] bytes = getFieldValue(binaryFieldEntry);
                    if (bytes != null) {
                        byte[] printBytes = getPrintValue(binaryFieldEntry, bytes);
                        fieldValue = bytes;
                        printValue = printBytes;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof QuantityFieldEntry) {
                    QuantityFieldEntry quantityFieldEntry = (QuantityFieldEntry) fieldEntry;
                    String value = getFieldValue(quantityFieldEntry);
                    if (value != null) {
                        byte[] bytes = getBytes(value, true);
                        String printFieldValue = getPrintValue(quantityFieldEntry, value);
                        byte[] printBytes = getBytes(printFieldValue, isPrint);
                        fieldValue = bytes;
                        printValue = printBytes;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof PresetNumberFieldEntry) {
                    PresetNumberFieldEntry presetNumberFieldEntry = (PresetNumberFieldEntry) fieldEntry;
                    String value = getFieldValue(presetNumberFieldEntry);
                    if (value != null) {
                        byte[] bytes = getBytes(value, true);
                        String printFieldValue = getPrintValue(presetNumberFieldEntry, value);
                        byte[] printBytes = getBytes(printFieldValue, isPrint);
                        fieldValue = bytes;
                        printValue = printBytes;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof PresetNameFieldEntry) {
                    PresetNameFieldEntry presetNameFieldEntry = (PresetNameFieldEntry) fieldEntry;
                    String value = getFieldValue(presetNameFieldEntry);
                    if (value != null) {
                        byte[] bytes = getBytes(value, true);
                        String printFieldValue = getPrintValue(presetNameFieldEntry, value);
                        byte[] printBytes = getBytes(printFieldValue, isPrint);
                        fieldValue = bytes;
                        printValue = printBytes;
                        isGotten = true;
                    }
                }
                else if (fieldEntry instanceof PrinterNoFieldEntry) {
                    PrinterNoFieldEntry printerNoFieldEntry = (PrinterNoFieldEntry) fieldEntry;
                    String value = getFieldValue(printerNoFieldEntry);
                    if (value != null) {
                        byte[] bytes = getBytes(value, true);
                        String printFieldValue = getPrintValue(printerNoFieldEntry, value);
                        byte[] printBytes = getBytes(printFieldValue, isPrint);
                        fieldValue = bytes;
                        printValue = printBytes;
                        isGotten = true;
                    }
                }
                else {
                    // 未知のフィールド種類
                    String message = ExceptionMessages.getFieldValueUnknownFieldTypeString();
                    throw new FieldValueException(message);
                }
            }

            if (!isGotten) {
                // フィールド値に該当するフィールド項目がない
                String message = ExceptionMessages.getFieldValueNoFieldEntryString();
                throw new FieldValueException(message);
            }

            // As in the string scan, isPrint only chooses which of the two computed arrays is
            // returned.
            byte[] returnValue = fieldValue;
            if (isPrint) {
                returnValue = printValue;
            }

            return returnValue;
        }
        catch (UnsupportedEncodingException e) {
            // 文字列→バイト列変換エラー
            String message = e.getMessage();
            e.printStackTrace();
            throw new FieldValueException(message, e);
        }
    }

    /**
     * 指定された文字列型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 文字列型フィールド項目
     * @return フィールド値文字列（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    protected String getFieldValueString(TextFieldEntry fieldEntry) throws FieldValueException, UnsupportedEncodingException {
        // Pattern shared by the per-type getFieldValue methods: null means this entry does not
        // relate to this field ID, which the scans treat as no match.
        String returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            returnValue = getTextFieldEntryValueString(fieldEntry);
        }

        return returnValue;
    }

    /**
     * 指定された文字列型フィールド項目のフィールド値バイト列を取得する
     * 
     * @param fieldEntry 文字列型フィールド項目
     * @return フィールド値バイト列（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    protected byte[] getFieldValueBytes(TextFieldEntry fieldEntry) throws FieldValueException, UnsupportedEncodingException {
        byte[] returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            returnValue = getTextFieldEntryValueBytes(fieldEntry);
        }

        return returnValue;
    }

    /**
     * 指定されたバーコード型フィールド項目のフィールド値バイト列を取得する
     * 
     * @param fieldEntry バーコード型フィールド項目
     * @param previousValueBytes 直前の値のバイト列
     * @return フィールド値バイト列（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    protected byte[] getFieldValue(BarcodeFieldEntry fieldEntry, byte[] previousValueBytes) throws FieldValueException, UnsupportedEncodingException {
        byte[] returnValue = null;

        // Overload used by the byte scan; the accumulated bytes are handed on unchanged as the
        // base.
        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            returnValue = getBarcodeFieldEntryValue(fieldEntry, previousValueBytes);
        }

        return returnValue;
    }

    /**
     * 指定されたバーコード型フィールド項目のフィールド値バイト列を取得する
     * 
     * @param fieldEntry バーコード型フィールド項目
     * @param previousValue 直前の値
     * @return フィールド値バイト列（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    protected byte[] getFieldValue(BarcodeFieldEntry fieldEntry, String previousValue) throws FieldValueException, UnsupportedEncodingException {
        byte[] returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            byte[] previousBytes = null;
            if (previousValue != null) {
                // The string scan's accumulated value is re-encoded here before the barcode part
                // is placed into it; a null base stays null.
                previousBytes = getBytes(previousValue, true);
            }
            returnValue = getBarcodeFieldEntryValue(fieldEntry, previousBytes);
        }

        return returnValue;
    }

    /**
     * 指定された価格型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 価格型フィールド項目
     * @return フィールド値文字列（該当しない場合はnull）と、印字時に書式を適用するかの組
     * @throws FieldValueException フィールド値取得に失敗した
     */
    protected Pair<String, Boolean> getFieldValue(PriceFieldEntry fieldEntry) throws FieldValueException {
        // Starts as true so the direct value and result fields 1 and 3 are formatted when printed.
        String returnValue = null;
        // 印字時に書式（桁区切り・小数点・通貨記号）を適用するか
        boolean isDecimalRoundDown = true;

        // A direct match returns the entry's own normalised price; otherwise this field may be one
        // of up to four result fields fed by the entry's calculation.
        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            returnValue = getPriceFieldEntryValue(fieldEntry);
        }
        else {
            PriceCalculationType calcType = fieldEntry.getCalculationType();

            // 計算無し以外のとき
            if (calcType != PriceCalculationType.NO_CALCULATION) {
                // Result field IDs come from the price entry's file data; IDs of zero or below are
                // treated as unlinked by the > 0 tests, and the first slot whose ID matches wins.
                FormatPriceFieldEntryFileData fileData = (FormatPriceFieldEntryFileData) fieldEntry.getFileData();
                int resultField1IdNumber = fileData.getCalculationResultField1IdNumber();
                int resultField2IdNumber = fileData.getCalculationResultField2IdNumber();
                int resultField3IdNumber = fileData.getCalculationResultField3IdNumber();
                int resultField4IdNumber = fileData.getCalculationResultField4IdNumber();

                // Fields 1 and 2 use the tax or discount rate, fields 3 and 4 the second tax rate;
                // fields 2 and 4 hold only the computed difference (or, for TAX_INCLUDED_DECIMAL,
                // the fractional digits). Example with TAX_INCLUDED: 1000 at 8% gives 1080 in
                // field 1 and 80 in field 2.
                if ((resultField1IdNumber > 0) && (getFieldIdNumber() == resultField1IdNumber)) {
                    // 計算結果フィールド1
                    returnValue = getPriceCalculationResult(fieldEntry, false, false);
                }
                else if ((resultField2IdNumber > 0) && (getFieldIdNumber() == resultField2IdNumber)) {
                    // 計算結果フィールド2
                    returnValue = getPriceCalculationResult(fieldEntry, false, true);

                    // 税込（小数）の端数には書式を適用しない
                    if (calcType == PriceCalculationType.TAX_INCLUDED_DECIMAL) {
                        // The fractional digits are a bare number such as 40, so currency symbol
                        // and separators must not be added to them when printed.
                        isDecimalRoundDown = false;
                    }
                }
                else if ((resultField3IdNumber > 0) && (getFieldIdNumber() == resultField3IdNumber)) {
                    // 計算結果フィールド3
                    returnValue = getPriceCalculationResult(fieldEntry, true, false);
                }
                else if ((resultField4IdNumber > 0) && (getFieldIdNumber() == resultField4IdNumber)) {
                    // 計算結果フィールド4
                    returnValue = getPriceCalculationResult(fieldEntry, true, true);

                    // 税込（小数）の端数には書式を適用しない
                    if (calcType == PriceCalculationType.TAX_INCLUDED_DECIMAL) {
                        isDecimalRoundDown = false;
                    }
                }
            }
        }

        // The pair is built on every path that does not throw, with a null value when neither the
        // entry nor a result field matched.
        Pair<String, Boolean> result = new Pair<String, Boolean>(returnValue, isDecimalRoundDown);
        return result;
    }

    /**
     * 指定された価格型フィールド項目の印字値文字列を取得する
     * 
     * @param fieldEntry 価格型フィールド項目
     * @param value フィールド値文字列
     * @param isDecimalRoundDown 書式（桁区切り・小数点・通貨記号）を適用するか
     * @return 印字値文字列
     */
    protected String getPrintValue(PriceFieldEntry fieldEntry, String value, boolean isDecimalRoundDown) {
        // Builds the printed price: hides it for empty or zero amounts when the format says so,
        // otherwise inserts digit grouping, the decimal separator and a currency symbol as
        // configured for the entry.
        String returnValue = "";

        FormatItemFinder formatItemFinder = getFormatFinder();
        // Format-wide switches: zeroPricePrinting off hides zero prices, allowNoPrice on hides
        // empty ones.
        boolean zeroPricePrinting = formatItemFinder.isZeroPricePrinting();
        boolean allowNoPrice = formatItemFinder.isAllowNoPrice();

        // 価格値が空か
        boolean isEmpty = false;
        // 価格値が0か
        boolean zero = false;

        try {
            // The empty and zero tests use the entry's own price, not value, so result fields such
            // as tax amounts are hidden or shown together with their base price.
            String fieldValue = getPriceFieldEntryValue(fieldEntry);
            if (fieldValue == null) {
                fieldValue = "";
            }

            // The comma is turned into a dot only for this numeric test, so "0,00" counts as zero;
            // text that BigDecimal cannot parse is counted as zero too.
            if (fieldValue.length() > 0) {
                // 0,は0.を意味するため、置き換える
                String numStr = fieldValue.replace(",", ".");

                try {
                    // 基準0との比較で同値であれば0
                    int num = new BigDecimal(numStr).compareTo(new BigDecimal("0"));
                    // compareTo ignores scale, so "0" and "0.00" both count as zero.
                    if (num == 0) {
                        zero = true;
                    }
                }
                catch (NumberFormatException e) {
                    // 数値として解釈できない場合は0として扱う
                    zero = true;
                }
            }
            else {
                // An empty base price is the sole case that sets isEmpty.
                isEmpty = true;
            }
        }
        catch (Exception ex) {
        	// A failure while reading the base price leaves both flags false, so the value goes on
        	// to be formatted and printed.
        	;
        }

        // 金額なしを許可していて空の場合、または0円を印字しない設定で0円の場合は印字しない
        if ((allowNoPrice && isEmpty) || (!zeroPricePrinting && zero)) {
            // Example: with zeroPricePrinting off and a base price of "0.00", nothing is printed,
            // even for a calculated result field.
            returnValue = "";
        }
        else if (isDecimalRoundDown) {
            // Splits value at its last '.' or, failing that, its last ','; "1234567.50" becomes
            // integer part "1234567", delimiter "." and decimals "50".
            String integerValue = value;
            String delimiter = "";
            String decimalValue = "";

            int decimalPointIndex = integerValue.lastIndexOf('.');
            if (decimalPointIndex < 0) {
                decimalPointIndex = integerValue.lastIndexOf(',');
            }

            if (decimalPointIndex >= 0) {
                delimiter = integerValue.substring(decimalPointIndex, decimalPointIndex + 1);
                decimalValue = integerValue.substring(decimalPointIndex + 1, integerValue.length());
                integerValue = integerValue.substring(0, decimalPointIndex);
            }
            else {
                delimiter = ",";
            }

            FormatPriceFieldEntryFileData fileData = (FormatPriceFieldEntryFileData) fieldEntry.getFileData();
            boolean digitGroupingSeparatorAdditionEnabled = fileData.getDigitGroupingSeparatorAddition();
            String digitGroupingSeparator = fileData.getGroupSeparator();

            // 有効の場合、かつ整数部が空でなく、かつ桁区切り文字が存在する場合
            if ((digitGroupingSeparatorAdditionEnabled && (integerValue.length() > 0)) && (digitGroupingSeparator != null)) {
                // Locale.US yields comma grouping, which is then swapped for the configured
                // separator: 1234567 with separator "'" becomes "1'234'567".
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                nf.setGroupingUsed(true);
                // Long.parseLong throws NumberFormatException unless the integer part is digits
                // with an optional sign.
                long result = Long.parseLong(integerValue);
                String separatedValue = nf.format(result);
                separatedValue = separatedValue.replace(",", digitGroupingSeparator);
                integerValue = separatedValue;
            }

            returnValue = integerValue;

            // 小数点がある場合は小数点文字を付ける
            if (decimalPointIndex >= 0) {
                // A configured decimal separator replaces the one found in the value; when none is
                // configured the original character is kept. Example: "1234.50" with separator ","
                // prints "1234,50".
                String separator = fileData.getDecimalSeparator();
                if (separator == null) {
                    separator = "";
                }
                if (separator.length() <= 0) {
                    returnValue = integerValue + delimiter;
                }
                else {
                    returnValue = integerValue + separator;
                }
            }
            returnValue = returnValue + decimalValue;

            String currencySymbol = fileData.getCurrencySymbol();

            // PREFIX puts the symbol on the left and SUFFIX on the right; other positions leave
            // the amount without a symbol.
            CurrencySymbolPositionType currencySymbolPositionType = CurrencySymbolPositionType.valueOfFileData(fileData.getCurrencySymbolPosition());
            switch (currencySymbolPositionType) {
                case PREFIX:
                    // 前（左）
                    returnValue = currencySymbol + returnValue;
                    break;
                case SUFFIX:
                    // 後（右）
                    returnValue = returnValue + currencySymbol;
                    break;
                default:
                    // 通貨記号を付けない
                    break;
            }
        }
        else {
            // With isDecimalRoundDown false the value prints unchanged, which is the case for
            // TAX_INCLUDED_DECIMAL fractional digits.
            returnValue = value;
        }

        return returnValue;
    }

    /**
     * 指定された日時型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 日時型フィールド項目
     * @return フィールド値文字列（該当しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    protected String getFieldValue(DateTimeFieldEntry fieldEntry) throws FieldValueException, UnsupportedEncodingException {
        // Besides the entry's own ID, a date-time entry can feed three other fields: the one
        // holding the fixed additional value, the one holding the copied additional value, and one
        // showing the date in a second format.
        String returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            returnValue = getDateTimeFieldEntryValue(fieldEntry, false);
        }
        else {
            FormatDateTimeFieldEntryFileData fileData = (FormatDateTimeFieldEntryFileData) fieldEntry.getFileData();
            DateTimeAdditionalValueUnitType fixedUnitType = DateTimeAdditionalValueUnitType.valueOfFileData(fileData.getFixedAdditionalValueUnit());
            DateTimeAdditionalValueUnitType copyUnitType = DateTimeAdditionalValueUnitType.valueOfFileData(fileData.getCopyAdditionalValueUnit());
            int fixedAdditionalIdNumber = fileData.getFixedAdditionalValueIdNumber();
            int copyAdditionalIdNumber = fileData.getCopyAdditionalValueIdNumber();
            // IDs of zero or below are skipped by the tests that follow, and a unit of NO_ADDITION
            // disables the matching additional-value link even when its ID is set.
            int anotherFieldIdNumber = fileData.getAnotherFieldIdNumber();

            // 固定加算値フィールド
            if ((fixedUnitType != DateTimeAdditionalValueUnitType.NO_ADDITION) && (fixedAdditionalIdNumber > 0) && (getFieldIdNumber() == fixedAdditionalIdNumber)) {
                // Returns the additional amount as a plain integer string, not a date.
                returnValue = getDateTimeAdditionalValue(fieldEntry);
            }
            // コピー加算値フィールド
            else if ((copyUnitType != DateTimeAdditionalValueUnitType.NO_ADDITION) && (copyAdditionalIdNumber > 0) && (getFieldIdNumber() == copyAdditionalIdNumber)) {
                returnValue = getDateTimeAdditionalValue(fieldEntry);
            }
            // 他のフィールドIDと合致する場合
            else if ((anotherFieldIdNumber > 0) && (getFieldIdNumber() == anotherFieldIdNumber)) {
                // 別書式の日時
                returnValue = getDateTimeFieldEntryValue(fieldEntry, true);
            }
        }

        return returnValue;
    }

    /**
     * 指定された日時型フィールド項目の印字値文字列を取得する
     * 
     * @param fieldEntry 日時型フィールド項目
     * @param value フィールド値文字列
     * @return 印字値文字列
     */
    protected String getPrintValue(DateTimeFieldEntry fieldEntry, String value) {
        // With alternative text enabled the printed value is that text, while the stored value
        // keeps the formatted date.
        String returnValue = value;

        // 代替文字印字が有効な場合
        if (fieldEntry.getAlternativeTextPrinting()) {
            // 代替文字を返す
            returnValue = fieldEntry.getAlternativeText();
        }

        return returnValue;
    }

    /**
     * 指定された連番型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 連番型フィールド項目
     * @return フィールド値文字列（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    protected String getFieldValue(SequenceFieldEntry fieldEntry) throws FieldValueException, UnsupportedEncodingException {
        // Sequence values match the entry's own ID alone; stepping the number per copy happens
        // later in processSequence.
        String returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            returnValue = getSequenceFieldEntryValue(fieldEntry);
        }

        return returnValue;
    }

    /**
     * 指定された表引き型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 表引き型フィールド項目
     * @param isGraphicMode 画像ファイル名を取得するか
     * @return フィールド値文字列（該当しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    protected String getFieldValue(TableFieldEntry fieldEntry, boolean isGraphicMode) throws FieldValueException, UnsupportedEncodingException {
        // A table entry supplies either its looked-up result (own ID) or, for the field named by
        // its input ID, the raw input used as the lookup key.
        String returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            returnValue = getTableFieldEntryValue(fieldEntry, isGraphicMode);
        }
        else {
            FormatTableFieldEntryFileData fileData = (FormatTableFieldEntryFileData) fieldEntry.getFileData();
            // Input IDs of zero or below are treated as unlinked.
            int inputIdNumber = fileData.getInputIdNumber();

            // 入力値のフィールドIDと合致する場合
            if ((inputIdNumber > 0) && (getFieldIdNumber() == inputIdNumber)) {
                // 入力値を取得して返す
                returnValue = getTableInputValue(fieldEntry);
            }
        }

        return returnValue;
    }

    /**
     * 指定された表引き型フィールド項目のフィールド値画像を取得する
     * 
     * @param fieldEntry 表引き型フィールド項目
     * @return フィールド値画像（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    protected Bitmap getFieldBitmap(TableFieldEntry fieldEntry) throws FieldValueException, UnsupportedEncodingException {
        // Only the entry's own ID yields an image; the lookup runs in graphic mode so it returns a
        // file name to load.
        Bitmap returnValue = null;
        String graphicFileValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            graphicFileValue = getTableFieldEntryValue(fieldEntry, true);
        }

        boolean isGettingSucceeded = (graphicFileValue != null);

        if (isGettingSucceeded) {
            // 値が空なら空の画像
            if (graphicFileValue.length() <= 0) {
                // An empty name, as produced for an empty lookup key, gives a Bitmap from the
                // no-argument constructor rather than an error.
                returnValue = new Bitmap();
            }
            else {
                try {
                    returnValue = Bitmap.load(graphicFileValue);
                }
                catch (FileNotFoundException e) {
                    // 指定されたファイルは見つからなかった
                    e.printStackTrace();
                    // The file name is put into the message so the failing file can be identified.
                    String message = String.format(ExceptionMessages.getFileNotFoundString(), graphicFileValue);
                    throw new FieldValueException(message);
                }
                catch (IOException e) {
                    // 指定されたファイルは画像ファイルとして読み込めなかった
                    e.printStackTrace();
                    String message = String.format(ExceptionMessages.getFieldValueGraphicFileNotReadString(), graphicFileValue);
                    throw new FieldValueException(message);
                }
            }
        }

        return returnValue;
    }

    /**
     * 指定された画像型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 画像型フィールド項目
     * @return フィールド値文字列（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     */
    protected String getFieldValue(GraphicFieldEntry fieldEntry) throws FieldValueException {
        String returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            returnValue = getGraphicFieldEntryValue(fieldEntry);
        }

        return returnValue;
    }

    /**
     * 指定された画像型フィールド項目の画像を取得する
     * 
     * @param fieldEntry 画像型フィールド項目
     * @return フィールド値画像（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     */
    protected Bitmap getFieldBitmap(GraphicFieldEntry fieldEntry) throws FieldValueException {
        Bitmap returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            returnValue = getGraphicFieldEntryBitmap(fieldEntry);
        }

        return returnValue;
    }

    /**
     * 指定された画像型フィールド項目の印字値画像に変換して取得する
     * 
     * @param fieldEntry 画像型フィールド項目
     * @param bitmap 変換元画像
     * @return 印字値画像
     */
    protected Bitmap getPrintBitmap(GraphicFieldEntry fieldEntry, Bitmap bitmap) {
        // Scales the source image to the print size and binarises it. With no scale factors the
        // image is fitted to the entry's box: a 200x100 image in a 100x100 box gets xScale 0.5 and
        // yScale 1.0, or 0.5 for both with the aspect ratio locked, while the output size stays
        // 100x100. Factors are percentages: 150 on a width of 200 gives scale 1.5 and width 300,
        // and an axis without a factor keeps scale 1 and its original size.
        Bitmap printBitmap = bitmap;

        FormatGraphicFieldEntryFileData fileData = (FormatGraphicFieldEntryFileData) fieldEntry.getFileData();
        float inputWidthScale = fileData.getHorizontalScaleFactor();
        float inputHeightScale = fileData.getVerticalScaleFactor();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = 0;
        int newHeight = 0;
        float xScale = 1;
        float yScale = 1;

        // NaN marks an unset factor; box fitting is chosen when both are unset, and a single unset
        // factor still takes the percentage path.
        if (Float.isNaN(inputWidthScale) && Float.isNaN(inputHeightScale)) {
            // 倍率が指定されていない場合は書式の幅と高さに合わせる
            newWidth = fileData.getWidth();
            newHeight = fileData.getHeight();
            xScale = (float) newWidth / width;
            yScale = (float) newHeight / height;
            // アスペクト比を固定する場合
            if (fileData.getLockAspectRatio()) {
                // 小さい方をxyのスケールとする
                xScale = Math.min(xScale, yScale);
                // Taking the smaller ratio keeps the whole image inside the box.
                yScale = xScale;
            }
        }
        else {
            newWidth = bitmap.getWidth();
            newHeight = bitmap.getHeight();

            if (!Float.isNaN(inputWidthScale)) {
                xScale = inputWidthScale * 0.01f;
                newWidth = (int) (newWidth * xScale);
            }
            if (!Float.isNaN(inputHeightScale)) {
                yScale = inputHeightScale * 0.01f;
                newHeight = (int) (newHeight * yScale);
            }
        }

        BinarizationMethodType binarizationMethodType = BinarizationMethodType.valueOfFileData(fileData.getBinarizationMethod());

        // newWidth and newHeight give the output size and xScale, yScale the content scale; the
        // alignment and binarization settings from the file data are passed along with them.
        printBitmap = bitmap.convertToMonochrome(newWidth, newHeight, xScale, yScale, HorizontalAlignmentType.valueOfFileData(fileData.getHorizontalAlignment()),
                VerticalAlignmentType.valueOfFileData(fileData.getVerticalAlignment()), binarizationMethodType);

        return printBitmap;
    }

    /**
     * 指定されたバイナリ型フィールド項目のフィールド値バイト列を取得する
     * 
     * @param fieldEntry バイナリ型フィールド項目
     * @return フィールド値バイト列（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    protected byte[] getFieldValue(BinaryFieldEntry fieldEntry) throws FieldValueException, UnsupportedEncodingException {
        byte[] returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            // Binary data has no input value; its fixed bytes or its copy fields decide it.
            returnValue = getBinaryFieldEntryValue(fieldEntry);
        }

        return returnValue;
    }

    /**
     * 指定された数量型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 数量型フィールド項目
     * @return フィールド値文字列（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     */
    protected String getFieldValue(QuantityFieldEntry fieldEntry) throws FieldValueException {
        String returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            // Quantity values match the entry's own ID alone.
            returnValue = getQuantityFieldEntryValue(fieldEntry);
        }

        return returnValue;
    }

    /**
     * 指定されたプリセット（番号）型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry プリセット（番号）型フィールド項目
     * @return フィールド値文字列（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     */
    protected String getFieldValue(PresetNumberFieldEntry fieldEntry) throws FieldValueException {
        String returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            // Preset numbers match the entry's own ID alone and are returned without a fallback.
            returnValue = getPresetNoFieldEntryValue(fieldEntry);
        }

        return returnValue;
    }

    /**
     * 指定されたプリセット（名称）型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry プリセット（名称）型フィールド項目
     * @return フィールド値文字列（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     */
    protected String getFieldValue(PresetNameFieldEntry fieldEntry) throws FieldValueException {
        String returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            returnValue = getPresetNameFieldEntryValue(fieldEntry);
        }

        return returnValue;
    }

    /**
     * 指定されたプリンタ番号型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry プリンタ番号型フィールド項目
     * @return フィールド値文字列（フィールドIDが一致しない場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     */
    protected String getFieldValue(PrinterNoFieldEntry fieldEntry) throws FieldValueException {
        String returnValue = null;

        if (getFieldIdNumber() == fieldEntry.getFieldIdNumber()) {
            returnValue = getPrinterNoFieldEntryValue(fieldEntry);
        }

        return returnValue;
    }

    /**
     * 指定されたフィールドIDのフィールドの値（バイト列）を取得する
     * 
     * @param fieldIdNumber 参照されるフィールド値のID番号
     * @return フィールド値バイト列
     * @throws FieldValueException フィールド値取得に失敗した
     */
    protected byte[] getReferenceFieldValue(int fieldIdNumber) throws FieldValueException {
        // 親リストのコピーを作成
        ArrayList<FieldValue> parents = new ArrayList<FieldValue>(mParents);

        // 親リストに自分自身を追加
        parents.add(this);

        // 循環参照チェック（自分自身と参照元の全てが対象）
        for (FieldValue parent : parents) {
            // The chain is the referring values plus this one; asking for an ID already on it
            // would recurse endlessly, so it is rejected. Example: A copies B and B copies A;
            // resolving A creates B with chain [A], and B's request for A finds A on the chain.
            if (parent.getFieldIdNumber() == fieldIdNumber) {
                // 循環参照が発生しています
                String message = ExceptionMessages.getFieldValueCircularReferenceString();
                throw new FieldValueException(message);
            }
        }

        FormatItemFinder formatItemFinder = getFormatFinder();
        ProjectItemFinder projectItemFinder = getProjectFinder();

        // The child gets the extended chain and the same finders, so deeper references keep
        // extending it.
        FieldValue fieldValue = new FieldValue(fieldIdNumber, formatItemFinder, projectItemFinder, parents);

        // The referenced field's stored (not printed) bytes are returned, with its whole entry
        // list scanned.
        return fieldValue.getFieldValueBytes();
    }

    /**
     * 指定されたバイト列について、指定された条件をもとにチェックディジット処理を行った結果を取得する
     * 
     * @param bytes バイト列
     * @param barcodeType バーコード種類
     * @param checkDigitBehavior チェックディジット実行方法
     * @return チェックディジット処理後のバイト列
     * @throws FieldValueException チェックディジット処理に失敗した
     * @throws InputCheckException チェックディジットの入力チェックに失敗した
     */
    protected static byte[] processCheckDigit(byte[] bytes, BarcodeType barcodeType, CheckDigitBehaviorType checkDigitBehavior) throws FieldValueException, InputCheckException {
        // Computes or verifies a barcode check digit on bytes whose last character is the check
        // digit position; with NO_ACTION the input is returned untouched, even when null.
        byte[] returnValue = bytes;

        // From here on the input needs at least one data character plus the check position, so
        // null, empty or one-character input throws, even for barcode types whose scheme is NONE.
        if (checkDigitBehavior != CheckDigitBehaviorType.NO_ACTION) {
            // バーコードが設定されていない
            if (bytes == null) {
                throw new BarcodeCheckDigitException();
            }
            else if (bytes.length <= 0) {
                throw new BarcodeCheckDigitException();
            }

            byte[] filtered1Value = null;

            switch (barcodeType) {
                // 開始・終了文字を除く
                case NW_7:
                // NW_7 and CODE39 carry start and stop characters at both ends, which are left out
                // of the calculation; "A1235A" leaves "1235".
                case CODE39:
                    // 開始・終了文字以外に最低でも1文字必要
                    if ((bytes.length - 2) <= 0) {
                        // At least one character must sit between the start and stop characters.
                        throw new BarcodeCheckDigitException();
                    }

                    // 開始・終了文字の両方（サイズ-2）
                    filtered1Value = new byte[bytes.length - 2];
                    System.arraycopy(bytes, 1, filtered1Value, 0, filtered1Value.length);
                    break;

                // 通常処理
                default:
                    // コピー
                    filtered1Value = new byte[bytes.length];
                    // Other types work on a copy, so writing the digit later does not modify the
                    // caller's array.
                    System.arraycopy(bytes, 0, filtered1Value, 0, filtered1Value.length);
                    break;
            }

            // チェックディジット以外に最低でも1文字必要
            if ((filtered1Value.length - 1) <= 0) {
                // At least one data character must remain once the trailing check position is
                // removed.
                throw new BarcodeCheckDigitException();
            }

            // 末尾（チェックディジット）を除いた部分を元の文字列とする
            byte[] filtered2Value = new byte[filtered1Value.length - 1];
            // filtered2Value is the data without the check position; "1235" gives "123".
            System.arraycopy(filtered1Value, 0, filtered2Value, 0, filtered2Value.length);

            // チェックディジットの種類取得
            CheckDigitType checkDigitType = CheckDigitType.valueFromBarcodeType(barcodeType);

            // 価格チェックディジット
            byte[] priceCheckDigitBytes = new byte[0];

            // EAN13（価格あり）は特殊仕様
            if (checkDigitType == CheckDigitType.MODULUS10_3_WITH_PRICE) {
                // 9～12桁目から価格チェックディジットを計算し、8桁目に設定してから
                // EAN13のチェックディジットを計算する
                if (filtered2Value.length >= 12) {
                    // 9～12桁目
                    byte[] priceBytes = new byte[4];
                    // For EAN13_PRICE with at least 12 data characters, characters 9 to 12 give a
                    // price check digit that is written into character 8 before the main digit is
                    // computed, so the main digit covers it.
                    System.arraycopy(filtered2Value, 8, priceBytes, 0, priceBytes.length);

                    // 価格チェックディジットを取得する
                    priceCheckDigitBytes = getPriceCheckDigit(priceBytes);

                    // 8桁目に代入する
                    filtered2Value[7] = priceCheckDigitBytes[0];
                }
            }

            // EAN13（価格あり）で、かつ12文字未満の場合は、価格チェックディジットは設定されない（通常のEAN13チェックディジットの計算が行われる）

            byte[] checkdigitResultBytes = null;

            // Example: NW_7 maps to CHECK7_DR, and "123" gives 123 mod 7 = 4.
            switch (checkDigitType) {
                // 有効チェックディジット種類の場合
                case MODULUS10_3:
                case MODULUS10_3_WITH_PRICE:
                    checkdigitResultBytes = getModulus10Weight3CheckDigit(filtered2Value);
                    break;
                case MODULUS10_UPCE:
                    checkdigitResultBytes = getModulus10UPCECheckDigit(filtered2Value);
                    break;
                case MODULUS43:
                    checkdigitResultBytes = getModulus43CheckDigit(filtered2Value);
                    break;
                case CHECK7_DR:
                    checkdigitResultBytes = getCheck7DRCheckDigit(filtered2Value);
                    break;
                // NONE leaves checkdigitResultBytes null, so the input is returned as it is once
                // the length checks have passed.
                case NONE:
                    // チェックディジットが存在しない→何もしない
                    break;
                // 未知のチェックディジットの場合
                default:
                    // チェックディジットが設定されていない
                    throw new BarcodeCheckDigitException();
            }

            if (checkdigitResultBytes != null) {
                // チェックディジットは1文字でなければならない
                if (checkdigitResultBytes.length != 1) {
                    // The calculators produce one ASCII character; any other length aborts.
                    throw new BarcodeCheckDigitException();
                }

                switch (checkDigitBehavior) {
                    // GENERATION overwrites the last data character, and character 8 for price
                    // barcodes, with the computed digits: "A1235A" becomes "A1234A".
                    case GENERATION:
                        // 価格チェックディジットがある場合、8桁目を上書きする
                        if (priceCheckDigitBytes.length > 0) {
                            if (filtered1Value.length > 7) {
                                filtered1Value[7] = priceCheckDigitBytes[0];
                            }
                        }

                        // 末尾をチェックディジットで上書きする
                        filtered1Value[filtered1Value.length - 1] = checkdigitResultBytes[0];

                        // 開始・終了文字を戻す
                        byte[] returnValueBytes = null;

                        switch (barcodeType) {
                            case NW_7:
                            case CODE39:
                                returnValueBytes = new byte[bytes.length];
                                // Starting from a copy of the original keeps the start and stop
                                // characters; the data is then written back between them at offset
                                // 1.
                                System.arraycopy(bytes, 0, returnValueBytes, 0, returnValueBytes.length);

                                // 開始・終了文字の間に挟んで合体させる
                                System.arraycopy(filtered1Value, 0, returnValueBytes, 1, filtered1Value.length);
                                break;

                            // 通常処理
                            default:
                                // filtered1Value is already a separate copy, so it can be returned
                                // directly.
                                returnValueBytes = filtered1Value;
                                break;
                        }

                        returnValue = returnValueBytes;
                        break;

                    // CHECK_INPUT leaves the bytes unchanged and throws InputCheckException when
                    // the price digit or the final digit differs from the computed one; "A1235A"
                    // throws because 5 is not 4.
                    case CHECK_INPUT:
                        // 価格チェックディジットがある場合、かつ8桁目が異なる場合
                        if (priceCheckDigitBytes.length > 0) {
                            if (filtered1Value.length > 7) {
                                if (filtered1Value[7] != priceCheckDigitBytes[0]) {
                                    // チェックディジットが正しくありません
                                    String message = ExceptionMessages.getBarcodeInvaludCheckDigitString();
                                    throw new InputCheckException(message);
                                }
                            }
                        }

                        if (filtered1Value[filtered1Value.length - 1] != checkdigitResultBytes[0]) {
                            // チェックディジットが正しくありません
                            String message = ExceptionMessages.getBarcodeInvaludCheckDigitString();
                            throw new InputCheckException(message);
                        }
                        break;

                    // Other behaviours compute the digit but return the input unchanged.
                    default:
                        break;
                }
            }
        }

        return returnValue;
    }

    /**
     * このフィールド値が連番型フィールド項目を参照しているか
     * 
     * @return このフィールド値が連番型フィールド項目を参照しているか
     */
    protected boolean isReferToSequenceFieldEntry() {
        // True when this field or a field it references has a sequence entry in the format; the
        // loops run to the end without stopping early.
        boolean returnValue = false;

        FormatItemFinder formatItemFinder = getFormatFinder();

        List<Integer> referenceFieldIdNumbers = getReferenceFieldIdNumbers();
        for (Integer referenceFieldIdNumber : referenceFieldIdNumbers) {
            List<FieldEntry> referenceFieldEntries = formatItemFinder.findFieldEntries(referenceFieldIdNumber);
            for (FieldEntry referenceFieldEntry : referenceFieldEntries) {
                if (referenceFieldEntry instanceof SequenceFieldEntry) {
                    returnValue = true;
                }
            }
        }

        return returnValue;
    }

    /**
     * このフィールド値がリアルタイムが有効の日時型フィールド項目を参照しているか
     * 
     * @return このフィールド値がリアルタイムが有効の日時型フィールド項目を参照しているか
     */
    protected boolean isReferToRealTimeDateTimeFieldEntry() {
        // True when a date-time entry with real-time printing has the ID of this field or of a
        // field it references.
        boolean returnValue = false;

        FormatItemFinder formatItemFinder = getFormatFinder();

        // 接続された全てのフィールド項目のフィールドIDに対して、リアルタイムが有効か
        List<Integer> referenceFieldIdNumbers = getReferenceFieldIdNumbers();
        for (Integer referenceFieldIdNumber : referenceFieldIdNumbers) {
            List<FieldEntry> referenceFieldEntries = formatItemFinder.findFieldEntries(referenceFieldIdNumber);
            for (FieldEntry referenceFieldEntry : referenceFieldEntries) {
                if (referenceFieldEntry instanceof DateTimeFieldEntry) {
                    int fieldIdNumber = referenceFieldEntry.getFieldIdNumber();
                    boolean realTimePrinting = ((DateTimeFieldEntry) referenceFieldEntry).isRealTimePrinting();
                    // The ID comparison limits the hit to date-time entries whose own ID is the
                    // looked-up one, ignoring other entries the finder returns for that ID.
                    if (fieldIdNumber == referenceFieldIdNumber && realTimePrinting) {
                        returnValue = true;
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * このフィールド値が接続先に持つフィールドIDのリストを取得する
     * 
     * @return このフィールド値が接続先に持つフィールドIDのリスト
     */
    protected List<Integer> getReferenceFieldIdNumbers() {
        // Collects this field's ID followed by the IDs its entries reference; duplicates are kept,
        // which the two callers tolerate since they only test for a hit.
        ArrayList<Integer> returnValue = new ArrayList<Integer>();

        FormatItemFinder formatItemFinder = getFormatFinder();
        int fieldIdNumber = getFieldIdNumber();

        returnValue.add(fieldIdNumber);

        List<FieldEntry> referenceFieldEntries = formatItemFinder.findFieldEntries(fieldIdNumber);
        for (FieldEntry referenceFieldEntry : referenceFieldEntries) {
            List<Integer> referenceFieldIdNumbers = referenceFieldEntry.getReferenceFieldIdNumbers();
            returnValue.addAll(referenceFieldIdNumbers);
        }

        return returnValue;
    }

    // #region 印刷時

    /**
     * 印刷枚数に応じて、連番型フィールドの内容を上書きする（自動連番を実現する）
     * 
     * @param bytes 上書き対象のバイト列
     * @param sequenceFieldValueFileData 上書き対象の連番フィールドの値ファイルデータ（SEQコマンドが存在しない場合はnull）
     * @param copies 印刷枚数
     * @return 印刷枚数に応じて、上書きされたバイト列
     * @throws FieldValueException 項目が不正である
     */
    protected byte[] processSequence(byte[] bytes, FormatSequenceFieldValueFileData sequenceFieldValueFileData, int copies) throws FieldValueException {
        // Applies per-copy sequence numbering to print bytes. Without a SEQ record it uses this
        // field's own sequence entries, written from position 1, and sequence entries reached
        // through text or barcode copy fields, written at the copy's destination; with a SEQ
        // record it writes that record's field at its start position and length.
        byte[] returnValue = bytes;

        FormatItemFinder formatItemFinder = getFormatFinder();

        // SEQコマンドが存在しない場合
        if (sequenceFieldValueFileData == null) {
            List<FieldEntry> fieldEntries = formatItemFinder.findFieldEntries(getFieldIdNumber());

            for (FieldEntry fieldEntry : fieldEntries) {
                // 連番型の場合
                if (fieldEntry instanceof SequenceFieldEntry) {
                    SequenceFieldEntry subSequenceFieldEntry = (SequenceFieldEntry) fieldEntry;
                    int length = subSequenceFieldEntry.getLength();

                    // もし長さが0以下の場合、印字値の長さを適用する
                    if (length <= 0) {
                        // A length of zero or less falls back to the length of the entry's current
                        // print value.
                        String value = subSequenceFieldEntry.getPrintValue();
                        length = value.length();
                    }

                    // 先頭から連番を適用する
                    byte[] subReturnValue = processSequence(returnValue, subSequenceFieldEntry, 1, length, copies, false);
                    // Results chain: each rewrite works on the bytes produced by the previous one.
                    returnValue = subReturnValue;
                }
                // 連番型以外の場合
                else {
                    List<FormatCopyFieldFileData> copyFields = null;

                    if (fieldEntry instanceof TextFieldEntry) {
                        TextFieldEntry textFieldEntry = (TextFieldEntry) fieldEntry;
                        FormatTextFieldEntryFileData fileData = (FormatTextFieldEntryFileData) textFieldEntry.getFileData();
                        copyFields = fileData.getCopyFields();
                    }
                    else if (fieldEntry instanceof BarcodeFieldEntry) {
                        BarcodeFieldEntry barcodeFieldEntry = (BarcodeFieldEntry) fieldEntry;
                        FormatBarcodeFieldEntryFileData fileData = (FormatBarcodeFieldEntryFileData) barcodeFieldEntry.getFileData();
                        copyFields = fileData.getCopyFields();
                    }
                    // それ以外はコピー項目なし
                    else {
                        // Other entry types contribute no copy fields, so nothing is rewritten for
                        // them.
                        copyFields = new ArrayList<FormatCopyFieldFileData>();
                    }

                    // コピー項目を扱う
                    for (FormatCopyFieldFileData copyField : copyFields) {
                        int fieldIdNumber = copyField.getCopyFieldIdNumber();
                        List<FieldEntry> copyFieldEntries = formatItemFinder.findFieldEntries(fieldIdNumber);

                        for (FieldEntry copyFieldEntry : copyFieldEntries) {
                            // 連番型の場合
                            if (copyFieldEntry instanceof SequenceFieldEntry) {
                                SequenceFieldEntry copySequenceFieldEntry = (SequenceFieldEntry) copyFieldEntry;
                                int copyDestinationStartPosition = copyField.getDestinationStartPosition();
                                int copyLength = copyField.getLength();

                                // The copy's destination start and length tell where the sequence
                                // digits sit inside this field's bytes.
                                byte[] subReturnValue = processSequence(returnValue, copySequenceFieldEntry, copyDestinationStartPosition, copyLength, copies, false);
                                returnValue = subReturnValue;
                            }
                        }
                    }
                }
            }
        }

        // SEQコマンドが存在する場合
        else {
            SequenceFieldEntry sequenceFieldEntry = null;
            List<FieldEntry> fieldEntries = formatItemFinder.findFieldEntries(sequenceFieldValueFileData.getIdNumber());
            for (FieldEntry fieldEntry : fieldEntries) {
                if (fieldEntry instanceof SequenceFieldEntry) {
                    // If several entries carry the SEQ ID, the last sequence entry in the list is
                    // used.
                    sequenceFieldEntry = (SequenceFieldEntry) fieldEntry;
                }
            }

            // SEQコマンドのフィールドIDに一致する項目がない場合
            if (sequenceFieldEntry == null) {
                // 一致するIDを持つフィールド項目が見つかりませんでした
                String message = ExceptionMessages.getFieldValueSequenceFieldNotFoundString();
                // A SEQ record naming an ID with no sequence entry is an error rather than being
                // ignored.
                throw new FieldValueException(message);
            }

            // isAutomatic true lets the inner method shift the position by the barcode's own start
            // offset.
            byte[] subReturnValue = processSequence(returnValue, sequenceFieldEntry, sequenceFieldValueFileData.getStartPosition(), sequenceFieldValueFileData.getLength(), copies, true);
            returnValue = subReturnValue;
        }

        return returnValue;
    }

    /**
     * 印刷枚数に応じて、連番型フィールドの内容を上書きする（自動連番を実現する）
     * 
     * @param bytes 上書き対象のバイト列
     * @param sequenceFieldEntry 上書き対象の連番フィールド項目
     * @param startPosition 開始位置（1から）
     * @param length 長さ
     * @param copies 印刷枚数
     * @param isAutomatic SEQコマンドによる場合か
     * @return 印刷枚数に応じて、上書きされたバイト列（連番の値がない場合はnull）
     * @throws FieldValueException 項目が不正である
     */
    protected byte[] processSequence(byte[] bytes, SequenceFieldEntry sequenceFieldEntry, int startPosition, int length, int copies, boolean isAutomatic) throws FieldValueException {
        // Computes the number for the given copy from the sequence field's current value, its
        // step, direction, copies per number and min/max range, formats it to the requested length
        // and writes it into the bytes; if the bytes belong to a barcode, its check digit is then
        // regenerated or verified.
        byte[] returnValue = bytes;

        FormatItemFinder formatItemFinder = getFormatFinder();
        ProjectItemFinder projectFinder = getProjectFinder();

        int sequenceFieldIdNumber = sequenceFieldEntry.getFieldIdNumber();

        // 連番の最初の値
        FieldValue fieldValue = new FieldValue(sequenceFieldIdNumber, formatItemFinder, projectFinder, null);
        // The first number is the sequence field's current value, resolved through a fresh
        // FieldValue with an empty chain.
        String valueString = fieldValue.getFieldValueString();

        // 値がない場合
        if (valueString == null) {
            // A null value makes this method return null instead of bytes.
            return null;
        }

        long inputValue;
        try {
            // The value must be a whole number within long range; otherwise it is reported as a
            // FieldValueException.
            inputValue = Long.parseLong(valueString);
        }
        catch (NumberFormatException e) {
            throw new FieldValueException(e);
        }

        FormatSequenceFieldEntryFileData fileData = (FormatSequenceFieldEntryFileData) sequenceFieldEntry.getFileData();
        int additionalValue = fileData.getAdditionalValue();
        SequenceDirectionType directionType = SequenceDirectionType.valueOfFileData(fileData.getDirection());
        switch (directionType) {
            case SUBTRACTION:
                // SUBTRACTION counts down by negating the step.
                additionalValue *= -1;
                break;
            default:
                break;
        }

        // 連番の使う回数（同じ連番を使う枚数）
        int sequenceCopies = fileData.getNumberOfCopies();
        if (sequenceCopies <= 0) {
            // 連番の使う回数が不正です
            String message = ExceptionMessages.getFieldValueSequenceInvalidNumberOfCopiesString();
            throw new FieldValueException(message);
        }

        // 増分 × （印刷枚数-1）÷ 連番の使う回数 を加算する
        long addValue = (long) additionalValue * ((copies - 1) / sequenceCopies);
        long value = inputValue + addValue;
        long printValue = inputValue;

        // 最小値と最大値
        long min = fileData.getMinValue();
        long max = fileData.getMaxValue();
        // min must not be negative and max must not be below min.
        if ((min < 0) || (max < min)) {
            // 連番の最小値と最大値が不正です
            String message = ExceptionMessages.getFieldValueSequenceInvalidMinimumMaximumValueString();
            throw new FieldValueException(message);
        }

        // min equal to max pins the number to min whatever the copy count.
        if (min == max) {
            // 最小値と最大値が同じ場合、最小値を出力する
            printValue = min;
        }
        else {
            // 範囲外の場合は反対側から循環させる
            while ((value < min) || (max < value)) {
                // Out-of-range values wrap to the other end: with min 1 and max 999, 1001 becomes
                // 2 and 0 becomes 999; the loop repeats until the value lies in range.
                if (value < min) {
                    value = max - (min - value) + 1;
                }
                if (max < value) {
                    value = value - max + min - 1;
                }
            }

            printValue = value;
        }

        // 連番文字列作成
        String addStr = Long.toString(printValue);

        // 長さに満たない場合は0埋めをして桁数を合わせる
        int difference = addStr.length() - length;
        // Shorter numbers are zero-padded to length, so 102 at length 5 gives "00102"; longer ones
        // keep their low digits, so 1234 at length 2 gives "34".
        if (difference < 0) {
            addStr = String.format("%0" + Integer.toString(length) + "d", printValue);
        }
        // 長さを超える場合は下位の桁を残す
        else if (difference > 0) {
            addStr = addStr.substring(difference);
        }

        byte[] addBytes = new byte[0];
        try {
            addBytes = getBytes(addStr, true);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new FieldValueException(e.getMessage(), e);
        }

        // 開始位置を0始まりにする
        int sequenceOffset = startPosition - 1;

        // このフィールド値を使うバーコード（または先頭からコピーされるバーコード）を探す
        BarcodeFieldEntry barcodeFieldEntry = null;

        // When the barcode is reached through a text entry's copy field, these hold the 0-based
        // destination and the length of that copy inside the bytes.
        int copyFieldPosition = 0;
        int copyFieldLength = 0;

        // Searches this field's entries for a barcode, either directly or through a text entry's
        // copy field that targets a barcode field; the first hit ends all three loops.
        List<FieldEntry> formatItemFieldEntries = formatItemFinder.findFieldEntries(((FormatFieldValueFileData) getFileData()).getIdNumber());
        for (FieldEntry formatItemFieldEntry : formatItemFieldEntries) {
            if (formatItemFieldEntry instanceof BarcodeFieldEntry) {
                BarcodeFieldEntry barcodeField = (BarcodeFieldEntry) formatItemFieldEntry;
                barcodeFieldEntry = barcodeField;
            }
            else if (formatItemFieldEntry instanceof TextFieldEntry) {
                TextFieldEntry textField = (TextFieldEntry) formatItemFieldEntry;
                FormatTextFieldEntryFileData textFieldFileData = (FormatTextFieldEntryFileData) textField.getFileData();
                List<FormatCopyFieldFileData> copyFields = textFieldFileData.getCopyFields();
                for (FormatCopyFieldFileData copyField : copyFields) {
                    List<FieldEntry> subFormatItemFieldEntries = formatItemFinder.findFieldEntries(copyField.getCopyFieldIdNumber());
                    for (FieldEntry subFormatItemFieldEntry : subFormatItemFieldEntries) {
                        // Only copies taken from the first character of the source qualify.
                        if ((copyField.getSourceStartPosition() == 1) && (subFormatItemFieldEntry instanceof BarcodeFieldEntry)) {
                            BarcodeFieldEntry barcodeFieldEntry2 = (BarcodeFieldEntry) subFormatItemFieldEntry;
                            barcodeFieldEntry = barcodeFieldEntry2;
                            copyFieldPosition = copyField.getDestinationStartPosition() - 1;
                            copyFieldLength = copyField.getLength();
                            break;
                        }
                    }
                    if (barcodeFieldEntry != null) {
                        break;
                    }
                }
                if (barcodeFieldEntry != null) {
                    break;
                }
            }
            if (barcodeFieldEntry != null) {
                break;
            }
        }

        // コピーの長さが、バーコードの文字列型項目の固定値の最大長と一致するか
        // 一致しない場合はチェックディジット処理を行わない
        if ((barcodeFieldEntry != null) && (copyFieldLength > 0)) {
            // Check digit handling on the copied range stays on only when the copy length equals
            // the longest fixed value among text entries sharing the barcode's ID; otherwise
            // barcodeFieldEntry is cleared and the check digit is left alone.
            int fixedLength = 0;

            List<FieldEntry> subFormatItemFieldEntries = formatItemFinder.findFieldEntries(barcodeFieldEntry.getFieldIdNumber());
            for (FieldEntry subFormatItemFieldEntry : subFormatItemFieldEntries) {
                if (subFormatItemFieldEntry instanceof TextFieldEntry) {
                    TextFieldEntry textFieldEntry = (TextFieldEntry) subFormatItemFieldEntry;
                    FormatTextFieldEntryFileData subFileData = (FormatTextFieldEntryFileData) textFieldEntry.getFileData();
                    String fixedValue = subFileData.getFixedValue();
                    if (fixedValue != null) {
                        fixedLength = Math.max(fixedLength, fixedValue.length());
                    }
                }
            }

            int sequenceLength = copyFieldLength;
            if (sequenceLength != fixedLength) {
                barcodeFieldEntry = null;
            }
        }

        // SEQコマンドによる場合は、バーコードの値の開始位置だけ連番の位置をずらす
        if (isAutomatic && (barcodeFieldEntry != null)) {
            // For SEQ-driven numbering the start position is relative to the barcode's own data,
            // so the barcode's input start, else its fixed start, else its leftmost copy
            // destination is added. Example: start position 3 and barcode input start 5 give
            // offset 2 + 4 = 6.
            FormatBarcodeFieldEntryFileData barcodeFileData = (FormatBarcodeFieldEntryFileData) barcodeFieldEntry.getFileData();
            int inputLength = barcodeFileData.getInputLength();
            int fixedLength = barcodeFileData.getFixedLength();
            List<FormatCopyFieldFileData> inportCopyFields = barcodeFileData.getCopyFields();

            int barcodeOffset;

            // 入力値の場合
            if (inputLength > 0) {
                barcodeOffset = barcodeFileData.getInputStartPosition() - 1;
                sequenceOffset += barcodeOffset;
            }
            // 固定値の場合
            else if (fixedLength > 0) {
                barcodeOffset = barcodeFileData.getFixedStartPosition() - 1;
                sequenceOffset += barcodeOffset;
            }
            else {
                // コピー項目の場合、最小の位置に重ねる
                if (inportCopyFields.size() > 0) {
                    // Integer.MAX_VALUE seeds the minimum search over the copy destinations.
                    barcodeOffset = Integer.MAX_VALUE;

                    // 最も左の位置のものに合わせる
                    for (FormatCopyFieldFileData inport : inportCopyFields) {
                        int importOffset = inport.getDestinationStartPosition() - 1;
                        barcodeOffset = Math.min(barcodeOffset, importOffset);
                    }

                    sequenceOffset += barcodeOffset;
                }
            }
        }

        // The offset must fall inside the bytes and the digits must fit within them; writing past
        // the end is rejected, not extended.
        if ((sequenceOffset < 0) || (returnValue.length <= sequenceOffset)) {
            // 連番型の開始位置が不正です
            String message = ExceptionMessages.getFieldValueSequenceInvalidStartPositionString();
            throw new FieldValueException(message);
        }

        if (returnValue.length < (sequenceOffset + addBytes.length)) {
            // 開始位置と長さが不正です
            String message = ExceptionMessages.getFieldValueSequenceInvalidLengthString();
            throw new FieldValueException(message);
        }

        // 連番部分を上書きする
        byte[] subReturnValue = copyBytes(addBytes, 0, returnValue, sequenceOffset, addBytes.length, FillingType.NOT_FILL);

        // 対象のバーコードがある場合のみ、バーコード文字列に対してチェックディジット処理をする
        if (barcodeFieldEntry != null) {
            // After the digits change, the barcode's check digit is regenerated or verified per
            // its own settings so the printed code matches its data.
            FormatBarcodeFieldEntryFileData barcodeFileData = (FormatBarcodeFieldEntryFileData) barcodeFieldEntry.getFileData();
            CheckDigitBehaviorType checkDigitBehavior = CheckDigitBehaviorType.valueOfFileData(barcodeFileData.getCheckDigitBehavior());
            BarcodeType barcodeType = BarcodeType.valueOfFileData(barcodeFileData.getBarcodeType());

            byte[] subReturnValue2 = null;
            try {
                // コピー範囲が収まる場合は、その範囲のみを対象とする
                if ((copyFieldPosition >= 0) && (copyFieldLength > 0) && ((copyFieldPosition + copyFieldLength) <= subReturnValue.length)) {
                    // 開始位置と長さを基に置き換え
                    byte[] subSourceBytes = new byte[copyFieldLength];
                    // Only the copied barcode range is processed and written back in place,
                    // leaving the rest of the print data as it is.
                    System.arraycopy(subReturnValue, copyFieldPosition, subSourceBytes, 0, subSourceBytes.length);
                    byte[] targetBytes = processCheckDigit(subSourceBytes, barcodeType, checkDigitBehavior);
                    System.arraycopy(targetBytes, 0, subReturnValue, copyFieldPosition, copyFieldLength);
                    subReturnValue2 = subReturnValue;
                }
                // チェックディジットの対象は連番を含めた全体
                else {
                    // Otherwise the whole byte array is treated as the barcode data.
                    subReturnValue2 = processCheckDigit(subReturnValue, barcodeType, checkDigitBehavior);
                }
            }
            catch (InputCheckException e) {
                e.printStackTrace();
                // A failed CHECK_INPUT comparison reaches callers as a FieldValueException.
                throw new FieldValueException(e.getMessage(), e);
            }
            subReturnValue = subReturnValue2;
        }

        returnValue = subReturnValue;

        return returnValue;
    }

    // #endregion 印刷時

    // #region フィールド項目種類

    // #region 文字列型

    /**
     * 指定された文字列型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 文字列型フィールド項目
     * @return フィールド値文字列
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    private String getTextFieldEntryValueString(TextFieldEntry fieldEntry) throws FieldValueException, UnsupportedEncodingException {
        // Chooses the text entry's source in priority order: input (input length above 0),
        // non-empty fixed value, fixed value flagged for preset use, then copy fields; with none
        // of these configured it throws.
        String returnValue = null;

        FormatTextFieldEntryFileData fileData = (FormatTextFieldEntryFileData) fieldEntry.getFileData();
        int inputLength = fileData.getInputLength();
        String fixedValue = fileData.getFixedValue();
        boolean isSetFixedValueForPreset = fileData.getIsSetFixedValueForPreset();
        List<FormatCopyFieldFileData> copyFields = fileData.getCopyFields();

        // 入力値を扱う場合
        if (inputLength > 0) {
            // A null input falls back to the registered default, which must pass checkValue; an
            // input that is present is used without that check here.
            String value = fieldEntry.getValue();
            returnValue = value;

            // 入力値がない場合
            if (value == null) {
                // 登録値を使用する
                String defaultValue = fieldEntry.getDefaultValue();

                try {
                    // 入力チェック
                    fieldEntry.checkValue(defaultValue);
                    returnValue = defaultValue;
                }
                catch (InputCheckException e) {
                    e.printStackTrace();
                    throw new FieldValueException(e.getMessage(), e);
                }
            }
        }
        // 固定値（登録値）を扱う場合
        else if (fixedValue.length() > 0) {
            returnValue = fixedValue;
        }
        // 固定値をプリセット入力値として適用する場合
        else if (isSetFixedValueForPreset) {
            // Reached with an empty fixed value, so the result is the empty string.
            returnValue = fixedValue;
        }
        // 接続項目にフィールド値を適用する場合
        else if (copyFields.size() > 0) {
            // Copy fields are applied onto an empty base and the resulting bytes decoded back to
            // text.
            byte[] returnValueBytes = getCopyFieldValue(copyFields, null);
            returnValue = getString(returnValueBytes);
        }
        // それ以外の場合
        else {
            // 未知の文字列型入力種類
            String message = ExceptionMessages.getFieldValueTextInvalidEntryTypeString();
            throw new FieldValueException(message);
        }

        return returnValue;
    }

    /**
     * 指定された文字列型フィールド項目のフィールド値バイト列を取得する
     * 
     * @param fieldEntry 文字列型フィールド項目
     * @return フィールド値バイト列
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    private byte[] getTextFieldEntryValueBytes(TextFieldEntry fieldEntry) throws FieldValueException, UnsupportedEncodingException {
        // Same priority order as getTextFieldEntryValueString, but the result is encoded with
        // getBytes and copied bytes are returned undecoded.
        byte[] returnValue = null;

        FormatTextFieldEntryFileData fileData = (FormatTextFieldEntryFileData) fieldEntry.getFileData();
        int inputLength = fileData.getInputLength();
        String fixedValue = fileData.getFixedValue();
        boolean isSetFixedValueForPreset = fileData.getIsSetFixedValueForPreset();
        List<FormatCopyFieldFileData> copyFields = fileData.getCopyFields();

        // 入力値を扱う場合
        if (inputLength > 0) {
            String value = fieldEntry.getValue();

            // 入力値がない場合
            if (value == null) {
                // 登録値を使用
                value = fieldEntry.getDefaultValue();

                try {
                    // チェック
                    fieldEntry.checkValue(value);
                }
                catch (InputCheckException e) {
                    e.printStackTrace();
                    throw new FieldValueException(e.getMessage(), e);
                }
            }

            // A present input and a checked default are both encoded the same way.
            returnValue = getBytes(value, true);
        }
        // 固定値（登録値）を扱う場合
        else if (fixedValue.length() > 0) {
            returnValue = getBytes(fixedValue, true);
        }
        // 固定値をプリセット入力値として適用する場合
        else if (isSetFixedValueForPreset) {
            returnValue = getBytes(fixedValue, true);
        }
        // 接続項目にフィールド値を適用する場合
        else if (copyFields.size() > 0) {
            byte[] returnValueBytes = getCopyFieldValue(copyFields, null);
            returnValue = returnValueBytes;
        }
        // それ以外の場合
        else {
            // 未知の文字列型入力種類
            String message = ExceptionMessages.getFieldValueTextInvalidEntryTypeString();
            throw new FieldValueException(message);
        }

        return returnValue;
    }

    // #endregion 文字列型

    // #region バーコード型

    /**
     * 指定されたバーコード型フィールド項目のフィールド値バイト列を取得する
     * 
     * @param fieldEntry バーコード型フィールド項目
     * @param previousValueBytes 直前の値のバイト列
     * @return フィールド値バイト列
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    private byte[] getBarcodeFieldEntryValue(BarcodeFieldEntry fieldEntry, byte[] previousValueBytes) throws FieldValueException, UnsupportedEncodingException {
        // Builds barcode data by placing this entry's part into the bytes built by earlier
        // entries, then applies the barcode's check digit behaviour to the combined result.
        byte[] returnValue = null;

        FormatBarcodeFieldEntryFileData fileData = (FormatBarcodeFieldEntryFileData) fieldEntry.getFileData();
        int inputLength = fileData.getInputLength();
        int fixedLength = fileData.getFixedLength();
        List<FormatCopyFieldFileData> copyFields = fileData.getCopyFields();

        // 入力値を扱う場合
        if (inputLength > 0) {
            String value = fieldEntry.getValue();

            // 入力値がない場合
            if (value == null) {
                // 登録値を使用
                value = fieldEntry.getDefaultValue();

                try {
                    // チェック
                    fieldEntry.checkValue(value);
                }
                catch (InputCheckException e) {
                    e.printStackTrace();
                    throw new FieldValueException(e.getMessage(), e);
                }
            }

            byte[] valueBytes = getBytes(value, true);

            // 開始位置に値を配置する
            int offset = fileData.getInputStartPosition() - 1;
            // Positions are 1-based in the file data and the 0-based offset must point inside the
            // existing base; with no earlier value the base is empty, so an input barcode needs an
            // earlier entry to supply the bytes it writes into.
            byte[] targetBytes = previousValueBytes;
            if (targetBytes == null) {
                targetBytes = new byte[0];
            }

            if ((offset < 0) || (targetBytes.length <= offset)) {
                // バーコード型の入力開始位置が不正です
                String message = ExceptionMessages.getFieldValueBarcodeInvalidInputStartPositionString();
                throw new FieldValueException(message);
            }

            FillingType fillingType = FillingType.valueOfFileData(fileData.getInputFilling());

            // The start offset, the input length as span and the filling type from the file data
            // are handed to copyBytes together with the base.
            byte[] subReturnValue = copyBytes(valueBytes, 0, targetBytes, offset, inputLength, fillingType);
            returnValue = subReturnValue;
        }
        // 固定値（登録値）を扱う場合
        else if (fixedLength > 0) {
            // Fixed barcodes follow the same placement rules using the fixed start position, fixed
            // length and fixed filling.
            byte[] valueBytes = getBytes(fileData.getFixedValue(), true);

            // 開始位置に値を配置する
            int offset = fileData.getFixedStartPosition() - 1;
            byte[] targetBytes = previousValueBytes;
            if (targetBytes == null) {
                targetBytes = new byte[0];
            }

            if ((offset < 0) || (targetBytes.length <= offset)) {
                // バーコード型の入力開始位置が不正です
                String message = ExceptionMessages.getFieldValueBarcodeInvalidInputStartPositionString();
                throw new FieldValueException(message);
            }

            FillingType fillingType = FillingType.valueOfFileData(fileData.getFixedFilling());

            byte[] subReturnValue = copyBytes(valueBytes, 0, targetBytes, offset, fixedLength, fillingType);
            returnValue = subReturnValue;
        }
        // 接続項目にフィールド値を適用する場合
        else if (copyFields.size() > 0) {
            byte[] targetBytes = previousValueBytes;

            // 最初の空白より前の部分の長さを求める（空白がなければ0）
            int leadingSpaceLength = 0;
            // Splits the base at its first and last space (0x20): bytes before the first space
            // become the prefix the copy fields are applied onto, bytes after the last space are
            // appended afterwards. Example: "AB  CD" gives prefix "AB" and suffix "CD"; with no
            // space both are empty and the base is not carried over.
            if (targetBytes != null) {
                for (int i = 0; i < targetBytes.length; i++) {
                    byte targetByte = targetBytes[i];
                    // 空白文字の場合はループ抜け
                    if (targetByte == 0x20) {
                        leadingSpaceLength = i;
                        break;
                    }
                }
            }

            // 最後の空白より後の部分の長さを求める（空白がなければ0）
            int trailingSpaceLength = 0;
            if (targetBytes != null) {
                for (int i = targetBytes.length - 1; i >= 0; i--) {
                    byte targetByte = targetBytes[i];
                    // 空白文字の場合はループ抜け
                    if (targetByte == 0x20) {
                        trailingSpaceLength = targetBytes.length - 1 - i;
                        break;
                    }
                }
            }

            // 各文字列部分のバイト列を求める
            byte[] leadingSpaceBytes = new byte[leadingSpaceLength];
            if (leadingSpaceLength > 0) {
                System.arraycopy(targetBytes, 0, leadingSpaceBytes, 0, leadingSpaceBytes.length);
            }

            byte[] trailingSpaceBytes = new byte[trailingSpaceLength];
            if (trailingSpaceLength > 0) {
                System.arraycopy(targetBytes, (targetBytes.length - trailingSpaceBytes.length), trailingSpaceBytes, 0, trailingSpaceBytes.length);
            }

            // Copy fields are applied onto the prefix; the suffix is then joined after the result.
            byte[] valueBytes = getCopyFieldValue(copyFields, leadingSpaceBytes);

            // 後端を合成する
            if (trailingSpaceBytes.length > 0) {
                byte[] targetBytes2 = new byte[valueBytes.length + trailingSpaceBytes.length];
                System.arraycopy(valueBytes, 0, targetBytes2, 0, valueBytes.length);
                System.arraycopy(trailingSpaceBytes, 0, targetBytes2, valueBytes.length, trailingSpaceBytes.length);
                targetBytes = targetBytes2;
            }
            else {
                targetBytes = valueBytes;
            }

            returnValue = targetBytes;
        }
        // それ以外の場合
        else {
            // 未知のバーコード型入力種類
            String message = ExceptionMessages.getFieldValueBarcodeInvalidEntryTypeString();
            throw new FieldValueException(message);
        }

        if (returnValue != null) {
            // The check digit step runs on the whole combined value, including bytes contributed
            // by earlier entries.
            CheckDigitBehaviorType checkDigitBehavior = CheckDigitBehaviorType.valueOfFileData(fileData.getCheckDigitBehavior());
            BarcodeType barecodeType = BarcodeType.valueOfFileData(fileData.getBarcodeType());

            byte[] returnValue2 = null;
            try {
                returnValue2 = processCheckDigit(returnValue, barecodeType, checkDigitBehavior);
            }
            catch (InputCheckException e) {
                e.printStackTrace();
                throw new FieldValueException(e.getMessage(), e);
            }
            returnValue = returnValue2;
        }

        return returnValue;
    }

    // #endregion バーコード型

    // #region 価格型

    /**
     * 指定された価格型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 価格型フィールド項目
     * @return フィールド値文字列
     * @throws FieldValueException フィールド値取得に失敗した
     */
    private String getPriceFieldEntryValue(PriceFieldEntry fieldEntry) throws FieldValueException {
        // Reads the price text (input, else a checked default, or the fixed value) and normalises
        // it: the integer part loses leading zeros and the decimal part is padded to
        // decimalPlaces.
        String returnValue = null;

        FormatPriceFieldEntryFileData fileData = (FormatPriceFieldEntryFileData) fieldEntry.getFileData();
        int inputLength = fileData.getInputLength();
        String fixedValue = fileData.getFixedValue();

        // 入力値を扱う場合
        if (inputLength > 0) {
            returnValue = fieldEntry.getValue();

            // 入力値がない場合
            if (returnValue == null) {
                // 登録値を使用
                returnValue = fieldEntry.getDefaultValue();

                try {
                    // チェック
                    fieldEntry.checkValue(returnValue);
                }
                catch (InputCheckException e) {
                    e.printStackTrace();
                    throw new FieldValueException(e.getMessage(), e);
                }
            }
        }
        // 固定値（登録値）を扱う場合
        else if (fixedValue.length() > 0) {
            returnValue = fixedValue;
        }
        // それ以外の場合
        else {
            // 未知の価格型入力種類
            String message = ExceptionMessages.getFieldValuePriceInvalidEntryTypeString();
            throw new FieldValueException(message);
        }

        // 小数点の位置を求める
        int decimalPointIndex = returnValue.lastIndexOf('.');
        // The last '.' is the decimal mark, otherwise the last ','.
        if (decimalPointIndex < 0) {
            decimalPointIndex = returnValue.lastIndexOf(',');
        }

        String delimiter = "";
        String decimalValue = "";

        if (decimalPointIndex >= 0) {
            delimiter = returnValue.substring(decimalPointIndex, decimalPointIndex + 1);
            decimalValue = returnValue.substring(decimalPointIndex + 1, returnValue.length());
            returnValue = returnValue.substring(0, decimalPointIndex);
        }

        // An empty integer part, as in ".5", becomes "0".
        if (returnValue.length() <= 0) {
            returnValue = "0";
        }

        // parseLong drops leading zeros, so "007" becomes "7".
        long intValue = Long.parseLong(returnValue);
        returnValue = Long.toString(intValue);

        // 小数点以下の桁数
        int decimalPlaces = fileData.getDecimalPlaces();

        // 小数点以下が存在する場合は、小数点以下を桁に合わせて0埋めし、小数点と合体させる
        if (decimalPlaces > 0) {
            // 小数点がない場合は端末のロケールに合わせた小数点を使う
            if (delimiter.length() <= 0) {
                // Without a decimal mark in the value, the device locale decides it by formatting
                // 1.1 and looking for a dot.
                String subDelimiterString = NumberFormat.getNumberInstance(Locale.getDefault()).format(1.1);
                if (subDelimiterString.contains(".")) {
                    delimiter = ".";
                }
                else {
                    delimiter = ",";
                }
            }

            returnValue = returnValue + delimiter;
            returnValue += decimalValue;
            // Pads with zeros up to decimalPlaces: "1234.5" with 2 places gives "1234.50"; with
            // decimalPlaces 0 the decimal part is dropped, so "12.3" becomes "12".
            int decimalPlacesDifference = decimalPlaces - decimalValue.length();
            for (int i = 0; i < decimalPlacesDifference; i++) {
                returnValue += "0";
            }
        }

        return returnValue;
    }

    /**
     * 価格計算結果を取得する
     * 
     * @param fieldEntry 価格型フィールド項目
     * @param isDiscount trueの場合は税率2、falseの場合は消費税・値引率を使う
     * @param isDecimalPlaces 計算した差額（税込（小数）の場合は端数）のみを結果とするか
     * @return 計算結果の文字列
     * @throws FieldValueException フィールド値取得に失敗した
     */
    private String getPriceCalculationResult(PriceFieldEntry fieldEntry, boolean isDiscount, boolean isDecimalPlaces) throws FieldValueException {
        // Applies the entry's calculation type to its normalised price using BigDecimal, rounds
        // per the entry's rounding place and method, and writes the result back with the original
        // decimal mark.
        String returnValue = null;

        String originalValueStr = getPriceFieldEntryValue(fieldEntry);

        if (originalValueStr == null) {
            return null;
        }

        // 小数点文字
        String delimiter = "";

        int decimalPointIndex = originalValueStr.lastIndexOf('.');
        if (decimalPointIndex < 0) {
            decimalPointIndex = originalValueStr.lastIndexOf(',');
        }

        // The decimal mark is remembered from the value or, lacking one, taken from the locale, so
        // the result can be written with the same character.
        if (decimalPointIndex < 0) {
            String numberDelimiter = NumberFormat.getNumberInstance(Locale.getDefault()).format(1.1);
            if (numberDelimiter.contains(".")) {
                delimiter = ".";
            }
            else {
                delimiter = ",";
            }
        }
        else {
            delimiter = originalValueStr.substring(decimalPointIndex, decimalPointIndex + 1);
        }

        // 0,→0. の変換
        originalValueStr = originalValueStr.replace(",", ".");

        // 計算対象
        BigDecimal originalValue = new BigDecimal(originalValueStr);

        FormatPriceFieldEntryFileData fileData = (FormatPriceFieldEntryFileData) fieldEntry.getFileData();
        PriceCalculationType calcType = fieldEntry.getCalculationType();
        RoundingPlaceType roundingPlaceTypeType = RoundingPlaceType.valueOfFileData(fileData.getRoundingPlace());
        RoundingMethodType roundingMethodType = fieldEntry.getRoundingMethod();

        // 率の取得
        FormatItemFinder formatItemFinder = getFormatFinder();
        BigDecimal taxRate = null;
        // 計算結果フィールド3・4の場合
        if (isDiscount) {
            // isDiscount selects getTax2 for result fields 3 and 4, getTaxDiscountPercent for
            // fields 1 and 2; an unset rate aborts.
            taxRate = formatItemFinder.getTax2();
        }
        // 計算結果フィールド1・2の場合
        else {
            taxRate = formatItemFinder.getTaxDiscountPercent();
        }

        if (taxRate == null) {
            // 価格型の計算に必要な消費税等が設定されていない
            String message = ExceptionMessages.getFieldValuePriceTaxDiscountRateNotSetString();
            throw new FieldValueException(message);
        }

        // Rates are percentages, so 8 becomes 0.08.
        BigDecimal taxPercent = taxRate.multiply(new BigDecimal("0.01"));

        BigDecimal valueAddedPayment = null;
        BigDecimal taxPayment = null;

        BigDecimal resultValue = null;

        switch (calcType) {
        // 税込
        case TAX_INCLUDED: {
            // 税金の額を求める
            taxPayment = originalValue.multiply(taxPercent);

            // TAX_INCLUDED: 1000 at 8% gives tax 80.00, rounded to 80, and a total of 1080; with
            // isDecimalPlaces the result is just 80.
            resultValue = round(taxPayment, roundingPlaceTypeType, roundingMethodType);

            // 税込金額
            if (!isDecimalPlaces) {
                resultValue = originalValue.add(resultValue);
            }

            break;
        }
        // 税込（小数）
        case TAX_INCLUDED_DECIMAL: {
            // 税金の額を求める
            taxPayment = originalValue.multiply(taxPercent);

            // TAX_INCLUDED_DECIMAL: 105 at 8% with THREE_PLACES_OF_DECIMALS gives tax 8.40 and
            // total 113.40, and the whole part 113 is the normal result.
            valueAddedPayment = round(taxPayment, roundingPlaceTypeType, roundingMethodType);

            // ONE_PLACE_OF_DECIMALS is not a case in round, so its default unit of 1 applies and
            // ROUND_DOWN keeps the whole part of the total.
            BigDecimal totalValue = originalValue.add(valueAddedPayment);

            // 小数点以下切り捨て
            resultValue = round(totalValue, RoundingPlaceType.ONE_PLACE_OF_DECIMALS, RoundingMethodType.ROUND_DOWN);

            // 端数を整数にして表示
            if (isDecimalPlaces) {
                // For the fractional result the remainder is scaled to whole digits: 0.40 times
                // 100 with THREE_PLACES_OF_DECIMALS gives 40, and with TWO_PLACES_OF_DECIMALS 0.4
                // times 10 gives 4.
                resultValue = totalValue.subtract(resultValue);

                switch (roundingPlaceTypeType) {
                case TWO_PLACES_OF_DECIMALS:
                    resultValue = resultValue.multiply(new BigDecimal(10));
                    break;

                case THREE_PLACES_OF_DECIMALS:
                    resultValue = resultValue.multiply(new BigDecimal(100));
                    break;

                default:
                    break;
                }

                resultValue = resultValue.setScale(0);
            }

            break;
        }
        // 税抜
        case TAX_EXCLUDED: {
            BigDecimal alpha = taxPercent.add(BigDecimal.ONE);
            // TAX_EXCLUDED takes the tax out of a gross amount: 1080 at 8% gives 1080 x 0.08 /
            // 1.08 = 80 (six decimals, half-even), then net 1000.
            taxPayment = originalValue.multiply(taxPercent).divide(alpha, 6, RoundingMode.HALF_EVEN);

            resultValue = round(taxPayment, roundingPlaceTypeType, roundingMethodType);

            // 税抜金額
            if (!isDecimalPlaces) {
                resultValue = originalValue.subtract(resultValue);
            }

            break;
        }
        // 値引（%）
        case DISCOUNT_PERCENT: {
            // DISCOUNT_PERCENT: 1000 at 20% gives a rounded discount of 200 and a discounted price
            // of 800.
            taxPayment = originalValue.multiply(taxPercent);
            taxPayment = round(taxPayment, roundingPlaceTypeType, roundingMethodType);

            resultValue = taxPayment;

            // 割引後の金額を表示
            if (!isDecimalPlaces) {
                resultValue = originalValue.subtract(taxPayment);
            }

            break;
        }
        // 未知の価格計算種類
        default:
            String message = ExceptionMessages.getFieldValuePriceUnknownCalculationTypeString();
            throw new FieldValueException(message);
        }

        // toPlainString avoids exponent notation for scaled BigDecimals.
        returnValue = resultValue.toPlainString();

        if (calcType == PriceCalculationType.TAX_INCLUDED_DECIMAL) {
            // 端数の場合は桁数に満たない分だけ先頭を0で埋める
            if (isDecimalPlaces) {
                // The fraction is left-padded to its digit count, so 5 with
                // THREE_PLACES_OF_DECIMALS becomes "05".
                int decimalPlaces = 0;
                switch (roundingPlaceTypeType) {
                case TWO_PLACES_OF_DECIMALS:
                    decimalPlaces = 1;
                    break;
                case THREE_PLACES_OF_DECIMALS:
                    decimalPlaces = 2;
                    break;
                default:
                    break;
                }
                while (returnValue.length() < decimalPlaces) {
                    returnValue = "0" + returnValue;
                }
            }
        }
        // 通常はそのまま
        else {
            // 小数点を元の小数点文字に戻す
            if (!delimiter.equals(".")) {
                // Other types convert the dot back to the value's own decimal mark, so "1080.5"
                // becomes "1080,5" for a comma-formatted price.
                returnValue = returnValue.replace(".", delimiter);
            }
        }

        return returnValue;
    }

    // #endregion 価格型

    // #region 日時型

    /**
     * 指定された日時型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 日時型フィールド項目
     * @param isAnotherField 別フィールド用の書式を使うか
     * @return フィールド値文字列
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    private String getDateTimeFieldEntryValue(DateTimeFieldEntry fieldEntry, boolean isAnotherField) throws FieldValueException, UnsupportedEncodingException {
        // Computes the date-time text: picks the additional amount and its unit, moves the
        // finder's date by it, then formats with the entry's normal or alternate pattern and
        // fillings.
        String returnValue = null;

        FormatDateTimeFieldEntryFileData fileData = (FormatDateTimeFieldEntryFileData) fieldEntry.getFileData();
        DateTimeAdditionalValueUnitType fixedUnitType = DateTimeAdditionalValueUnitType.valueOfFileData(fileData.getFixedAdditionalValueUnit());
        DateTimeAdditionalValueUnitType copyUnitType = DateTimeAdditionalValueUnitType.valueOfFileData(fileData.getCopyAdditionalValueUnit());

        String additionalString = null;
        int field;

        // 固定加算値フィールド
        if (fixedUnitType != DateTimeAdditionalValueUnitType.NO_ADDITION) {
            additionalString = getDateTimeAdditionalValue(fieldEntry);
        }
        // コピー加算値フィールド（以降はコピー加算値の単位を使う）
        else if (copyUnitType != DateTimeAdditionalValueUnitType.NO_ADDITION) {
            additionalString = getDateTimeAdditionalValue(fieldEntry);

            // For a copied amount the copy unit decides the calendar field stepped below.
            fixedUnitType = copyUnitType;
        }
        // 加算しない場合
        else {
            fixedUnitType = DateTimeAdditionalValueUnitType.NO_ADDITION;
            // No addition maps to a zero amount on the MILLISECOND field, which the non-zero test
            // below then skips.
            additionalString = "0";
        }

        // 加算値が取得できない場合
        if (additionalString == null) {
            // A null amount makes the whole value null, which the scans treat as no match.
            return null;
        }

        switch (fixedUnitType) {
        case NO_ADDITION: {
            field = Calendar.MILLISECOND;
            break;
        }

        case YEAR: {
            field = Calendar.YEAR;
            break;
        }

        case MONTH: {
            field = Calendar.MONTH;
            break;
        }

        case DAY:
        // DAY and DAY_MINUS_1 both step the day of month; Calendar.add carries into the next month
        // or year.
        case DAY_MINUS_1: {
            field = Calendar.DAY_OF_MONTH;
            break;
        }

        case HOUR: {
            field = Calendar.HOUR_OF_DAY;
            break;
        }

        default: {
            // 未知の日時加算値単位種類
            String message = ExceptionMessages.getFieldValueDateTimeInvalidAdditionalValueUnitString();
            throw new FieldValueException(message);
        }
        }

        int additionalValue = 0;

        try {
            additionalValue = Integer.parseInt(additionalString);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            String message = ExceptionMessages.getFieldValueDateTimeAdditionalValueNotNumberString();
            throw new FieldValueException(message);
        }

        // 日時を取得する
        FormatItemFinder formatItemFinder = getFormatFinder();

        // Real-time entries take getRealTimeDateTime, others the finder's current date-time.
        boolean isRealTimePrinting = fieldEntry.isRealTimePrinting();
        Calendar tempCal;
        if (isRealTimePrinting) {
            tempCal = formatItemFinder.getRealTimeDateTime();
        } else {
            tempCal = formatItemFinder.getCurrentDateTime();
        }

        // 加算値が0以外の場合
        if (additionalValue != 0) {
            // 1日前の場合
            if (fixedUnitType == DateTimeAdditionalValueUnitType.DAY_MINUS_1) {
                // DAY_MINUS_1 adds one day less, so an amount of 3 moves 2 days; an amount of 0
                // skips the step, so no day is taken off then.
                tempCal.add(field, additionalValue - 1);
            }
            // それ以外の場合
            else {
                tempCal.add(field, additionalValue);
            }
        }

        // Calendar型から文字列にフォーマットして返す
        String patternStr;
        int eraAdditionValue;
        FillingType filling;
        FillingType hourFilling;
        FillingType minuteFilling;

        // The alternate pattern and fillings serve the field linked through the another-field ID;
        // the era offset is the same for both.
        if (isAnotherField) {
            patternStr = fileData.getAnotherFieldFormat();
            eraAdditionValue = fileData.getEraAdditionalValue();
            filling = FillingType.valueOfFileData(fileData.getAnotherFieldFilling());
            hourFilling = FillingType.valueOfFileData(fileData.getAnotherFieldHourFilling());
            minuteFilling = FillingType.valueOfFileData(fileData.getAnotherFieldMinuteFilling());
        }
        else {
            patternStr = fileData.getFormat();
            eraAdditionValue = fileData.getEraAdditionalValue();
            filling = FillingType.valueOfFileData(fileData.getFilling());
            hourFilling = FillingType.valueOfFileData(fileData.getHourFilling());
            minuteFilling = FillingType.valueOfFileData(fileData.getMinuteFilling());
        }

        returnValue = formatDateTime(patternStr, tempCal, eraAdditionValue, filling, hourFilling, minuteFilling);

        return returnValue;
    }

    /**
     * 指定された日時型フィールド項目の加算値を取得する
     * 
     * @param fieldEntry 日時型フィールド項目
     * @return 加算値の文字列
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    private String getDateTimeAdditionalValue(DateTimeFieldEntry fieldEntry) throws FieldValueException, UnsupportedEncodingException {
        // Reads the additional amount as an integer string: a fixed unit takes the input or the
        // registered value, a copy unit takes the input or the referenced field's stored value.
        String returnValue = null;

        FormatDateTimeFieldEntryFileData fileData = (FormatDateTimeFieldEntryFileData) fieldEntry.getFileData();
        DateTimeAdditionalValueUnitType fixedUnitType = DateTimeAdditionalValueUnitType.valueOfFileData(fileData.getFixedAdditionalValueUnit());
        DateTimeAdditionalValueUnitType copyUnitType = DateTimeAdditionalValueUnitType.valueOfFileData(fileData.getCopyAdditionalValueUnit());

        String additionalString = null;

        // 固定加算値フィールド
        if (fixedUnitType != DateTimeAdditionalValueUnitType.NO_ADDITION) {
            boolean isFixedAdditionalValueInput = fileData.getFixedAdditionalValueInput();

            // 入力値を扱う場合
            if (isFixedAdditionalValueInput) {
                additionalString = fieldEntry.getValue();

                // 入力値がない場合
                if (additionalString == null) {
                    // 登録値を使用
                    additionalString = fileData.getFixedAdditionalValue();

                    // The registered value goes through checkValue before use.
                    try {
                        // チェック
                        fieldEntry.checkValue(additionalString);
                    }
                    catch (InputCheckException e) {
                        e.printStackTrace();
                        throw new FieldValueException(e.getMessage(), e);
                    }
                }
            }
            // 固定値（登録値）を扱う場合
            else {
                additionalString = fileData.getFixedAdditionalValue();
            }
        }
        // コピー加算値フィールド
        else if (copyUnitType != DateTimeAdditionalValueUnitType.NO_ADDITION) {
            boolean isCopyAdditionalValueInput = fileData.getCopyAdditionalValueInput();

            // 入力値を扱う場合
            if (isCopyAdditionalValueInput) {
                additionalString = fieldEntry.getValue();

                // 入力値がない場合
                if (additionalString == null) {
                    // 参照先の値を使用
                    int referenceFieldIdNumber = fileData.getCopyAdditionalValueCopyFieldIdNumber();
                    // Reading the other field goes through getReferenceFieldValue, so a reference
                    // back to this field is caught as a cycle.
                    byte[] referenceBytes = getReferenceFieldValue(referenceFieldIdNumber);
                    additionalString = getString(referenceBytes);

                    try {
                        // チェック
                        fieldEntry.checkValue(additionalString);
                    }
                    catch (InputCheckException e) {
                        e.printStackTrace();
                        throw new FieldValueException(e.getMessage(), e);
                    }
                }
            }
            // 接続項目にフィールド値を適用する場合
            else {
                int referenceFieldIdNumber = fileData.getCopyAdditionalValueCopyFieldIdNumber();
                byte[] referenceBytes = getReferenceFieldValue(referenceFieldIdNumber);
                additionalString = getString(referenceBytes);
            }
        }

        // 加算値がない場合
        if (additionalString == null) {
            return null;
        }

        int additonalValue = 0;

        try {
            // parseInt normalises the text, so "05" becomes "5"; text such as " 5" is reported as
            // not a number.
            additonalValue = Integer.parseInt(additionalString);
            returnValue = Integer.toString(additonalValue);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            String message = ExceptionMessages.getFieldValueDateTimeAdditionalValueNotNumberString();
            throw new FieldValueException(message, e);
        }

        return returnValue;
    }

    // #endregion 日時型

    // #region 連番型

    /**
     * 指定された連番型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 連番型フィールド項目
     * @return フィールド値文字列
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    private String getSequenceFieldEntryValue(SequenceFieldEntry fieldEntry) throws FieldValueException, UnsupportedEncodingException {
        // Same source priority as text entries without the preset case, followed by checkCharacter
        // on the result, so fixed and copied values are validated as well as input.
        String returnValue = null;

        FormatSequenceFieldEntryFileData fileData = (FormatSequenceFieldEntryFileData) fieldEntry.getFileData();
        int inputLength = fileData.getInputLength();
        String fixedValue = fileData.getFixedValue();
        List<FormatCopyFieldFileData> copyFields = fileData.getCopyFields();

        // 入力値を扱う場合
        if (inputLength > 0) {
            returnValue = fieldEntry.getValue();

            // 入力値がない場合
            if (returnValue == null) {
                // 登録値を使用
                returnValue = fieldEntry.getDefaultValue();

                try {
                    // チェック
                    fieldEntry.checkValue(returnValue);
                }
                catch (InputCheckException e) {
                    e.printStackTrace();
                    throw new FieldValueException(e.getMessage(), e);
                }
            }
        }
        // 固定値（登録値）を扱う場合
        else if (fixedValue.length() > 0) {
            returnValue = fixedValue;
        }
        // 接続項目にフィールド値を適用する場合
        else if (copyFields.size() > 0) {
            byte[] returnValueBytes = getCopyFieldValue(copyFields, null);
            returnValue = getString(returnValueBytes);
        }
        // それ以外の場合
        else {
            // 未知の連番型入力種類
            String message = ExceptionMessages.getFieldValueSequenceInvalidEntryTypeString();
            throw new FieldValueException(message);
        }

        // 文字チェックを行う
        if (returnValue != null) {
            try {
                fieldEntry.checkCharacter(returnValue);
            }
            catch (CharacterCheckException e) {
                e.printStackTrace();
                throw new FieldValueException(e.getMessage(), e);
            }
        }

        return returnValue;
    }

    // #endregion 連番型

    // #region 表引き型

    /**
     * 指定された表引き型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 表引き型フィールド項目
     * @param isGraphicMode 画像ファイル名を取得するか
     * @return フィールド値文字列
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    private String getTableFieldEntryValue(TableFieldEntry fieldEntry, boolean isGraphicMode) throws FieldValueException, UnsupportedEncodingException {
        // Takes the lookup key from the entry's input (by name or ID) or from a referenced field,
        // then looks up the text value or, in graphic mode, an image file name.
        String returnValue = null;

        FormatTableFieldEntryFileData fileData = (FormatTableFieldEntryFileData) fieldEntry.getFileData();
        String inputName = fileData.getInputName();
        if (inputName == null) {
            inputName = "";
        }
        int inputIdNumber = fileData.getInputIdNumber();
        int referenceFieldIdNumber = fileData.getReferenceFieldIdNumber();

        String inputValue = null;

        // 入力値を扱う場合
        if ((inputName.length() > 0) || (inputIdNumber > 0)) {
            inputValue = getTableInputValue(fieldEntry);
        }
        // 参照先のフィールド値を使う場合
        else if (referenceFieldIdNumber > 0) {
            byte[] inputBytes = getReferenceFieldValue(referenceFieldIdNumber);
            inputValue = getString(inputBytes);
        }
        else {
            // 未知の表引き型入力種類
            String message = ExceptionMessages.getFieldValueTableInvalidEntryTypeString();
            throw new FieldValueException(message);
        }

        // No key gives null; an empty key gives "" without a lookup; a key with no matching row
        // throws.
        if (inputValue == null) {
            return null;
        }
        else {
            // 値が空なら空文字列
            if (inputValue.length() <= 0) {
                returnValue = "";
            }
            else {
                try {
                    // 入力値から表を引く
                    if (isGraphicMode) {
                        returnValue = fieldEntry.getTableGraphicFileName(inputValue);
                    }
                    else {
                        returnValue = fieldEntry.getTableTextValue(inputValue);
                    }

                    // 値が見つからない場合
                    if (returnValue == null) {
                        // 不一致
                        String message = ExceptionMessages.getFieldValueTableNoDataString();
                        throw new FieldValueException(message);
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    throw new FieldValueException(e.getMessage(), e);
                }
                catch (InvalidXMLDocumentException e) {
                    e.printStackTrace();
                    throw new FieldValueException(e.getMessage(), e);
                }
            }
        }

        return returnValue;
    }

    /**
     * 指定された表引き型フィールド項目の入力値を取得する
     * 
     * @param fieldEntry 表引き型フィールド項目
     * @return 入力値（入力しない項目の場合はnull）
     * @throws FieldValueException フィールド値取得に失敗した
     */
    private String getTableInputValue(TableFieldEntry fieldEntry) throws FieldValueException {
        // Returns null for entries not configured for input, which getFieldValue(TableFieldEntry,
        // boolean) passes on as no match.
        String inputValue = null;

        FormatTableFieldEntryFileData fileData = (FormatTableFieldEntryFileData) fieldEntry.getFileData();
        String inputName = fileData.getInputName();
        if (inputName == null) {
            inputName = "";
        }
        int inputIdNumber = fileData.getInputIdNumber();

        // 入力値を扱う場合
        if ((inputName.length() > 0) || (inputIdNumber > 0)) {
            inputValue = fieldEntry.getValue();

            // 入力値がない場合
            if (inputValue == null) {
                // 登録値を使用
                inputValue = fieldEntry.getDefaultValue();

                try {
                    // チェック
                    fieldEntry.checkValue(inputValue);
                }
                catch (InputCheckException e) {
                    e.printStackTrace();
                    throw new FieldValueException(e.getMessage(), e);
                }
            }
        }

        return inputValue;
    }

    // #endregion 表引き型

    // #region 画像型

    /**
     * 指定された画像型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 画像型フィールド項目
     * @return フィールド値文字列
     * @throws FieldValueException フィールド値取得に失敗した
     */
    private String getGraphicFieldEntryValue(GraphicFieldEntry fieldEntry) throws FieldValueException {
        // Validates by loading the image even though only the name is returned; a null name
        // becomes "", meaning the entry's embedded or default graphic is used.
        String returnValue = fieldEntry.getValue();
        if (returnValue == null) {
            returnValue = "";
        }

        // 画像を読み込めるか確認する
        getGraphicFieldEntryBitmap(fieldEntry);

        return returnValue;
    }

    /**
     * 指定された画像型フィールド項目の画像を取得する
     * 
     * @param fieldEntry 画像型フィールド項目
     * @return フィールド値画像
     * @throws FieldValueException フィールド値取得に失敗した
     */
    private Bitmap getGraphicFieldEntryBitmap(GraphicFieldEntry fieldEntry) throws FieldValueException {
        // Resolves the image source: without a file name the entry's graphic bytes or its default,
        // with one the named file; empty sources give a Bitmap from the no-argument constructor.
        Bitmap returnValue = null;

        String fileName = fieldEntry.getValue();

        // ファイルの指定がない場合
        if (fileName == null) {
            byte[] pictogramImageBytes = fieldEntry.getGraphic();

            // 画像が設定されていない場合
            if (pictogramImageBytes == null) {
                pictogramImageBytes = fieldEntry.getDefaultGraphic();
            }

            // 内容なし
            if (pictogramImageBytes == null) {
                returnValue = new Bitmap();
            }
            // 0バイト
            else if (pictogramImageBytes.length <= 0) {
                returnValue = new Bitmap();
            }
            else {
                try {
                    returnValue = Bitmap.load(pictogramImageBytes);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // 画像データを変換できませんでした
                    String message = ExceptionMessages.getFieldValueGraphicInvalidBitmapDataString();
                    throw new FieldValueException(message);
                }
            }
        }
        // ファイル名が存在する場合
        else {
            // 値が空なら空の画像
            if (fileName.length() <= 0) {
                returnValue = new Bitmap();
            }
            else {
                try {
                    returnValue = Bitmap.load(fileName);
                }
                catch (FileNotFoundException e) {
                    // 指定されたファイルが見つからなかった
                    e.printStackTrace();
                    String message = String.format(ExceptionMessages.getFieldValueGraphicFileNotFoundString(), fileName);
                    throw new FieldValueException(message);
                }
                catch (IOException e) {
                    // 指定されたファイルは画像ファイルとして読み込めなかった
                    e.printStackTrace();
                    String message = String.format(ExceptionMessages.getFieldValueGraphicInvalidBitmapFileString(), fileName);
                    throw new FieldValueException(message);
                }
            }
        }

        if (returnValue != null) {
            // Limits of 0 or less disable the size check; a 120-pixel-wide image against maxWidth
            // 100 throws.
            int maxWidth = fieldEntry.getMaxWidth();
            int maxHeight = fieldEntry.getMaxHeight();

            int width = returnValue.getWidth();
            int height = returnValue.getHeight();

            // 上限が0以下の場合は無制限
            if (((maxWidth > 0) && (maxWidth < width)) || ((maxHeight > 0) && (maxHeight < height))) {
                // サイズが上限を超えています
                String message = String.format(ExceptionMessages.getFieldValueGraphicSizeTooLargeString(), maxWidth, maxHeight);
                throw new FieldValueException(message);
            }
        }

        return returnValue;
    }

    // #endregion 画像型

    // #region バイナリ型

    /**
     * 指定されたバイナリ型フィールド項目のフィールド値バイト列を取得する
     * 
     * @param fieldEntry バイナリ型フィールド項目
     * @return フィールド値バイト列
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    private byte[] getBinaryFieldEntryValue(BinaryFieldEntry fieldEntry) throws FieldValueException, UnsupportedEncodingException {
        byte[] returnValue = null;

        FormatBinaryFieldEntryFileData fileData = (FormatBinaryFieldEntryFileData) fieldEntry.getFileData();
        byte[] fixedValue = fileData.getFixedValue();
        List<FormatCopyFieldFileData> copyFields = fileData.getCopyFields();

        // 固定値（登録値）を扱う場合
        if (fixedValue.length > 0) {
            // A non-empty fixed byte array takes precedence over copy fields.
            returnValue = fixedValue;
        }
        // 接続項目にフィールド値を適用する場合
        else if (copyFields.size() > 0) {
            byte[] returnValueBytes = getCopyFieldValue(copyFields, null);
            returnValue = returnValueBytes;
        }
        // それ以外の場合
        else {
            // 未知のバイナリ型入力種類
            String message = ExceptionMessages.getFieldValueBinaryInvalidEntryTypeString();
            throw new FieldValueException(message);
        }

        return returnValue;
    }

    // #endregion バイナリ型

    // #region 数量型

    /**
     * 指定された数量型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry 数量型フィールド項目
     * @return フィールド値文字列
     * @throws FieldValueException フィールド値取得に失敗した
     */
    private String getQuantityFieldEntryValue(QuantityFieldEntry fieldEntry) throws FieldValueException {
        String returnValue = null;

        FormatQuantityFieldEntryFileData fileData = (FormatQuantityFieldEntryFileData) fieldEntry.getFileData();
        int inputLength = fileData.getInputLength();
        // A fixed quantity of 0 or less counts as not set, so without input the entry then has no
        // valid source.
        int fixedValue = fileData.getFixedValue();

        // 入力値を扱う場合
        if (inputLength > 0) {
            returnValue = fieldEntry.getValue();

            // 入力値がない場合
            if (returnValue == null) {
                // 登録値を使用
                returnValue = fieldEntry.getDefaultValue();

                try {
                    // チェック
                    fieldEntry.checkValue(returnValue);
                }
                catch (InputCheckException e) {
                    e.printStackTrace();
                    throw new FieldValueException(e.getMessage(), e);
                }
            }
        }
        // 固定値（登録値）を扱う場合
        else if (fixedValue > 0) {
            returnValue = Integer.toString(fixedValue);
        }
        // それ以外の場合
        else {
            // 未知の数量型入力種類
            String message = ExceptionMessages.getFieldValueQuantityInvalidEntryTypeString();
            throw new FieldValueException(message);
        }

        return returnValue;
    }

    // #endregion 数量型

    // #region プリセット番号型

    /**
     * 指定されたプリセット（番号）型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry プリセット（番号）型フィールド項目
     * @return フィールド値文字列
     * @throws FieldValueException フィールド値取得に失敗した
     */
    private String getPresetNoFieldEntryValue(PresetNumberFieldEntry fieldEntry) throws FieldValueException {
        String returnValue = null;

        // Taken as is, with no default value or check.
        returnValue = fieldEntry.getValue();

        return returnValue;
    }

    // #endregion プリセット番号型

    // #region プリセット名称型

    /**
     * 指定されたプリセット（名称）型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry プリセット（名称）型フィールド項目
     * @return フィールド値文字列
     * @throws FieldValueException フィールド値取得に失敗した
     */
    private String getPresetNameFieldEntryValue(PresetNameFieldEntry fieldEntry) throws FieldValueException {
        String returnValue = null;

        returnValue = fieldEntry.getValue();

        return returnValue;
    }

    // #endregion プリセット名称型

    // #region プリンタ番号型

    /**
     * 指定されたプリンタ番号型フィールド項目のフィールド値文字列を取得する
     * 
     * @param fieldEntry プリンタ番号型フィールド項目
     * @return フィールド値文字列
     * @throws FieldValueException フィールド値取得に失敗した
     */
    private String getPrinterNoFieldEntryValue(PrinterNoFieldEntry fieldEntry) throws FieldValueException {
        String returnValue = null;

        returnValue = fieldEntry.getValue();

        return returnValue;
    }

    // #endregion プリンタ番号型

    // #region 共通

    /**
     * 指定されたコピー項目のフィールド値を、直前の値のバイト列に適用したバイト列を取得する
     * 
     * @param copyFields コピー項目のリスト
     * @param previousValueBytes 直前の値のバイト列（不要の場合はnull）
     * @return 適用後のバイト列
     * @throws FieldValueException フィールド値取得に失敗した
     * @throws UnsupportedEncodingException 文字列をバイト列に変換する事ができない
     */
    private byte[] getCopyFieldValue(List<FormatCopyFieldFileData> copyFields, byte[] previousValueBytes) throws FieldValueException, UnsupportedEncodingException {
        // 親リストを作成
        ArrayList<FieldValue> parents = new ArrayList<FieldValue>(mParents);
        // 親リストに自分自身を追加
        parents.add(this);

        // Applies copy fields in list order onto the base, each result becoming the base of the
        // next; a null base starts empty.
        byte[] returnValueBytes = previousValueBytes;

        if (returnValueBytes == null) {
            returnValueBytes = new byte[0];
        }

        for (FormatCopyFieldFileData copyField : copyFields) {
            int fieldIdNumber = copyField.getCopyFieldIdNumber();
            // The referenced field's stored bytes are fetched through getReferenceFieldValue,
            // which carries the cycle check.
            byte[] referenceBytes = getReferenceFieldValue(fieldIdNumber);

            // Source and destination positions are 1-based in the file data; a position of 0 or
            // less is rejected.
            int sourceStartPosition = copyField.getSourceStartPosition() - 1;

            if (sourceStartPosition < 0) {
                // 接続の開始位置が不正です
                String message = ExceptionMessages.getFieldValueCopyFieldInvalidSourceStartPositionString();
                throw new FieldValueException(message);
            }

            int destinationStartPosition = copyField.getDestinationStartPosition() - 1;
            int copyLength = copyField.getLength();

            if (destinationStartPosition < 0) {
                // 接続された項目を挿入する位置が不正です
                String message = ExceptionMessages.getFieldValueCopyFieldInvalidDestinationStartPositionString();
                throw new FieldValueException(message);
            }

            FillingType filling = FillingType.valueOfFileData(copyField.getFilling());

            // copyBytes receives the source offset, destination offset, length and filling type of
            // this copy.
            byte[] subReturnValue = copyBytes(referenceBytes, sourceStartPosition, returnValueBytes, destinationStartPosition, copyLength, filling);
            returnValueBytes = subReturnValue;
        }

        return returnValueBytes;
    }

    // #endregion 共通

    // #endregion フィールド項目種類

    // #region チェックディジット

    /**
     * バイト列から価格チェックディジットを取得する
     * 
     * @param bytes 4桁のバイト列
     * @return 価格チェックディジットのバイト列
     * @throws BarcodeCheckDigitException 価格チェックディジット処理に失敗した
     */
    private static byte[] getPriceCheckDigit(byte[] bytes) throws BarcodeCheckDigitException {
        // Computes a one-digit price check digit from exactly four ASCII digits, weighting them 2,
        // 2, 3 and 5 and returning three times the resulting sum modulo 10; a non-digit or a
        // length other than four aborts.
        byte[] returnValue = null;

        try {
            // US-ASCII decoding keeps one char per byte, so the length test below counts bytes.
            String filteredString = new String(bytes, "US-ASCII");

            char[] array = filteredString.toCharArray();

            // 4桁以外の場合
            if (array.length != 4) {
                throw new BarcodeCheckDigitException();
            }

            int sum = 0;
            for (int i = 0; i < array.length; i++) {
                String charValue = Character.toString(array[i]);

                int ai = 0;

                try {
                    ai = Integer.parseInt(charValue);
                }
                // 数値文字列に変換できなかった場合
                catch (NumberFormatException e) {
                    e.printStackTrace();
                    throw new BarcodeCheckDigitException(e);
                }

                int si = 0;

                // 桁ごとの重み
                switch (i) {
                case 0:
                case 1:
                    si = 2;
                    break;
                case 2:
                    si = 3;
                    break;
                case 3:
                    si = 5;
                    break;
                default:
                    // 未知の桁
                    throw new BarcodeCheckDigitException();
                }

                int value = ai * si;

                // 1・2・4桁目は重み付けした値から十の位を引く
                if ((i == 0) || (i == 1) || (i == 3)) {
                    int d1 = value / 10;
                    int d2 = value - d1;
                    value = d2;
                }

                sum += value;
            }

            int checkDigit = 3 * sum % 10;

            String checkDigitString = Integer.toString(checkDigit);
            returnValue = checkDigitString.getBytes("US-ASCII");
        }
        catch (UnsupportedEncodingException e) {
            // ここはエンコードがUS-ASCIIであれば発生しない
            e.printStackTrace();
            throw new BarcodeCheckDigitException(e);
        }

        return returnValue;
    }

    /**
     * バイト列からMOD10チェックディジット（重み 3）を取得する
     * 
     * @param bytes バイト列
     * @return チェックディジットのバイト列
     * @throws BarcodeCheckDigitException MOD10チェックディジット処理に失敗した
     */
    private static byte[] getModulus10Weight3CheckDigit(byte[] bytes) throws BarcodeCheckDigitException {
        // Weighted sum modulo 10: digits at odd positions counted from the right are tripled and
        // the result completes the sum to a multiple of 10. Example: "12345" gives 3 + 2 + 9 + 4 +
        // 15 = 33, so the digit is 7.
        byte[] returnValue = null;

        try {
            String filteredString = new String(bytes, "US-ASCII");

            char[] array = filteredString.toCharArray();

            int sum = 0;
            for (int i = 0; i < array.length; i++) {
                String charValue = Character.toString(array[i]);

                int value = 0;

                try {
                    value = Integer.parseInt(charValue);
                }
                // 数値文字列に変換できなかった場合
                catch (NumberFormatException e) {
                    e.printStackTrace();
                    throw new BarcodeCheckDigitException(e);
                }

                // 右端から数えて奇数番目の桁に3を掛ける
                if (((array.length - i) % 2) != 0) {
                    value *= 3;
                }
                sum += value;
            }

            int checkDigit = sum % 10;
            // A remainder of 0 gives digit 0 rather than 10.
            if (checkDigit != 0) {
                checkDigit = 10 - checkDigit;
            }

            String checkDigitString = Integer.toString(checkDigit);
            returnValue = checkDigitString.getBytes("US-ASCII");
        }
        catch (UnsupportedEncodingException e) {
            // ここはエンコードがUS-ASCIIであれば発生しない
            e.printStackTrace();
            throw new BarcodeCheckDigitException(e);
        }

        return returnValue;
    }

    /**
     * バイト列からMOD10チェックディジット（UPC-E用）を取得する
     * 
     * @param bytes バイト列
     * @return チェックディジットのバイト列
     * @throws BarcodeCheckDigitException MOD10チェックディジット処理に失敗した
     */
    public static byte[] getModulus10UPCECheckDigit(byte[] bytes) throws BarcodeCheckDigitException {
        // Takes exactly six characters, expands them to ten by inserting zeros where the sixth
        // character says, and computes the weight-3 digit over the expansion.
        byte[] returnValue = null;
        try {
            String filteredString = new String(bytes, "US-ASCII");

            // UPC-Eは6桁を基準に処理
            String upcStr = filteredString;

            if (upcStr.length() != 6) {
                throw new BarcodeCheckDigitException();
            }

            // 最後の桁で展開方法が決まる
            String lastDigit = upcStr.substring(5, 6);

            String conversionUpcStr = null;

            // Example: "123454" ends in 4, so it expands to "1234" + "00000" + "5" = "1234000005".
            if (lastDigit.equals("4")) {
                conversionUpcStr = upcStr.substring(0, 4) + "00000" + upcStr.substring(4, 5);
            }
            else if (lastDigit.equals("3")) {
                conversionUpcStr = upcStr.substring(0, 3) + "00000" + upcStr.substring(3, 5);
            }
            else if (lastDigit.equals("0") || lastDigit.equals("1") || lastDigit.equals("2")) {
                // Ending in 0, 1 or 2, the last digit moves to third place: "123450" becomes "12"
                // + "0" + "0000" + "345".
                conversionUpcStr = upcStr.substring(0, 2) + lastDigit + "0000" + upcStr.substring(2, 5);
            }
            else {
                // 4桁の0を挟んで展開する
                conversionUpcStr = upcStr.substring(0, 5) + "0000" + lastDigit;
            }

            bytes = conversionUpcStr.getBytes("US-ASCII");

            // 展開後の値に対してMOD10（重み 3）で計算する
            returnValue = getModulus10Weight3CheckDigit(bytes);

        }
        catch (UnsupportedEncodingException e) {
            // ここはエンコードがUS-ASCIIであれば発生しない
            e.printStackTrace();
            throw new BarcodeCheckDigitException(e);
        }

        return returnValue;
    }

    /**
     * バイト列からMOD43チェックディジット（CODE39用）を取得する
     * 
     * @param bytes バイト列
     * @return チェックディジットのバイト列
     * @throws BarcodeCheckDigitException MOD43チェックディジット処理に失敗した
     */
    public static byte[] getModulus43CheckDigit(byte[] bytes) throws BarcodeCheckDigitException {
        // Sums the table value of each character (0-9, A-Z, then - . space $ / + %) and maps the
        // sum modulo 43 back to a character; "AB" gives 10 + 11 = 21, the character L.
        byte[] returnValue = null;

        try {
            String filteredString = new String(bytes, "US-ASCII");

            char[] array = filteredString.toCharArray();

            // 1文字以上必要
            if (array.length < 1) {
                throw new BarcodeCheckDigitException();
            }

            int sum = 0;
            for (char charValue : array) {
                Character character = Character.valueOf(charValue);

                Integer value = Modulus43CheckDigitCharacter.getNumber(character);

                // A character outside the table, such as a lowercase letter, aborts.
                if (value == null) {
                    throw new BarcodeCheckDigitException();
                }

                sum += value;
            }

            int digit = sum % 43;
            Character character = Modulus43CheckDigitCharacter.getCharacter(digit);

            if (character == null) {
                throw new BarcodeCheckDigitException();
            }

            String checkDigitString = character.toString();

            returnValue = checkDigitString.getBytes("US-ASCII");
        }
        catch (UnsupportedEncodingException e) {
            // ここはエンコードがUS-ASCIIであれば発生しない
            e.printStackTrace();
            throw new BarcodeCheckDigitException(e);
        }

        return returnValue;
    }

    /**
     * バイト列からCHECK7 DRチェックディジットを取得する
     * 
     * @param bytes バイト列
     * @return チェックディジットのバイト列
     * @throws BarcodeCheckDigitException CHECK7 DRチェックディジット処理に失敗した
     */
    private static byte[] getCheck7DRCheckDigit(byte[] bytes) throws BarcodeCheckDigitException {
        // Computes the digit string's value modulo 7 one digit at a time, so long inputs stay
        // within int range: "123" runs 1, 12 mod 7 = 5, 53 mod 7 = 4, giving 4.
        byte[] returnValue = null;

        try {
            String filteredString = new String(bytes, "US-ASCII");

            char[] array = filteredString.toCharArray();

            // 1文字以上必要
            if (array.length < 1) {
                throw new BarcodeCheckDigitException();
            }

            int sum = 0;
            for (char charValue : array) {
                Character character = Character.valueOf(charValue);

                Integer value = null;

                String subCharValue = Character.toString(character);

                try {
                    value = Integer.parseInt(subCharValue);
                }
                // 数値文字列に変換できなかった場合
                catch (NumberFormatException e) {
                    throw new BarcodeCheckDigitException(e);
                }

                sum *= 10;
                sum += value;
                sum %= 7;
            }

            int digit = sum;

            String checkDigitString = Integer.toString(digit);

            returnValue = checkDigitString.getBytes("US-ASCII");
        }
        catch (UnsupportedEncodingException e) {
            // ここはエンコードがUS-ASCIIであれば発生しない
            e.printStackTrace();
            throw new BarcodeCheckDigitException(e);
        }

        return returnValue;
    }

    // #endregion チェックディジット

    /**
     * 指定された位と方法で丸める
     * 
     * @param value 丸める値
     * @param roundingPlace 丸める位
     * @param roundingMethod 丸め方法
     * @return 丸めた値
     */
    private static BigDecimal round(BigDecimal value, RoundingPlaceType roundingPlace, RoundingMethodType roundingMethod) {
        // 丸める単位
        BigDecimal unit;
        // Rounds to a multiple of the unit: TWO_PLACES_OF_DECIMALS keeps one decimal,
        // THREE_PLACES_OF_DECIMALS two, ONES_PLACE tens and TENS_PLACE hundreds, other places
        // whole units. Example: 1234 at ONES_PLACE half-up gives 1230, and 123.456 at
        // TWO_PLACES_OF_DECIMALS gives 123.5.
        switch (roundingPlace) {
        case TWO_PLACES_OF_DECIMALS:
            unit = new BigDecimal("0.1");
            break;
        case THREE_PLACES_OF_DECIMALS:
            unit = new BigDecimal("0.01");
            break;
        case TENS_PLACE:
            unit = new BigDecimal("100");
            break;
        case ONES_PLACE:
            unit = new BigDecimal("10");
            break;
        default:
            unit = new BigDecimal("1");
            break;
        }

        BigDecimal targetValue = value;
        RoundingMode roundingMode;
        // ROUND_DOWN and ROUND_UP move toward and away from zero.
        switch (roundingMethod) {
        case ROUND_DOWN:
            roundingMode = RoundingMode.DOWN;
            break;
        case ROUND_UP:
            roundingMode = RoundingMode.UP;
            break;
        case ROUND_UP_FIRST_DECIMAL_PLACE: {
            // 小数第2位以下を切り捨ててから切り上げる
            BigDecimal firstDecimalPlace = new BigDecimal("0.1");
            // ROUND_UP_FIRST_DECIMAL_PLACE drops digits after the first decimal before rounding
            // up, so 10.05 to whole units gives 10 where plain ROUND_UP gives 11.
            targetValue = targetValue.divide(firstDecimalPlace, 0, RoundingMode.DOWN).multiply(firstDecimalPlace);
            roundingMode = RoundingMode.UP;
            break;
        }
        default:
            // Unlisted methods round half up.
            roundingMode = RoundingMode.HALF_UP;
            break;
        }

        // The result's scale follows the unit: dividing to scale 0 and multiplying back by 0.1
        // leaves one decimal place.
        return targetValue.divide(unit, 0, roundingMode).multiply(unit);
    }

    /**
     * 書式文字列に従って日時を文字列にする
     * 
     * @param format 書式文字列
     * @param calendar 日時
     * @param eraAdditionalValue WWの年に加算する値
     * @param filling 月・日の埋め方
     * @param hourFilling 時の埋め方
     * @param minuteFilling 分の埋め方
     * @return 日時文字列
     */
    private static String formatDateTime(String format, Calendar calendar, int eraAdditionalValue, FillingType filling, FillingType hourFilling,
            FillingType minuteFilling) {
        // Replaces tokens in the pattern with String.replace, which substitutes every occurrence,
        // so the order of replacement decides overlaps; the weekday token a goes first so later
        // inserted text is not rewritten, and Sunday-based DAY_OF_WEEK minus 1 gives 0 for Sunday
        // up to 6 for Saturday.
        String returnValue = format;

        // 曜日（日曜日を0とする）
        returnValue = returnValue.replace("a", Integer.toString(calendar.get(Calendar.DAY_OF_WEEK) - 1));

        // 年（4桁）
        int year = calendar.get(Calendar.YEAR);
        // YYYY goes before YY so a four-letter token is not consumed as two two-letter ones; the
        // year is right-aligned with spaces to width 4.
        returnValue = returnValue.replace("YYYY", String.format(getNumberFillingFormat(FillingType.ALIGN_RIGHT_WITH_SPACE, 4), year));

        // 年（下2桁）
        returnValue = returnValue.replace("YY", String.format(getNumberFillingFormat(FillingType.ALIGN_RIGHT_WITH_ZERO, 2), year % 100));

        // 加算値を加えた年（下2桁）
        int eraYear = (year + eraAdditionalValue) % 100;
        // WW adds the era offset to the full year and keeps the last two digits, right-aligned
        // with spaces.
        returnValue = returnValue.replace("WW", String.format(getNumberFillingFormat(FillingType.ALIGN_RIGHT_WITH_SPACE, 2), eraYear));

        // 月
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthName;
        switch (month) {
        case 1:
            monthName = "JAN";
            break;
        case 2:
            monthName = "FEB";
            break;
        case 3:
            monthName = "MAR";
            break;
        case 4:
            monthName = "APR";
            break;
        case 5:
            monthName = "MAY";
            break;
        case 6:
            monthName = "JUN";
            break;
        case 7:
            monthName = "JUL";
            break;
        case 8:
            monthName = "AUG";
            break;
        case 9:
            monthName = "SEP";
            break;
        case 10:
            monthName = "OCT";
            break;
        case 11:
            monthName = "NOV";
            break;
        case 12:
            monthName = "DEC";
            break;
        default:
            monthName = "   ";
            break;
        }
        // MMM precedes MM so month names are not broken into two-digit months; months and days use
        // the caller's filling, so 3 with zero fill is "03" and with left space fill "3 ".
        returnValue = returnValue.replace("MMM", monthName);
        returnValue = returnValue.replace("MM", String.format(getNumberFillingFormat(filling, 2), month));

        // 日
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        returnValue = returnValue.replace("DD", String.format(getNumberFillingFormat(filling, 2), day));

        // 時（24時間制）
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // hh is the 24-hour hour and HH the 12-hour one, for which Calendar.HOUR gives 0 at noon
        // and midnight.
        returnValue = returnValue.replace("hh", String.format(getNumberFillingFormat(hourFilling, 2), hourOfDay));

        // 時（12時間制）
        int hour = calendar.get(Calendar.HOUR);
        returnValue = returnValue.replace("HH", String.format(getNumberFillingFormat(hourFilling, 2), hour));

        // 分
        int minute = calendar.get(Calendar.MINUTE);
        returnValue = returnValue.replace("mm", String.format(getNumberFillingFormat(minuteFilling, 2), minute));

        // 午前・午後
        int amPm = calendar.get(Calendar.AM_PM);
        // TTTT precedes TT so the longer token is matched first; tt gives lowercase am or pm.
        returnValue = returnValue.replace("TTTT", (amPm == Calendar.AM) ? "\u5348\u524d" : "\u5348\u5f8c");
        returnValue = returnValue.replace("TT", (amPm == Calendar.AM) ? "AM" : "PM");
        returnValue = returnValue.replace("tt", (amPm == Calendar.AM) ? "am" : "pm");

        return returnValue;
    }

    /**
     * 埋め方に応じた数値の書式文字列を取得する
     * 
     * @param filling 埋め方
     * @param digits 桁数
     * @return 書式文字列
     */
    private static String getNumberFillingFormat(FillingType filling, int digits) {
        // Returns a String.format pattern: width 2 gives "%-2d", "%2d" or "%02d" for left space,
        // right space and right zero filling; other filling types give "%d" with no padding.
        String digitsString = Integer.toString(digits);

        switch (filling) {
        case ALIGN_LEFT_WITH_SPACE:
            return "%-" + digitsString + "d";
        case ALIGN_RIGHT_WITH_SPACE:
            return "%" + digitsString + "d";
        case ALIGN_RIGHT_WITH_ZERO:
            return "%0" + digitsString + "d";
        default:
            return "%d";
        }
    }

    /**
     * 指定された画像型フィールド項目の印字値文字列を取得する
     * 
     * @param fieldEntry 画像型フィールド項目
     * @param value フィールド値文字列
     * @return 印字値文字列
     */
    protected String getPrintValue(GraphicFieldEntry fieldEntry, String value) {
        // These protected hooks return the value unchanged here; both scans call them for each
        // matched entry of their type.
        return value;
    }

    /**
     * 指定されたプリセット（名称）型フィールド項目の印字値文字列を取得する
     * 
     * @param fieldEntry プリセット（名称）型フィールド項目
     * @param value フィールド値文字列
     * @return 印字値文字列
     */
    protected String getPrintValue(PresetNameFieldEntry fieldEntry, String value) {
        return value;
    }

    /**
     * 指定されたプリセット（番号）型フィールド項目の印字値文字列を取得する
     * 
     * @param fieldEntry プリセット（番号）型フィールド項目
     * @param value フィールド値文字列
     * @return 印字値文字列
     */
    protected String getPrintValue(PresetNumberFieldEntry fieldEntry, String value) {
        return value;
    }

    /**
     * 指定されたプリンタ番号型フィールド項目の印字値文字列を取得する
     * 
     * @param fieldEntry プリンタ番号型フィールド項目
     * @param value フィールド値文字列
     * @return 印字値文字列
     */
    protected String getPrintValue(PrinterNoFieldEntry fieldEntry, String value) {
        return value;
    }

    /**
     * 指定された数量型フィールド項目の印字値文字列を取得する
     * 
     * @param fieldEntry 数量型フィールド項目
     * @param value フィールド値文字列
     * @return 印字値文字列
     */
    protected String getPrintValue(QuantityFieldEntry fieldEntry, String value) {
        return value;
    }

    /**
     * 指定された連番型フィールド項目の印字値文字列を取得する
     * 
     * @param fieldEntry 連番型フィールド項目
     * @param value フィールド値文字列
     * @return 印字値文字列
     */
    protected String getPrintValue(SequenceFieldEntry fieldEntry, String value) {
        return value;
    }

    /**
     * 指定された表引き型フィールド項目の印字値文字列を取得する
     * 
     * @param fieldEntry 表引き型フィールド項目
     * @param value フィールド値文字列
     * @return 印字値文字列
     */
    protected String getPrintValue(TableFieldEntry fieldEntry, String value) {
        return value;
    }

    /**
     * 指定されたバーコード型フィールド項目の印字値バイト列を取得する
     * 
     * @param fieldEntry バーコード型フィールド項目
     * @param valueBytes フィールド値バイト列
     * @return 印字値バイト列
     */
    protected byte[] getPrintValue(BarcodeFieldEntry fieldEntry, byte[] valueBytes) {
        // Barcode printed bytes equal the stored bytes here, so the empty-barcode test in the
        // scans depends on the stored value.
        return valueBytes;
    }

    /**
     * 指定されたバイナリ型フィールド項目の印字値バイト列を取得する
     * 
     * @param fieldEntry バイナリ型フィールド項目
     * @param valueBytes フィールド値バイト列
     * @return 印字値バイト列
     */
    protected byte[] getPrintValue(BinaryFieldEntry fieldEntry, byte[] valueBytes) {
        return valueBytes;
    }

    /**
     * 指定された文字列型フィールド項目の印字値バイト列を取得する
     * 
     * @param fieldEntry 文字列型フィールド項目
     * @param valueBytes フィールド値バイト列
     * @return 印字値バイト列
     */
    protected byte[] getPrintValueBytes(TextFieldEntry fieldEntry, byte[] valueBytes) {
        return valueBytes;
    }

    /**
     * 指定された文字列型フィールド項目の印字値文字列を取得する
     * 
     * @param fieldEntry 文字列型フィールド項目
     * @param value フィールド値文字列
     * @return 印字値文字列
     */
    protected String getPrintValueString(TextFieldEntry fieldEntry, String value) {
        return value;
    }

    /**
     * Modulus43チェックディジット変換用文字クラス
     */
    private static class Modulus43CheckDigitCharacter {

        /** 文字と番号の対応マップ */
        private static TreeMap<Integer, Character> mMap;

        /**
         * 指定された文字を対応する値に変換して取得する
         * 
         * @param character 文字
         * @return 対応する値
         */
        public static Integer getNumber(Character character) {
            // The map is built on first use by whichever getter runs first.
            if (mMap == null) {
                constractMap();
            }

            Integer returnValue = null;

            // The map is keyed by number, so finding a character's number is a linear scan of its
            // entries.
            for (Map.Entry<Integer, Character> entry : mMap.entrySet()) {
                if (entry.getValue().equals(character)) {
                    returnValue = entry.getKey();
                    break;
                }
            }

            return returnValue;
        }

        /**
         * 指定された値を対応する文字に変換して取得する
         * 
         * @param num 値
         * @return 対応する文字
         */
        public static Character getCharacter(int num) {
            if (mMap == null) {
                constractMap();
            }

            Character returnValue = null;

            // Direct key lookup; sums taken modulo 43 fall within 0 to 42.
            returnValue = mMap.get(num);

            return returnValue;
        }

        /**
         * マップを作成する
         */
        private static void constractMap() {
            // Number-to-character table for the modulo-43 check: digits as 0-9, letters A-Z as
            // 10-35, then seven symbols as 36-42.
            mMap = new TreeMap<Integer, Character>();
            mMap.put(0, '0');
            mMap.put(1, '1');
            mMap.put(2, '2');
            mMap.put(3, '3');
            mMap.put(4, '4');
            mMap.put(5, '5');
            mMap.put(6, '6');
            mMap.put(7, '7');
            mMap.put(8, '8');
            mMap.put(9, '9');
            mMap.put(10, 'A');
            mMap.put(11, 'B');
            mMap.put(12, 'C');
            mMap.put(13, 'D');
            mMap.put(14, 'E');
            mMap.put(15, 'F');
            mMap.put(16, 'G');
            mMap.put(17, 'H');
            mMap.put(18, 'I');
            mMap.put(19, 'J');
            mMap.put(20, 'K');
            mMap.put(21, 'L');
            mMap.put(22, 'M');
            mMap.put(23, 'N');
            mMap.put(24, 'O');
            mMap.put(25, 'P');
            mMap.put(26, 'Q');
            mMap.put(27, 'R');
            mMap.put(28, 'S');
            mMap.put(29, 'T');
            mMap.put(30, 'U');
            mMap.put(31, 'V');
            mMap.put(32, 'W');
            mMap.put(33, 'X');
            mMap.put(34, 'Y');
            mMap.put(35, 'Z');
            mMap.put(36, '-');
            mMap.put(37, '.');
            mMap.put(38, ' ');
            mMap.put(39, '$');
            mMap.put(40, '/');
            mMap.put(41, '+');
            mMap.put(42, '%');
            mMap.put(43, '\0');
        }
    }

    /**
     * チェックディジットの種類を定義する列挙型
     */
    private enum CheckDigitType {

        /** なし */
        NONE,
        /** MOD10チェックディジット（3） */
        MODULUS10_3,
        /** MOD10チェックディジット（UPC-E用） */
        MODULUS10_UPCE,
        /** MOD43チェックディジット（CODE39） */
        MODULUS43,
        /** CHECK7 DRチェックディジット */
        CHECK7_DR,
        /** MOD10チェックディジット（EAN13用・価格あり） */
        MODULUS10_3_WITH_PRICE;

        /**
         * 指定された{@link BarcodeType}種類に対応するチェックディジットの種類を取得する
         * 
         * @param type {@link BarcodeType}種類
         * @return 指定された{@link BarcodeType}種類に対応するチェックディジットの種類
         */
        public static CheckDigitType valueFromBarcodeType(BarcodeType type) {
            // Maps barcode types to their check digit scheme: GS1_DATA_BAR, ITF, EAN13, EAN8 and
            // UPC_A use weight-3 modulo 10, EAN13_PRICE adds the price digit, NW_7 uses modulo 7,
            // CODE39 modulo 43 and UPC_E its expanded form; other types get NONE.
            CheckDigitType returnValue = NONE;

            switch (type) {
            // MOD10
            case GS1_DATA_BAR:
            case ITF:
            case EAN13:
            case EAN8:
            case UPC_A:
                returnValue = MODULUS10_3;
                break;
            // 価格あり
            case EAN13_PRICE:
                returnValue = MODULUS10_3_WITH_PRICE;
                break;
            // CHECK7 DR
            case NW_7:
                returnValue = CHECK7_DR;
                break;
            // MOD43
            case CODE39:
                returnValue = MODULUS43;
                break;
            case UPC_E:
                returnValue = MODULUS10_UPCE;
                break;
            default:
                // その他はチェックディジット無し
                returnValue = NONE;
                break;
            }

            return returnValue;
        }
    }
}
