/*
 * Represents one print format read from an XML file and turns its file data into a list of typed
 * format items that callers query and fill in. Number, name, size, gaps, flags and print direction
 * come from the FormatFileData that getFileData returns, with fixed defaults when it returns null.
 * getItems builds the FormatItem list from the file's entries on its first call and caches it, and
 * every item query filters that cached list in file order. Input values reach the FieldEntry items
 * either by position or by field name, and a failure is rethrown with that item's position or
 * name. load clears the cached items, charset and per-print overrides before reading again, so all
 * later results follow the newly read data.
 */
package jp.co.telrinia.smapri;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.telrinia.charset.IBM00858Charset;

/**
 * 印字フォーマットです。
 *
 */
public class Format extends XMLFormatFile {
    /**
     * 番号（フォーマット選択に用いるフォーマットの番号です）。
     */
    private int mIdNumber;
    /**
     * 名称（フォーマット選択に用いるフォーマットの名称です）。
     */
    private String mName;
    /**
     * 検索用名称。
     */
    private String mSearchName;
    /**
     * 検索用バーコード。
     */
    private String mSearchBarcode;
    /**
     * グループ。
     */
    private String mGroup;
    /**
     * プロジェクトからデータベースを検索するためのFinder
     */
    private ProjectItemFinder mProjectFinder;
    /**
     * フォーマットの項目
     */
    private ArrayList<FormatItem> mItems;
    /**
     * 現在日時。
     */
    private Calendar mCurrentDateTime;
    /**
     * 現在時刻。
     */
    private Calendar mRealTimeDateTime;
    /**
     * Tax rate set by a caller for this format. While it is null, getTaxDiscountPercent falls back
     * to the file data's value, and load sets it back to null.
     */
    private BigDecimal mTaxDiscountPercent;
    /**
     * Consumption tax value set by a caller. While it is null, getTax2 falls back to the file
     * data's value, and load sets it back to null.
     */
    private BigDecimal mTax2;
    /**
     * Flag that only isAllowNoPrice and setAllowNoPrice touch in this class, apart from load,
     * which sets it back to false.
     */
    private boolean mIsAllowNoPrice;
    /**
     * 使用する文字セット（初回取得時に決定されます）。
     */
    private Charset mCharset;
    /** serialVersionUID **/
    private static final long serialVersionUID = 9023310834776153644L;

    /**
     * フォーマットを構築します。
     *
     * @param path フォーマットのファイルパス
     * @param searchName 検索用名称
     * @param searchBarcode 検索用バーコード
     * @param index Index
     */
    public Format(String path, String searchName, String searchBarcode, Index index) {
        // Each of the four constructors gives the same starting state. They differ only in whether
        // the source is a path or a File and whether a group is stored. Each one builds its own
        // ProjectItemFinder over the given index, and every cache starts as null so the first
        // getter call can fill it.
        super(path);
        mIdNumber = 0;
        mName = null;
        mSearchName = searchName;
        mSearchBarcode = searchBarcode;
        mGroup = null;
        mProjectFinder = new ProjectItemFinder(index);
        mItems = null;
        mCurrentDateTime = null;
        mRealTimeDateTime = null;
        mTaxDiscountPercent = null;
        mTax2 = null;
        mIsAllowNoPrice = false;
        mCharset = null;
    }

    /**
     * フォーマットを構築します。
     *
     * @param path フォーマットのファイルパス
     * @param searchName 検索用名称
     * @param searchBarcode 検索用バーコード
     * @param group グループ
     * @param index Index
     */
    public Format(String path, String searchName, String searchBarcode, String group, Index index) {
        // Same as the path constructor without a group, except that the group is kept. The
        // constructors without a group leave getGroup returning null.
        super(path);
        mIdNumber = 0;
        mName = null;
        mSearchName = searchName;
        mSearchBarcode = searchBarcode;
        mGroup = group;
        mProjectFinder = new ProjectItemFinder(index);
        mItems = null;
        mCurrentDateTime = null;
        mRealTimeDateTime = null;
        mTaxDiscountPercent = null;
        mTax2 = null;
        mIsAllowNoPrice = false;
        mCharset = null;
    }

    /**
     * フォーマットを構築します。
     *
     * @param file フォーマットを格納したファイル
     * @param searchName 検索用名称
     * @param searchBarcode 検索用バーコード
     * @param index Index
     */
    public Format(File file, String searchName, String searchBarcode, Index index) {
        super(file);
        mIdNumber = 0;
        mName = null;
        mSearchName = searchName;
        mSearchBarcode = searchBarcode;
        mGroup = null;
        mProjectFinder = new ProjectItemFinder(index);
        mItems = null;
        mCurrentDateTime = null;
        mRealTimeDateTime = null;
        mTaxDiscountPercent = null;
        mTax2 = null;
        mIsAllowNoPrice = false;
        mCharset = null;
    }

