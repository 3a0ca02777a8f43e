package pelvatia.kdc.sdk;

/**
 * Holds the settings for a partial-data request: a starting position, a length and the action to
 * apply.
 */
public class KDCPartialDataOptions {

    private int startingPosition;
    private int length;
    private KDCConstants.PartialDataAction dataAction;

    /**
     * Values are stored without range checks, so zero, negative or null values are kept as given.
     */
    public KDCPartialDataOptions(int startingPosition, int length, KDCConstants.PartialDataAction dataAction){
        this.startingPosition = startingPosition;
        this.length = length;
        this.dataAction = dataAction;
    }

    /**
     * Get the desired partial data action
     * @return Data action selection
     */
    public KDCConstants.PartialDataAction GetDataAction() {
        return dataAction;
    }

    /**
     * Get the desired length of data
     * @return length of desired data
     */
    public int GetLength() {
        return length;
    }

    /**
     * Get the starting position for data
     * @return starting position of desired data
     */
    public int GetStartingPosition() {
        return startingPosition;
    }

    /**
     * Sets the desired data action
     * @param dataAction Desired partial data action
     */
    public void SetDataAction(KDCConstants.PartialDataAction dataAction) {
        this.dataAction = dataAction;
    }

    /**
     * Sets the desired length
     * @param length Desired length
     */
    public void SetLength(int length) {
        this.length = length;
    }

    /**
     * Sets the desired starting position
     * @param startingPosition Desired starting position
     */
    public void SetStartingPosition(int startingPosition) {
        this.startingPosition = startingPosition;
    }

    /**
     * Returns a string representing the object's values
     * @return String representation of the object
     */
    @Override
    public String toString(){
        // For example, start 3 and length 5 give "... Start position: 3 Length: 5" after the
        // action name.
        return  "Data Action: " + dataAction + " Start position: " + startingPosition + " Length: " + length;
    }
}
