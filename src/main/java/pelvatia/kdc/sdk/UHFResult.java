package pelvatia.kdc.sdk;

/**
 * Parameters of a UHF inventory request
 */
public class UHFResult {
    
    /** @hide */
    UHFResult() {}

    /** 
     * Parameters of an inventory request.
     */
    public static class QueryParameter {

        private int cycles;
        private int dr;
        private int sel;
        private int session;
        private int slotNum;
        private int target;
        private int tRext;

        /**
         * Values are stored exactly as passed, with no range check. Only code in this package can
         * build a QueryParameter.
         */
        QueryParameter( int dr, int cycles, int tRext,
                        int sel, int session, int target, int slotNum ) {
            this.dr = dr;
            this.cycles = cycles;
            this.tRext = tRext;
            this.sel = sel;
            this.session = session;
            this.target = target;
            this.slotNum = slotNum;
        }

        /** Returns the Cycles settings value (for inventory requests) */
        public int GetCycles() { return cycles; }

        /** Returns the DR settings value (for inventory requests) */
        public int GetDr() { return dr; }

        /** 
         * Returns the SEL settings value (for inventory requests).
         */
        public int GetSel() { return sel; }

        /**
         * Returns the Session settings value (for inventory requests).
         */
        public int GetSession() { return session; }

        /** Returns the Slot Number settings value (for inventory requests) */
        public int GetSlotNum() { return slotNum; }

        /** Returns the TRext settings value (for inventory requests) */
        public int GetTRext() { return tRext; }

        /** Returns the Target settings value (for inventory requests) */
        public int GetTarget() {return target;}
    }

    /**
     * Parameters of a select mask.
     */
    public static class SelectParameter {

        private int action;
        private int length;
        private byte[] maskData;
        private KDCConstants.UHFMemoryBank memoryBank;
        private int pointer;
        private int target;
        private boolean truncated;

        /**
         * maskData is stored by reference, not copied. GetMaskData returns the same array the
         * creator passed in, so changes to it show through.
         */
        SelectParameter( int target, int action, KDCConstants.UHFMemoryBank memoryBank,
                         int pointer, int length, byte[] maskData, boolean truncated ) {
            this.target = target;
            this.action = action;
            this.memoryBank = memoryBank;
            this.pointer = pointer;
            this.length = length;
            this.maskData = maskData;
            this.truncated = truncated;
        }

        /**
         * Returns the Action settings value (for select masks)
         */
        public int GetAction() {
            return action;
        }

        /**
         * Returns the Length settings value (for select masks)
         */
        public int GetLength() {
            return length;
        }

        /**
         * Returns the MaskData settings value (for select masks)
         */
        public byte[] GetMaskData() {
            return maskData;
        }

        /**
         * Returns the MemoryBank settings value (for select masks)
         */
        public KDCConstants.UHFMemoryBank GetMemoryBank() {
            return memoryBank;
        }

        /**
         * Returns the Pointer settings value (for select masks)
         */
        public int GetPointer() {
            return pointer;
        }

        /**
         * Returns the Target settings value (for select masks)
         */
        public int GetTarget() {
            return target;
        }

        /**
         * Returns the Truncate settings value (for select masks)
         */
        public boolean IsTruncated() {
            return truncated;
        }
    }

    /**
     * Each parameter stays null until its setter runs, and the matching getter returns null until
     * then.
     */
    private SelectParameter selectParameter;
    private QueryParameter queryParameter;

    /**
     * Package-private and unchecked: a later call replaces the earlier value, and null is
     * accepted.
     */
    void setSelectParameter( SelectParameter selectParameter ) {
        this.selectParameter = selectParameter;
    }

    void setQueryParameter( QueryParameter queryParameter ) {
        this.queryParameter = queryParameter;
    }

    /** 
     * Returns the {@link UHFResult.QueryParameter QueryParameter} object, 
     * which identifies the parameters of the inventory request.
     */
    public QueryParameter GetQueryParameter() {
        return queryParameter;
    }

    /** 
     * Returns the {@link UHFResult.SelectParameter SelectParameter} object, 
     * which identifies the select mask used in the inventory request.
     */
    public SelectParameter GetSelectParameter() {
        return selectParameter;
    }
}