    /**
     * フォーマットを構築します。
     *
     * @param file フォーマットを格納したファイル
     * @param searchName 検索用名称
     * @param searchBarcode 検索用バーコード
     * @param group グループ
     * @param index Index
     */
    public Format(File file, String searchName, String searchBarcode, String group, Index index) {
        super(file);
        mIdNumber = 0;
        mName = null;
        mSearchName = searchName;
        mSearchBarcode = searchBarcode;
        mGroup = group;
        mProjectFinder = new ProjectItemFinder(index);
        mItems = null;
        mCurrentDateTime = null;
        mRealTimeDateTime = null;
        mTaxDiscountPercent = null;
        mTax2 = null;
        mIsAllowNoPrice = false;
        mCharset = null;
    }

    /**
     * Makes a copy whose mutable parts do not follow this format's later changes. Items and
     * Calendars get fresh copies. Fields not reassigned below, such as mProjectFinder and
     * mCharset, keep whatever super.clone put into the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Format copy = (Format) super.clone();
        if (mItems == null) {
            copy.mItems = null;
        } else {
            // A new finder bound to the copy is made so that each cloned item looks up other items
            // in the copy's list rather than in this format's list. If mItems were shared instead,
            // a value set on the copy would also show on the original.
            FormatItemFinder finder = new FormatItemFinder(copy);
            copy.mItems = new ArrayList<FormatItem>();
            for (FormatItem item : mItems) {
                FormatItem itemCopy = (FormatItem) item.clone();
                itemCopy.setFormatFinder(finder);
                copy.mItems.add(itemCopy);
            }
        }
        // Calendar is mutable, so the copy gets its own instance. Changing the copy's date then
        // leaves this format's date as it was. A null date stays null and keeps the "use the
        // current time" behaviour.
        if (mCurrentDateTime == null) {
            copy.mCurrentDateTime = null;
        } else {
            copy.mCurrentDateTime = (Calendar) mCurrentDateTime.clone();
        }
        if (mRealTimeDateTime == null) {
            copy.mRealTimeDateTime = null;
        } else {
            copy.mRealTimeDateTime = (Calendar) mRealTimeDateTime.clone();
        }
        return copy;
    }

    /**
     * When neither a number nor a name can be found (number 0 and name null), the superclass text
     * is used. Otherwise the result looks like "[12] Sale", built by the static toString.
     */
    @Override
    public String toString() {
        int idNumber = getIdNumber();
        String name = getName();
        if ((idNumber == 0) && (name == null)) {
            return super.toString();
        }
        return toString(idNumber, name);
    }

    /**
     * The caches are cleared before the file is read again. Without this, getItems, getCharset and
     * the date and tax getters would keep returning values built from the previous file contents.
     */
    @Override
    public void load() throws IOException, InvalidXMLDocumentException {
        // キャッシュクリア
        mItems = null;
        mCharset = null;
        mCurrentDateTime = null;
        mRealTimeDateTime = null;
        mTaxDiscountPercent = null;
        mTax2 = null;
        mIsAllowNoPrice = false;
        // 親クラスの読みこみ
        super.load();
    }

