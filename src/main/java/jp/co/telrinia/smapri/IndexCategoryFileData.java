/*
 * Builds a tree of categories from XML whose root element is category, acting as a SAX handler.
 * Nested category elements become child IndexCategoryFileData objects and format elements become
 * IndexFormatFileData objects, both parsed through the base class's child delegation. Preset
 * elements add preset numbers to this object. The refer flag is raised by a numeric presetNumber,
 * a format with a positive id, a sub-category whose own flag is set, or the add methods; it is set
 * false only by deleteRefer.
 */
package jp.co.telrinia.smapri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class IndexCategoryFileData extends FileData implements Serializable {
    private static final long serialVersionUID = -5910113893329424067L;

    public static final String ELEMENT_NAME_ROOT = "category";
    public static final String ELEMENT_NAME_ROOT_PRESET = "preset";

    private static final String ATTRIBUTE_NAME_NAME = "name";
    private static final String ATTRIBUTE_NAME_PRESET = "presetNumber";

    private String mName = "";
    private ArrayList<IndexCategoryFileData> mSubCategories = new ArrayList<IndexCategoryFileData>();
    private ArrayList<IndexFormatFileData> mFormats = new ArrayList<IndexFormatFileData>();
    private ArrayList<Integer> mPresets = new ArrayList<Integer>();
    private boolean mIsRefer = false;

    public IndexCategoryFileData() {
    }

    @Override
    public void startDocument() throws SAXException {
        // Clears the collected lists before a parse; mName and mIsRefer keep their values.
        super.startDocument();
        mSubCategories.clear();
        mFormats.clear();
        mPresets.clear();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
 
        int depth = this.getNestedElementCount();
        // Depth 1 is the document root; depth 2 covers its direct children, which are handled only
        // when that root is category.
        if (depth == 1) {
            if (localName.equals(IndexCategoryFileData.ELEMENT_NAME_ROOT)) {
                this.loadRootAttributes(atts);
            }
        } else if ((depth == 2) && (this.getElementLocalName(0).equals(IndexCategoryFileData.ELEMENT_NAME_ROOT))) {
            if (localName.equals(IndexCategoryFileData.ELEMENT_NAME_ROOT)) {
                startChildElement(namespaceURI, localName, qName, atts, new IndexCategoryFileData());
            } 
            else if (localName.equals("format")) {
                startChildElement(namespaceURI, localName, qName, atts, new IndexFormatFileData());
            } 
            else if (localName.equals(IndexCategoryFileData.ELEMENT_NAME_ROOT_PRESET)) {
                // A preset element's attributes are read into this object, so its presetNumber,
                // and a name if present, land here rather than on a child.
                loadRootAttributes(atts);
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        FileData 	delegate;
        int			depth = this.getNestedElementCount();
        
        // Runs before super.endElement, matching the depth test used when the child started; the
        // finished child is stored and its refer flag is lifted into this category.
        if ((depth == 2) && (this.getElementLocalName(0).equals(IndexCategoryFileData.ELEMENT_NAME_ROOT))) {
            if (localName.equals(IndexCategoryFileData.ELEMENT_NAME_ROOT)) {
                delegate = endChildElement(namespaceURI, localName, qName);
                this.mSubCategories.add((IndexCategoryFileData) delegate);
                if (((IndexCategoryFileData) delegate).mIsRefer) {
                    mIsRefer = true;
                }
            } 
            else if (localName.equals("format")) {
                delegate = endChildElement(namespaceURI, localName, qName);
                this.mFormats.add((IndexFormatFileData)delegate);
                if (((IndexFormatFileData)delegate).getIdNumber() > 0) {
                    mIsRefer = true;
                }
            } 
            else if (localName.equals(IndexCategoryFileData.ELEMENT_NAME_ROOT_PRESET)) {
            }
        }
        super.endElement(namespaceURI, localName, qName);
    }

    @Override
    protected void loadRootAttributes(Attributes atts) {
        super.loadRootAttributes(atts);
        
        int length = atts.getLength();

        for (int i = 0; i < length; ++i) {
            String localName = atts.getLocalName(i);
            String attval = atts.getValue(i);
            try {
                if (localName.equals(IndexCategoryFileData.ATTRIBUTE_NAME_NAME)) {
                    mName = attval;
                }
                if (localName.equals(IndexCategoryFileData.ATTRIBUTE_NAME_PRESET)) {
                    // A non-numeric presetNumber throws in parseInt before anything is added, so
                    // it is skipped and does not set the refer flag.
                    this.mPresets.add(Integer.parseInt(attval));
                    mIsRefer = true;
                }
            } catch (NumberFormatException ex) { // attval が数字でない
            }
        }
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns the field itself, so changes made by callers affect this category.
     */
    public List<IndexCategoryFileData> getSubCategories() {
        return mSubCategories;
    }

    public void addSubCategories(IndexCategoryFileData category) {
        mIsRefer = true;
        mSubCategories.add(category);
    }

    public List<IndexFormatFileData> getFormats() {
        return mFormats;
    }

    public List<Integer> getPresetNumbers() {
        return mPresets;
    }

    public boolean getIsRefer() {
        return this.mIsRefer;
    }
    /**
     * Drops formats and presets and clears the flag; sub-categories are kept.
     */
    public void deleteRefer(){
        this.mIsRefer = false;
        this.mFormats.clear();
        this.mPresets.clear();
    }
    public void addRefer(String presetString) {
        try {
            // Same parsing rule as the presetNumber attribute: a non-numeric string changes
            // nothing.
            this.mPresets.add(Integer.parseInt(presetString));
            mIsRefer = true;
        } catch (NumberFormatException ex) { // presetString が数字でない
        }
    }
    public void addRefer() {
        mIsRefer = true;
    }
}
