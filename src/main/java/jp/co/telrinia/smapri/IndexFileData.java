/*
 * Parses an index XML document through SAX callbacks, collecting project, printer, input-device
 * and target settings, two preset file paths, and lists of format, category, table and font
 * entries. startElement and endElement route each element by its depth and the names of its
 * ancestors. Depth 1 is the contents root, depth 2 holds scalar values and elements with
 * attributes, and depth 3 holds preset paths and list entries. Text values are captured by pairing
 * startElementValue on open with endElementValue on close. Each list entry is handed to a fresh
 * child object through startChildElement and collected from endChildElement.
 */
package jp.co.telrinia.smapri;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class IndexFileData extends XMLFormatFileData {

	/** シリアルバージョンID */
	private static final long serialVersionUID = -2552122114872273018L;

	/** ファイルのルートエレメント名 */
	private static final String ELEMENT_NAME_ROOT = "contents";

	/** プロジェクト名エレメント */
	private static final String ELEMENT_NAME_PROJECT_NAME = "projectName";
	/** 業務利用かを表すエレメント */
	private static final String ELEMENT_NAME_COMMERCIAL_USE = "commercialUse";
	/** プリンタエレメント */
	private static final String ELEMENT_NAME_PRINTER = "printer";
	/* 入力装置エレメント */
	private static final String ELEMENT_NAME_INPUT_DEVICE = "inputDevice";
	/* SBPLバージョンエレメント */
	private static final String ELEMENT_NAME_SBPL_VERSION = "SBPLVersion";
	/* ターゲット名エレメント */
	private static final String ELEMENT_NAME_TARGET_NAME = "targetName";
	/* ターゲットバージョンエレメント */
	private static final String ELEMENT_NAME_TARGET_VERSION = "targetVersion";
	/* フォーマット設定ファイルリストエレメント */
	private static final String ELEMENT_NAME_FORMATS = "formats";
	/* カテゴリ設定ファイルリストエレメント */
	private static final String ELEMENT_NAME_CATEGORIES = "categories";
	/* テーブルリストエレメント */
	private static final String ELEMENT_NAME_TABLES = "tables";
	/* フォントリストエレメント */
	private static final String ELEMENT_NAME_FONTS = "fonts";

	/*  プリセット */
	private static final String ELEMENT_NAME_PRESETS = "presets";
	/** プリセットテーブルファイル名 */
	private static final String ELEMENT_PRESET_TABLE_NAME_ROOT = "presetTable";
	/** プリセット対応（その他コードタイプの検索） */
	private static final String ELEMENT_PRESET_SUPPORT_SEARCH_NAME_ROOT = "presetSupportSearchBarcode";

	/** 分解能属性 */
	private static final String ATTRIBUTE_NAME_PRINTER_RESOLUTION = "resolution";
	/** オートカット属性 */
	private static final String ATTRIBUTE_NAME_AUTO_EJECTION_CUT = "autoEjectionCut";
	/** 入力装置バージョン属性 */
	private static final String ATTRIBUTE_NAME_INPUT_DEVICE_VERSION = "version";
	/** 入力装置ZeroPadding属性 */
	private static final String ATTRIBUTE_NAME_INPUT_DEVICE_ALLOW_ZERO_PADDING_TABLE_REGISTRATION_NO = "allowZeroPaddingTableRegistrationNo";
	/** プリンタ MaxHeight属性 */
	private static final String ATTRIBUTE_NAME_PRINTER_MAX_HEIGHT = "maxHeight";
	/** カテゴリ属性（カテゴリのサブ階層設定） */
	private static final String ATTRIBUTE_NAME_CATEGORY_RECURSIVE_COUNT = "recursiveCount";

	/** プロジェクト名 */
	private String mProjectName;
	/** 業務利用かどうか */
	private boolean mCommercialUse;
	/** プリンタ名 */
	private String mPrinter;
	/** 分解能 */
	private int mResolution;
	/** オートカット有効化 */
	private boolean mAutoEjectionCut;
	/** 入力装置 */
	private String mInputDevice;
	/** 入力装置バージョン */
	private String mInputDeviceVersion;


	/** 入力装置ZeroPadding */
	private boolean mAllowZeroPaddingTableRegistrationNo;
	/** プリンタMaxHeight */
	private int mMaxHeight;
	/** SBPLバージョン */
	private String mSBPLVersion;
	/** ターゲット名 */
	private String mTargetName;
	/** ターゲットバージョン */
	private String mTargetVersion;

	/** カテゴリ属性（カテゴリのサブ階層設定） */
	private int mCategoryRecursiveCount;

	/** フォーマットリスト */
	private ArrayList<IndexFormatFileData> mFormats;
	/** カテゴリリスト */
	private ArrayList<IndexCategoryFileData> mCategories;
	/** テーブルリスト */
	private ArrayList<IndexTableFileData> mTables;
	/** フォントリスト */
	private ArrayList<IndexFontFileData> mFonts;

	/**
	 * Stays null until a presetTable element under presets is closed; getIsPresetTableFile treats
	 * null and empty alike, so an empty presetTable element counts as no preset file.
	 */
	private String mPresetTableFilePathName;// プリセットテーブルファイルのパス
	private String mPresetSupportSearchBarcodeFilePathName;// プリセット対応ファイルのパス

	/**
	 * Sets the values an index may omit, so getters return these when an element or attribute is
	 * absent: auto-cut starts enabled, numbers start at 0, the project name is null and the other
	 * strings are empty. The two preset paths are left null.
	 */
	public IndexFileData() {
		super();
		mProjectName                               = null;
		mCommercialUse                             = false;
		mPrinter                                   = "";
		mResolution                                = 0;
		mAutoEjectionCut                           = true;
		mInputDevice                               = "";
		mInputDeviceVersion                        = "";
		mAllowZeroPaddingTableRegistrationNo       = false;
		mMaxHeight								   = 0;
		mSBPLVersion                               = "";
		mTargetName                                = "";
		mTargetVersion                             = "";
		// -1 marks that no recursiveCount was read; loadCategoryAttributes overwrites it only when
		// the attribute parses as an int.
		mCategoryRecursiveCount                    = -1;
		mFormats                                   = new ArrayList<>();
		mCategories                                = new ArrayList<>();
		mTables                                    = new ArrayList<>();
		mFonts                                     = new ArrayList<>();
	}

	/* (非 Javadoc)
	 * @see jp.co.telrinia.smapri.XMLFormatFileData#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The four lists are emptied at each document start, so a reused object does not keep
		// entries from an earlier parse.
		mFormats.clear();
		mCategories.clear();
		mTables.clear();
		mFonts.clear();
	}

	/* (非 Javadoc)
	 * @see jp.co.telrinia.smapri.XMLFormatFileData#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Super runs first, so the nesting count already includes this element; depth 1 is the
		// root itself.
		super.startElement(uri, localName, qName, attributes);
		int nest = getNestedElementCount();
		if (nest == 1) {
			// Root attributes are read only when the outermost element is named contents.
			if (localName.equals(ELEMENT_NAME_ROOT)) {
				loadRootAttributes(attributes);
			}
		} else if (nest == 2) {
			// Depth-2 elements are handled only under a contents root; under any other root they
			// are ignored.
			if (getElementLocalName(0).equals(ELEMENT_NAME_ROOT)) {
				if (localName.equals(ELEMENT_NAME_PROJECT_NAME)) {
					startElementValue();
				} else if (localName.equals(ELEMENT_NAME_COMMERCIAL_USE)) {
					startElementValue();
				} else if (localName.equals(ELEMENT_NAME_PRINTER)) {
					// Printer attributes must be read here, because SAX passes attributes only on
					// open; the element's text, read on close, becomes the printer name.
					loadPrinterAttributes(attributes);
					startElementValue();
				} else if (localName.equals(ELEMENT_NAME_INPUT_DEVICE)) {
					// Version and zero-padding flags come from attributes read here; the element's
					// text, read on close, becomes the input device name.
					loadInputDeviceAttributes(attributes);
					startElementValue();
				} else if (localName.equals(ELEMENT_NAME_SBPL_VERSION)) {
					startElementValue();
				} else if (localName.equals(ELEMENT_NAME_TARGET_NAME)) {
					startElementValue();
				} else if (localName.equals(ELEMENT_NAME_TARGET_VERSION)) {
					startElementValue();
				} else if (localName.equals(ELEMENT_NAME_CATEGORIES)) {
					// categories carries only the recursiveCount attribute; its category children
					// are handled at depth 3.
					loadCategoryAttributes(attributes);
				}
			}
		} else if (nest == 3) {
			// Index 0 is the root and index 1 is the depth-2 parent, which decides how this
			// depth-3 element is read.
			String level1 = getElementLocalName(0);
			String level2 = getElementLocalName(1);
			if (level1.equals(ELEMENT_NAME_ROOT)) {
				// Preset paths are text values under presets; other element names at this depth
				// capture nothing.
				if (level2.equals(ELEMENT_NAME_PRESETS)) {
					if (localName.equals(ELEMENT_PRESET_TABLE_NAME_ROOT)) {
						startElementValue();
					} else if(localName.equals(ELEMENT_PRESET_SUPPORT_SEARCH_NAME_ROOT)){
						startElementValue();
					}
				}

				else if (level2.equals(ELEMENT_NAME_FORMATS)) {
					if (localName.equals("format")) {
						// A new child object receives this element's events until the matching
						// endChildElement; elements under formats with other names are skipped.
						startChildElement(uri, localName, qName, attributes, new IndexFormatFileData());
					}
				} else if (level2.equals(ELEMENT_NAME_CATEGORIES)) {
					if (localName.equals("category")) {
						startChildElement(uri, localName, qName, attributes, new IndexCategoryFileData());
					}
				} else if (level2.equals(ELEMENT_NAME_TABLES)) {
					if (localName.equals("table")) {
						startChildElement(uri, localName, qName, attributes, new IndexTableFileData());
					}
				} else if (level2.equals(ELEMENT_NAME_FONTS)) {
					if (localName.equals("font")) {
						startChildElement(uri, localName, qName, attributes, new IndexFontFileData());
					}
				}
			}
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.telrinia.smapri.XMLFormatFileData#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The depth is read before super.endElement runs, so it matches the numbering startElement
		// used for the same element after its own super call.
		int nest = getNestedElementCount();
		if (nest == 2) {
			if (getElementLocalName(0).equals(ELEMENT_NAME_ROOT)) {
				if (localName.equals(ELEMENT_NAME_PROJECT_NAME)) {
					// Each branch closes the capture begun by the same-named branch in
					// startElement, so the two sets of names must stay in step.
					mProjectName = endElementValue();
				} else if (localName.equals(ELEMENT_NAME_COMMERCIAL_USE)) {
					mCommercialUse = FileData.toBoolean(endElementValue());
				} else if (localName.equals(ELEMENT_NAME_PRINTER)) {
					mPrinter = endElementValue();
				} else if (localName.equals(ELEMENT_NAME_INPUT_DEVICE)) {
					mInputDevice = endElementValue();
				} else if (localName.equals(ELEMENT_NAME_SBPL_VERSION)) {
					mSBPLVersion = endElementValue();
				} else if (localName.equals(ELEMENT_NAME_TARGET_NAME)) {
					mTargetName = endElementValue();
				} else if (localName.equals(ELEMENT_NAME_TARGET_VERSION)) {
					mTargetVersion = endElementValue();
				}
			}
		} else if (nest == 3) {
			String level1 = getElementLocalName(0);
			String level2 = getElementLocalName(1);
			if (level1.equals(ELEMENT_NAME_ROOT)) {
				if (level2.equals(ELEMENT_NAME_PRESETS)) {
					if (localName.equals(ELEMENT_PRESET_TABLE_NAME_ROOT)) {
						// Stored as read; the getIsExist-style checks treat an empty element the
						// same as a missing one.
						mPresetTableFilePathName = endElementValue();
					} else if(localName.equals(ELEMENT_PRESET_SUPPORT_SEARCH_NAME_ROOT)) {
						mPresetSupportSearchBarcodeFilePathName = endElementValue();
					}
				}

				else if (level2.equals(ELEMENT_NAME_FORMATS)) {
					if (localName.equals("format")) {
						// The cast holds because startElement created an IndexFormatFileData for a
						// format element under formats; entries are appended in document order.
						IndexFormatFileData data = (IndexFormatFileData)endChildElement(uri, localName, qName);
						mFormats.add(data);
					}
				} else if (level2.equals(ELEMENT_NAME_CATEGORIES)) {
					if (localName.equals("category")) {
						IndexCategoryFileData data = (IndexCategoryFileData)endChildElement(uri, localName, qName);
						mCategories.add(data);
					}
				} else if (level2.equals(ELEMENT_NAME_TABLES)) {
					if (localName.equals("table")) {
						IndexTableFileData data = (IndexTableFileData)endChildElement(uri, localName, qName);
						mTables.add(data);
					}
				} else if (level2.equals(ELEMENT_NAME_FONTS)) {
					if (localName.equals("font")) {
						IndexFontFileData data = (IndexFontFileData)endChildElement(uri, localName, qName);
						mFonts.add(data);
					}

				}
			}
		}
		super.endElement(uri, localName, qName);
	}

	public String getProjectName() {
		return mProjectName;
	}

	public boolean isCommercialUse() {
		return mCommercialUse;
	}

	public String getPrinter() {
		return mPrinter;
	}

	public int getResolution() {
		return mResolution;
	}

	public boolean isAutoEjectionCut() {
		return mAutoEjectionCut;
	}

	public int getMaxHeight() {
		return mMaxHeight;
	}

	public String getSBPLVersion() {
		return mSBPLVersion;
	}

	/**
	 * Prefers the input device text and falls back to targetName when it is null or empty; for
	 * example, an empty inputDevice with targetName "A" returns "A".
	 */
	public String getTargetName() {
		if(mInputDevice == null){
			return mTargetName;
		}else if(mInputDevice.length() <= 0){
			return mTargetName;
		}else {
			return mInputDevice;
		}
	}

	/**
	 * Uses the same fallback as getTargetName, preferring the inputDevice version attribute over
	 * the targetVersion element.
	 */
	public String getTargetVersion() {
		if(mInputDeviceVersion == null){
			return mTargetVersion;
		}else if(mInputDeviceVersion.length() <= 0){
			return mTargetVersion;
		}else {
			return mInputDeviceVersion;
		}
	}

	public boolean isAllowZeroPaddingTableRegistrationNo() {
		return mAllowZeroPaddingTableRegistrationNo;
	}

	public int getCategoryRecursiveCount() {
		return mCategoryRecursiveCount;
	}

	public boolean getIsPresetTableFile() {
		// nullでなく空でない場合にtrue,nullまたは空の場合にfalseを返す
		return ((null != mPresetTableFilePathName) && (!mPresetTableFilePathName.isEmpty()));
	}

	public boolean getIsExistPresetSupportSearchBarcodeFile(){
		//nullでなく空でない場合にtrue,nullまたは空の場合にfalseを返す
		return ((null != mPresetSupportSearchBarcodeFilePathName) && (!mPresetSupportSearchBarcodeFilePathName.isEmpty()));
	}

	public String getPresetTableFilePathName(){
		return mPresetTableFilePathName;
	}

	public String getPresetSupportSearchBarcodeFilePathName(){
		return mPresetSupportSearchBarcodeFilePathName;
	}

	/**
	 * Returns the field itself, not a copy, so callers see the parsed list and any change they
	 * make to it.
	 */
	public List<IndexFormatFileData> getFormats(){
		return mFormats;
	}

	public List<IndexTableFileData> getTables(){
		return mTables;
	}

	public List<IndexFontFileData> getFonts(){
		return mFonts;
	}

	public List<IndexCategoryFileData> getCategories(){
		return mCategories;
	}

	/**
	 * Unknown attributes are ignored. A resolution or maxHeight that isn't a plain int, such as
	 * "300dpi", throws NumberFormatException, which is swallowed so the earlier value, 0 by
	 * default, stays.
	 */
	protected void loadPrinterAttributes(Attributes attributes) {
		int length = attributes.getLength();
		for(int ii = 0; ii < length; ii++) {
			String attrName = attributes.getLocalName(ii);
			String attrValue = attributes.getValue(ii);
			if (attrName.equals(ATTRIBUTE_NAME_PRINTER_RESOLUTION)) {
				try {
					mResolution = Integer.parseInt(attrValue);
				} catch (NumberFormatException ignored) {
				}

			} else if (attrName.equals(ATTRIBUTE_NAME_AUTO_EJECTION_CUT)) {
				mAutoEjectionCut = FileData.toBoolean(attrValue);
			} else if (attrName.equals(ATTRIBUTE_NAME_PRINTER_MAX_HEIGHT)) {
				try {
					mMaxHeight = Integer.parseInt(attrValue);
				} catch (NumberFormatException ignored) {
				}
				
			}
		}
	}

	protected void loadInputDeviceAttributes(Attributes attributes) {
		int length = attributes.getLength();
		for(int ii = 0; ii < length; ii++) {
			String attrName = attributes.getLocalName(ii);
			String attrValue = attributes.getValue(ii);
			if (attrName.equals(ATTRIBUTE_NAME_INPUT_DEVICE_VERSION)) {
				// Stored even when empty; getTargetVersion then falls back to targetVersion.
				mInputDeviceVersion = attrValue;
			} else if (attrName.equals(ATTRIBUTE_NAME_INPUT_DEVICE_ALLOW_ZERO_PADDING_TABLE_REGISTRATION_NO)) {
				mAllowZeroPaddingTableRegistrationNo = FileData.toBoolean(attrValue);
			}
		}
	}

	/**
	 * Only recursiveCount is read; a value that isn't an int leaves the -1 default in place.
	 */
	protected void loadCategoryAttributes(Attributes attributes) {
		int length = attributes.getLength();
		for (int ii = 0; ii < length; ii++) {
			String attrName = attributes.getLocalName(ii);
			String attrValue = attributes.getValue(ii);
			if (attrName.equals(ATTRIBUTE_NAME_CATEGORY_RECURSIVE_COUNT)) {
				try {
					mCategoryRecursiveCount = Integer.parseInt(attrValue);
				} catch (NumberFormatException e) {
					// 何もしない
				}
			}
		}
	}
}