    /**
     * フォーマットの番号を返します。
     *
     * @return フォーマットの番号
     */
    public int getIdNumber() {
        // A number read from the file data takes priority over the one set through setIdNumber.
        // The set value is returned only while getFileData returns null.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return mIdNumber;
        }
        return data.getIdNumber();
    }

    /**
     * フォーマットの番号を設定時の値で返します。
     *
     * @return フォーマットの番号
     */
    public int getSettingIdNumber() {
        // Ignores the file data and returns only what setIdNumber stored, which is 0 if it was
        // never set. getSettingIdNumberComparator sorts by this value.
        return mIdNumber;
    }

    /**
     * フォーマットの番号を設定します。
     *
     * @param idNumber フォーマットの番号
     */
    void setIdNumber(int idNumber) {
        // Package-private setter. Its value shows through getIdNumber only when no file data is
        // present.
        mIdNumber = idNumber;
    }

    /**
     * フォーマットの名称を返します。
     *
     * @return フォーマットの名称
     */
    public String getName() {
        // Same priority as getIdNumber: the file data's name wins, and the name given to setName
        // is returned only while getFileData returns null.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return mName;
        }
        return data.getName();
    }

    /**
     * フォーマットの名称を設定時の値で返します。
     *
     * @return フォーマットの名称
     */
    public String getSettingName() {
        // Returns only what setName stored, null if it was never set, whatever the file data
        // holds.
        return mName;
    }

    /**
     * フォーマットの名称を設定します。
     *
     * @param name フォーマットの名称
     */
    void setName(String name) {
        mName = name;
    }

    /**
     * 外税率を返します。
     *
     * @return 外税率
     */
    public BigDecimal getTaxDiscountPercent() {
        // 設定時の値
        if (mTaxDiscountPercent == null) {
            // The priority is the reverse of getIdNumber: a value given to setTaxDiscountPercent
            // wins over the file data. The file data is consulted only while no value has been
            // set. The result is null when neither is available.
            FormatFileData data = (FormatFileData) getFileData();
            if (data == null) {
                return null;
            }
            return data.getTaxDiscountPercent();
        }
        return mTaxDiscountPercent;
    }

    /**
     * 外税2(消費税)を返します。
     *
     * @return 外税2 (消費税)
     */
    public BigDecimal getTax2() {
        // 設定時の値
        if (mTax2 == null) {
            // Same priority as getTaxDiscountPercent: the value from setTax2 first, then the file
            // data's value, then null.
            FormatFileData data = (FormatFileData) getFileData();
            if (data == null) {
                return null;
            }
            return data.getTax2();
        }
        return mTax2;
    }

    /**
     * 外税率を設定します。
     *
     * @param taxDiscountPercent 外税率
     */
    public void setTaxDiscountPercent(BigDecimal taxDiscountPercent) {
        // Passing null drops the override, so the next getTaxDiscountPercent call returns the file
        // data's value again.
        mTaxDiscountPercent = taxDiscountPercent;
    }

    /**
     * 外税2(消費税)を設定します。
     *
     * @param tax2 外税2(消費税)
     */
    public void setTax2(BigDecimal tax2) {
        // As with setTaxDiscountPercent, null restores the file data's value.
        mTax2 = tax2;
    }

    /**
     * 設定が有効な場合、true
     * 
     * @return 設定が有効な場合、true
     */
    public boolean isAllowNoPrice() {
        // The value survives only until the next load, which sets it to false.
        return mIsAllowNoPrice;
    }

    /**
     * 設定を有効にする場合trueを設定します
     * 
     * @param isAllowNoPrice 設定が有効な場合、true
     */
    public void setAllowNoPrice(boolean isAllowNoPrice) {
        mIsAllowNoPrice = isAllowNoPrice;
    }
    
    /**
     * 設定から0円印字するかどうかを判定します。
     * 
     * @return 0円印字を行う場合、true
     */
    public boolean isZeroPricePrinting() {
        // Without file data the answer is false, so zero-price printing is off until a file
        // supplies the setting.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return false;
        }
        return data.isZeroPricePrinting();
    }

    /**
     * 設定から可変ラベルかどうかを判定します。
     * 
     * @return 可変サイズラベルの場合、true
     */
    public boolean isVariableSize() {
        // Without file data the label is treated as fixed size.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return false;
        }
        return data.isVariableSize();
    }

    /**
     * 定型長を返します。
     * 
     * @return 定型長（未設定の場合0）
     */
    public int getHeight() {
        // Negative values from the file data are clamped, so -5 becomes 0. Callers get 0 both when
        // the length is unset and when it is negative.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return 0;
        }
        return Math.max(0, data.getHeight());
    }

    /**
     * 定型幅を返します。
     * 
     * @return 定型幅（未設定の場合0）
     */
    public int getWidth() {
        // Same clamping as getHeight: a width of -1 in the file data is returned as 0.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return 0;
        }
        return Math.max(0, data.getWidth());
    }

    /**
     * 検索用名称を返します。
     *
     * @return 検索用名称
     */
    public String getSearchName() {
        return mSearchName;
    }

    /**
     * 検索用バーコードを返します。
     *
     * @return 検索用バーコード
     */
    public String getSearchBarcode() {
        return mSearchBarcode;
    }

    /**
     * グループを返します。
     *
     * @return グループ
     */
    public String getGroup() {
        return mGroup;
    }

    /**
     * 印字速度設定を取得します。
     * 
     * @return 印字速度設定
     */
    public SpeedSettings getSpeedSettings() {
        // Returns the first SpeedSettings item in file order. Any later ones are ignored. Returns
        // null when items are missing or none match.
        List<FormatItem> items = getItems();
        if (items != null) {
            for (FormatItem item : items) {
                if (item instanceof SpeedSettings) {
                    return (SpeedSettings) item;
                }
            }
        }
        return null;
    }

    /**
     * 印字濃度設定を取得します。
     * 
     * @return 印字濃度設定
     */
    public DepthSettings getDepthSettings() {
        // First DepthSettings item in file order, or null.
        List<FormatItem> items = getItems();
        if (items != null) {
            for (FormatItem item : items) {
                if (item instanceof DepthSettings) {
                    return (DepthSettings) item;
                }
            }
        }
        return null;
    }

    /**
     * 位置補正を取得します。
     * 
     * @return 位置補正
     */
    public PositionCorrectionSettings getPositionCorrectionSettings() {
        // First PositionCorrectionSettings item in file order, or null.
        List<FormatItem> items = getItems();
        if (items != null) {
            for (FormatItem item : items) {
                if (item instanceof PositionCorrectionSettings) {
                    return (PositionCorrectionSettings) item;
                }
            }
        }
        return null;
    }
    
    /**
     * シートカットを取得します。
     * 
     * @return シートカット
     */
    public SheetCutSettings getSheetCutSettings() {
        // First SheetCutSettings item in file order, or null.
        List<FormatItem> items = getItems();
        if (items != null) {
            for (FormatItem item : items) {
                if (item instanceof SheetCutSettings) {
                    return (SheetCutSettings) item;
                }
            }
        }
        return null;
    }

    /**
     * 排出切断を取得します。
     * 
     * @return 排出切断
     */
    public EjectionCutSettings getEjectionCutSettings() {
        // First EjectionCutSettings item in file order, or null.
        List<FormatItem> items = getItems();
        if (items != null) {
            for (FormatItem item : items) {
                if (item instanceof EjectionCutSettings) {
                    return (EjectionCutSettings) item;
                }
            }
        }
        return null;
    }

    /**
     * ラベル間ギャップ（上下）を返します。
     * 
     * @return ラベル間ギャップ（上下）
     */
    public int getLabelGapV() {
        // Clamped to 0 or more, like getHeight. It is also 0 without file data.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return 0;
        }
        return Math.max(0, data.getLabelGapV());
    }

    /**
     * ラベル間ギャップ（左）を返します。
     * 
     * @return ラベル間ギャップ（左）
     */
    public int getLabelGapL() {
        // Left gap, clamped to 0 or more.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return 0;
        }
        return Math.max(0, data.getLabelGapL());
    }

    /**
     * ラベル間ギャップ（右）を返します。
     * 
     * @return ラベル間ギャップ（右）
     */
    public int getLabelGapR() {
        // Right gap, clamped to 0 or more.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return 0;
        }
        return Math.max(0, data.getLabelGapR());
    }

    /**
     * コーナーRの設定を返します。
     * 
     * @return 角丸にする場合true
     */
    public boolean isCornerRadious() {
        // Without file data the corners are square.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return false;
        }
        return data.isCornerRadious();
    }

    /**
     * 印字方向を返します。
     * 
     * @return 印字方向
     */
    public PrintDirectionType getPrintDirection() {
        // Without file data the direction is FORWARD. Otherwise the file's stored value is mapped
        // through PrintDirectionType.valueOfFileData.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return PrintDirectionType.FORWARD;
        }
        return PrintDirectionType.valueOfFileData(data.getPrintDirection());
    }

    /**
     * 入力するフィールドを取得します。
     * 
     * @return 入力するフィールド
     */
    public List<FieldEntry> getInputFieldEntries() {
        // Null here means there are no items at all. An empty list means items exist but none is
        // an input FieldEntry. setInputFieldEntryValues relies on this difference. The list keeps
        // file order, which the positional setter uses as the index of each value.
        List<FormatItem> items = getItems();
        if (items == null) {
            return null;
        }
        List<FieldEntry> input = new ArrayList<FieldEntry>();
        for (FormatItem item : items) {
            if (item instanceof FieldEntry) {
                FieldEntry field = (FieldEntry) item;
                if (field.isInputItem()) {
                    input.add(field);
                }
            }
        }
        return input;
    }

    /**
     * プリセットするフィールドを取得します。
     * 
     * @return プリセットするフィールド
     */
    public List<FieldEntry> getPresetFieldEntries() {
        // Same null and empty rules as getInputFieldEntries, but it keeps the FieldEntry items
        // whose isSetPresetDataItem is true.
        List<FormatItem> items = getItems();
        if (items == null) {
            return null;
        }
        List<FieldEntry> input = new ArrayList<FieldEntry>();
        for (FormatItem item : items) {
            if (item instanceof FieldEntry) {
                FieldEntry field = (FieldEntry) item;
                if (field.isSetPresetDataItem()) {
                    input.add(field);
                }
            }
        }
        return input;
    }
    
    /**
     * 入力するフィールドと表示文字を取得します。
     * 
     * @return フィールドと表示文字
     */
    public List<FormatItem> getInputFieldEntriesAndDisplays() {
        // Mixes two kinds of item in one file-ordered list: FieldEntry items that report
        // isInputDisplayItem, and Display items.
        List<FormatItem> items = getItems();
        if (items == null) {
            return null;
        }
        List<FormatItem> input = new ArrayList<FormatItem>();
        // getItems is called again here, but the first call has already filled mItems, so both
        // calls return the same cached list.
        for (FormatItem item : getItems()) {
            if (item instanceof FieldEntry) {
                FieldEntry field = (FieldEntry) item;
                if (field.isInputDisplayItem()) {
                    input.add(item);
                }
            } else if (item instanceof Display) {
                input.add(item);
            }
        }
        return input;
    }
    
    /**
     * 日付時刻フィールドがあるかどうかを判定します。
     * 
     * @return フィールドがある場合true
     */
    public boolean isDateTimeField() {
        // True as soon as any item is a DateTimeFieldEntry. False without items.
        List<FormatItem> items = getItems();
        if (items == null) {
            return false;
        }
        for (FormatItem item : items) {
            if (item instanceof DateTimeFieldEntry) {
                return true;
            }
        }
        return false;
    }

    /**
     * 印字項目を返します。
     * 
     * @return 印字項目
     */
    public List<PrintItem> getPrintItems() {
        // Returns null without items, otherwise every PrintItem in file order.
        List<FormatItem> items = getItems();
        if (items == null) {
            return null;
        }
        List<PrintItem> print = new ArrayList<PrintItem>();
        for (FormatItem item : items) {
            if (item instanceof PrintItem) {
                print.add((PrintItem) item);
            }
        }
        return print;
    }
    
    /**
     * 印字履歴設定を返します。
     * 
     * @return 印字履歴設定
     */
    public PrintHistory getPrintHistory() {
        // First PrintHistory item in file order, or null.
        List<FormatItem> items = getItems();
        if (items != null) {
            for (FormatItem item : items) {
                if (item instanceof PrintHistory) {
                    return (PrintHistory) item;
                }
            }
        }
        return null;
    }

    /**
     * 入力してもらうフィールドの入力値をセットします。
     * 
     * @param inputValues 入力値（値が無いものはnull）
     * @throws FieldValueException フィールドに値を設定できない場合
     * @throws InputCheckException 入力内容のチェックに失敗した場合
     */
    public void setInputFieldEntryValues(List<String> inputValues) throws InputCheckException, FieldValueException {
        // A null list is a caller error and raises IllegalArgumentException, whereas a missing
        // item list raises FieldValueException below.
        if (inputValues == null) {
            String message = String.format(ExceptionMessages.getArgumentIsNullString(), "inputValues");
            throw new IllegalArgumentException(message);
        }
        // Values are matched to this list by index, so value 0 goes to the first input field in
        // file order.
        List<FieldEntry> fields = getInputFieldEntries();
        if (fields == null) {
            String message = ExceptionMessages.getFormatNotLoadedString();
            throw new FieldValueException(message);
        }
        int length = fields.size();
        int valuesLength = inputValues.size();
        // More values than input fields are refused before anything is set. For example, 3 input
        // fields with 4 values fail, and 3 goes into the message. Fewer values are allowed.
        if (length < valuesLength) {
            String message = String.format(ExceptionMessages.getInputValueTooMuchString(), length);
            throw new FieldValueException(message);
        }
        // Fields are set one by one. If the third value fails, the first two fields keep their new
        // values. Fields past the last value are left as they were, and a null value is passed to
        // setValue as it is.
        for (int index = 0; index < valuesLength; index++) {
            String value = inputValues.get(index);
            FieldEntry field = fields.get(index);
            try {
                field.setValue(value);
            } catch (InputCheckException exception) {
                exception.printStackTrace();
                String format;
                // The message format is picked by position: indexes 0, 1 and 2 get their own
                // wording, and any later index uses the general one. For example, index 4 uses the
                // nth-item format with the number 5.
                switch (index) {
                case 0:
                    format = ExceptionMessages.getInputErrorAt1stItemString();
                    break;
                case 1:
                    format = ExceptionMessages.getInputErrorAt2ndItemString();
                    break;
                case 2:
                    format = ExceptionMessages.getInputErrorAt3rdItemString();
                    break;
                default:
                    format = ExceptionMessages.getInputErrorAtNthItemString();
                    break;
                }
                // The position is shown 1-based: index 0 is reported as item 1, together with the
                // field name and the original message.
                String message = String.format(format, index + 1, field.getFieldName(), exception.getMessage());
                throw new InputCheckException(message, exception);
            } catch (FieldValueException exception) {
                exception.printStackTrace();
                String format;
                switch (index) {
                case 0:
                    format = ExceptionMessages.getInputErrorAt1stItemString();
                    break;
                case 1:
                    format = ExceptionMessages.getInputErrorAt2ndItemString();
                    break;
                case 2:
                    format = ExceptionMessages.getInputErrorAt3rdItemString();
                    break;
                default:
                    format = ExceptionMessages.getInputErrorAtNthItemString();
                    break;
                }
                String message = String.format(format, index + 1, field.getFieldName(), exception.getMessage());
                throw new InputCheckException(message, exception);
            }
        }
    }

    /**
     * 入力してもらうフィールドの入力値をセットします。
     * 
     * @param inputValues 入力値（名称と値のペア）
     * @throws FieldValueException フィールドに値を設定できない場合
     * @throws InputCheckException 入力内容のチェックに失敗した場合
     */
    public void setInputFieldEntryValues(Map<String, String> inputValues) throws InputCheckException,
            FieldValueException {
        // Map version of the setter: entries are matched to input fields by field name instead of
        // position.
        if (inputValues == null) {
            String message = String.format(ExceptionMessages.getArgumentIsNullString(), "inputValues");
            throw new IllegalArgumentException(message);
        }
        List<FieldEntry> fields = getInputFieldEntries();
        if (fields == null) {
            String message = ExceptionMessages.getFormatNotLoadedString();
            throw new FieldValueException(message);
        }
        // Keys are handled in the map's own iteration order. Earlier keys stay set if a later one
        // fails.
        for (String name : inputValues.keySet()) {
            // A null key is matched against field names as the empty string.
            if (name == null) {
                name = "";
            }
            boolean found = false;
            // Only the first input field with a matching name receives the value. The break stops
            // the search, so a second field with the same name is not set.
            for (FieldEntry field : fields) {
                if (name.equals(field.getFieldName())) {
                    found = true;
                    String value = inputValues.get(name);
                    try {
                        field.setValue(value);
                    } catch (InputCheckException exception) {
                        exception.printStackTrace();
                        String message = String.format(ExceptionMessages.getInputErrorAtNamedItemString(), field
                                .getFieldName(), exception.getMessage());
                        throw new InputCheckException(message, exception);
                    } catch (FieldValueException exception) {
                        String message = String.format(ExceptionMessages.getInputErrorAtNamedItemString(), field
                                .getFieldName(), exception.getMessage());
                        throw new InputCheckException(message, exception);
                    }
                    break;
                }
            }
            // A key that names no input field stops processing with a FieldValueException. Keys
            // handled before it remain applied.
            if (!found) {
                String message = String.format(ExceptionMessages.getNoInputEntryString(), name);
                throw new FieldValueException(message);
            }
        }
    }

    /**
     * フォーマットの番号と名称を文字列にします。
     * 
     * @param idNumber フォーマットの番号
     * @param name フォーマットの名称
     * @return フォーマットの番号と名称を表す文字列
     */
    static String toString(int idNumber, String name) {
        // Gives "[7] Label" for (7, "Label") and just "[7]" when the name is null.
        String value = "[" + Integer.toString(idNumber) + "]";
        if (name != null) {
            value += " " + name;
        }
        return value;
    }

    /**
     * プロジェクトからデータベースを検索するためのFinderを返します。
     * 
     * @return プロジェクトからデータベースを検索するためのFinder
     */
    ProjectItemFinder getProjectFinder() {
        // The same finder is handed to every item that getItems creates. In a clone it is whatever
        // super.clone left in the copy.
        return mProjectFinder;
    }

    /**
     * 使用する文字セットの名称を返します。
     * 
     * @return 使用する文字セットの名称
     */
    String getEncodingName() {
        // Null when there is no file data. Charset.forName then rejects null with an
        // IllegalArgumentException, which getCharset does not catch.
        FormatFileData data = (FormatFileData) getFileData();
        if (data == null) {
            return null;
        }
        return data.getEncoding();
    }

    /**
     * 使用する文字セットを返します。
     * 標準でサポートされない場合は、IBM00858の文字セットで補います。
     * 
     * @return 文字セット。
     * @throws IllegalCharsetNameException 文字セットの名称が不正である場合。
     * @throws UnsupportedCharsetException 文字セットがサポートされていない場合。
     */
    public Charset getCharset() throws IllegalCharsetNameException, UnsupportedCharsetException {
        // The charset is looked up once and cached until load clears it. The IBM00858 fallback is
        // tried only when the platform reports the name as unsupported. An
        // IllegalCharsetNameException from a malformed name is not caught and goes straight to the
        // caller.
        if (mCharset == null) {
            String charsetName = getEncodingName();
            try {
                mCharset = Charset.forName(charsetName);
            } catch (UnsupportedCharsetException exception) {
                // IBM858
                if (mCharset == null) {
                    // The fallback matches the file's encoding name against the fallback charset's
                    // canonical name with String.equals, then against its alias set with contains.
                    // Other names leave mCharset null.
                    IBM00858Charset charset = new IBM00858Charset();
                    String actualName = charset.name();
                    Set<String> aliases = charset.aliases();
                    if (actualName.equals(charsetName)) {
                        mCharset = charset;
                    } else if (aliases != null) {
                        if (aliases.contains(charsetName)) {
                            mCharset = charset;
                        }
                    }
                }
                // 見つからなかった場合
                if (mCharset == null) {
                    // No fallback matched, so the original UnsupportedCharsetException is rethrown
                    // and mCharset stays null. The next call will try the whole lookup again.
                    throw exception;
                }
            }
        }
        return mCharset;
    }

    /**
     * フォーマットの項目を返します。
     * 初めて呼び出されたときに、ファイルデータから項目を生成します。
     * 
     * @return フォーマットの項目
     */
    ArrayList<FormatItem> getItems() {
        // Items are built only when nothing is cached and file data exists. Without data the
        // result is null, and nothing is cached, so a later call after data appears can still
        // build the list. Once built, the list is reused until load sets mItems to null.
        FormatFileData data = (FormatFileData) getFileData();
        if ((mItems == null) && (data != null)) {
            mItems = new ArrayList<FormatItem>();
            // One finder over this format is shared by all new items, letting each one resolve the
            // others in this same list.
            FormatItemFinder itemFinder = new FormatItemFinder(this);
            // Each file entry is matched by its type to one FormatItem class. Entries of any type
            // not listed below are skipped without error. The list keeps the file's order, which
            // the first-match settings getters and the positional input setter depend on.
            for (FileData item : data.getItems()) {
                if (item instanceof FormatCommandFileData) {
                    Command formatItem = new Command((FormatCommandFileData) item, itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatVariableSizeCommandFileData) {
                    VariableSizeCommand formatItem = new VariableSizeCommand((FormatVariableSizeCommandFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatTextDataFileData) {
                    TextData formatItem = new TextData((FormatTextDataFileData) item, itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatBinaryDataFileData) {
                    BinaryData formatItem = new BinaryData((FormatBinaryDataFileData) item, itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatSpeedSettingsFileData) {
                    SpeedSettings formatItem = new SpeedSettings((FormatSpeedSettingsFileData) item, itemFinder,
                            mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatDepthSettingsFileData) {
                    DepthSettings formatItem = new DepthSettings((FormatDepthSettingsFileData) item, itemFinder,
                            mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatPositionCorrectionSettingsFileData) {
                    PositionCorrectionSettings formatItem = new PositionCorrectionSettings(
                            (FormatPositionCorrectionSettingsFileData) item, itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatSheetCutSettingsFileData) {
                    SheetCutSettings formatItem = new SheetCutSettings((FormatSheetCutSettingsFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatEjectionCutSettingsFileData) {
                    EjectionCutSettings formatItem = new EjectionCutSettings((FormatEjectionCutSettingsFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatTextFieldEntryFileData) {
                    TextFieldEntry formatItem = new TextFieldEntry((FormatTextFieldEntryFileData) item, itemFinder,
                            mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatBarcodeFieldEntryFileData) {
                    BarcodeFieldEntry formatItem = new BarcodeFieldEntry((FormatBarcodeFieldEntryFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatPriceFieldEntryFileData) {
                    PriceFieldEntry formatItem = new PriceFieldEntry((FormatPriceFieldEntryFileData) item, itemFinder,
                            mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatDateTimeFieldEntryFileData) {
                    DateTimeFieldEntry formatItem = new DateTimeFieldEntry((FormatDateTimeFieldEntryFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatSequenceFieldEntryFileData) {
                    SequenceFieldEntry formatItem = new SequenceFieldEntry((FormatSequenceFieldEntryFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatTableFieldEntryFileData) {
                    TableFieldEntry formatItem = new TableFieldEntry((FormatTableFieldEntryFileData) item, itemFinder,
                            mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatGraphicFieldEntryFileData) {
                    GraphicFieldEntry formatItem = new GraphicFieldEntry((FormatGraphicFieldEntryFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatBinaryFieldEntryFileData) {
                    BinaryFieldEntry formatItem = new BinaryFieldEntry((FormatBinaryFieldEntryFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatQuantityFieldEntryFileData) {
                    QuantityFieldEntry formatItem = new QuantityFieldEntry((FormatQuantityFieldEntryFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatPresetNumberFieldEntryFileData) {
                    PresetNumberFieldEntry formatItem = new PresetNumberFieldEntry(
                            (FormatPresetNumberFieldEntryFileData) item, itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatPresetNameFieldEntryFileData) {
                    PresetNameFieldEntry formatItem = new PresetNameFieldEntry((FormatPresetNameFieldEntryFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatPrinterNoFieldEntryFileData) {
                    PrinterNoFieldEntry formatItem = new PrinterNoFieldEntry((FormatPrinterNoFieldEntryFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatDisplayFileData) {
                    Display formatItem = new Display((FormatDisplayFileData) item, itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatTextFieldValueFileData) {
                    TextFieldValue formatItem = new TextFieldValue((FormatTextFieldValueFileData) item, itemFinder,
                            mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatGraphicFieldValueFileData) {
                    GraphicFieldValue formatItem = new GraphicFieldValue((FormatGraphicFieldValueFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatBinaryFieldValueFileData) {
                    BinaryFieldValue formatItem = new BinaryFieldValue((FormatBinaryFieldValueFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatFieldLengthFileData) {
                    FieldLength formatItem = new FieldLength((FormatFieldLengthFileData) item, itemFinder,
                            mProjectFinder);
                    mItems.add(formatItem);
                } else if (item instanceof FormatPrintHistoryFileData) {
                    PrintHistory formatItem = new PrintHistory((FormatPrintHistoryFileData) item,
                            itemFinder, mProjectFinder);
                    mItems.add(formatItem);
                }
            }
        }
        // This is the cached list itself, not a copy, so callers in the package that modify it
        // change what every other getter sees.
        return mItems;
    }

    /**
     * Factory used by the superclass. The getters in this class cast getFileData to
     * FormatFileData, so they expect the object made here.
     */
    @Override
    protected XMLFormatFileData createFileData() {
        return new FormatFileData();
    }

    /**
     * 現在日時を返します。
     * 現在日時が設定されていない場合は、現在時刻を返します。
     * 
     * @return 現在日時
     */
    public Calendar getCurrentDateTime() {
        // Without a set date, each call returns a new Calendar for the moment of the call. So two
        // calls can differ.
        if (mCurrentDateTime == null) {
            return Calendar.getInstance();
        }
        // A clone is returned so callers cannot change the stored date through the returned
        // object.
        return (Calendar) mCurrentDateTime.clone();
    }

    /**
     * 現在日時を設定します。
     * 
     * @param currentDateTime 現在日時
     */
    public void setCurrentDateTime(Calendar currentDateTime) {
        // The given Calendar is stored as it is, not copied. Null goes back to using the time of
        // each call.
        mCurrentDateTime = currentDateTime;
    }

    /**
     * 現在時刻を返します。
     * 現在時刻が設定されていない場合は、現在日時を返します。
     * 
     * @return 現在時刻
     */
    public Calendar getRealTimeDateTime() {
        // Fallback chain: the set real-time value, else the set current date, else the time of the
        // call. With neither set, it behaves like getCurrentDateTime.
        if (mRealTimeDateTime == null) {
            return getCurrentDateTime();
        }
        return (Calendar) mRealTimeDateTime.clone();
    }

    /**
     * 現在時刻を設定します。
     * 
     * @param realTimeDateTime 現在時刻
     */
    public void setRealTimeDateTime(Calendar realTimeDateTime) {
        // Stored as given. Null makes getRealTimeDateTime follow getCurrentDateTime again.
        mRealTimeDateTime = realTimeDateTime;
    }

    /**
     * フォーマットの番号でソートするためのComparatorを返します。
     * 
     * @return フォーマットの番号でソートするためのComparator
     */
    static Comparator<Format> getIdNumberComparator() {
        // Orders by getIdNumber, so a number read from file data is used when present. Formats
        // numbered 3 and 7 compare as 3 - 7 = -4, putting 3 first.
        return new Comparator<Format>() {

            /*
             * (非 Javadoc)
             * 
             * @see java.util.Comparator#compare(java.lang.Object,
             *      java.lang.Object)
             */
            @Override
            public int compare(Format f1, Format f2) {
                return f1.getIdNumber() - f2.getIdNumber();
            }
        };
    }

    /**
     * フォーマットの番号(設定時の値)でソートするためのComparatorを返します。
     * 
     * @return フォーマットの番号(設定時の値)でソートするためのComparator
     */
    static Comparator<Format> getSettingIdNumberComparator() {
        // Orders by the number given to setIdNumber and ignores file data. Formats that were never
        // given a number all count as 0.
        return new Comparator<Format>() {

            /*
             * (非 Javadoc)
             * 
             * @see java.util.Comparator#compare(java.lang.Object,
             *      java.lang.Object)
             */
            @Override
            public int compare(Format f1, Format f2) {
                return f1.getSettingIdNumber() - f2.getSettingIdNumber();
            }
        };
    }

    /**
     * 検索用名称でソートするためのComparatorを返します。
     * 
     * @return 検索用名称でソートするためのComparator
     */
    static Comparator<Format> getSearchNameComparator() {
        // Orders by search name, then by getIdNumber when the names are equal, so formats with the
        // same name still get a fixed order.
        return new Comparator<Format>() {

            /*
             * (非 Javadoc)
             * 
             * @see java.util.Comparator#compare(java.lang.Object,
             *      java.lang.Object)
             */
            @Override
            public int compare(Format f1, Format f2) {
                String s1 = f1.getSearchName();
                // A null search name is treated as the empty string, so it sorts before any
                // non-empty name.
                if (s1 == null) {
                    s1 = "";
                }
                String s2 = f2.getSearchName();
                if (s2 == null) {
                    s2 = "";
                }
                int difference = s1.compareTo(s2);

                // 文字列が同じであれば番号で比較する
                if (difference == 0) {
                    // Equal names fall back to the number: "Tea" numbered 9 comes after "Tea"
                    // numbered 2.
                    return f1.getIdNumber() - f2.getIdNumber();
                }
                return difference;
            }
        };
    }

    /**
     * 検索用バーコードで比較するためのComparatorを返します。
     * 
     * @return 検索用バーコードで比較するためのComparator
     */
    static Comparator<Format> getSearchBarcodeComparator() {
        // Same scheme as the search-name comparator, using the search barcode: null counts as the
        // empty string and ties are broken by getIdNumber.
        return new Comparator<Format>() {

            /*
             * (非 Javadoc)
             * 
             * @see java.util.Comparator#compare(java.lang.Object,
             *      java.lang.Object)
             */
            @Override
            public int compare(Format f1, Format f2) {
                String s1 = f1.getSearchBarcode();
                if (s1 == null) {
                    s1 = "";
                }
                String s2 = f2.getSearchBarcode();
                if (s2 == null) {
                    s2 = "";
                }
                int difference = s1.compareTo(s2);

                // 文字列が同じであれば番号で比較する
                if (difference == 0) {
                    // Equal barcodes are ordered by number, so "490" numbered 1 comes before "490"
                    // numbered 4.
                    return f1.getIdNumber() - f2.getIdNumber();
                }
                return difference;
            }
        };
    }

}
