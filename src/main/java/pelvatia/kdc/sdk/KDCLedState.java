package pelvatia.kdc.sdk;

/**
 * Describes the state of one LED; the setters only assign fields of this object.
 */
public class KDCLedState {

    private boolean on;
    private int rgb;
    private int brightness;
    private LEDId ledId;
    private LEDColor ledColor;

    public KDCLedState(LEDId ledId){
        // The LED starts off, with RED, brightness 0 and rgb 0.
        this.ledId = ledId;
        ledColor = LEDColor.RED;
    }

    /**
     * Current brightness of LED, 0-255
     * @return Brightness of LED, 0-255
     */
    public int getBrightness() {
        return brightness;
    }

    /**
     * Current color of the LED
     * @return Color of the LED
     */
    public LEDColor getColor() {
        return ledColor;
    }

    /**
     * LED id
     * @return LED id
     */
    public LEDId getId() {
        return ledId;
    }


    /**
     * Current color of LED expressed as RGB value
     * @return rgb RGB value of LED color
     */
    public int getRgb() { return rgb; }

    public boolean isOn() {
        return on;
    }

    /**
     * Brightness value
     * @param brightness LED brightness 0-255
     */
    public void setBrightness(int brightness) {
        // Keeps only the low 8 bits, so 256 becomes 0, 300 becomes 44 and -1 becomes 255.
        this.brightness = brightness & 0xff;
    }

    /**
     * LED Color
     * @param ledColor Color of the LED
     */
    public void setColor(LEDColor ledColor) {
        this.ledColor = ledColor;
    }

    /**
     * Sets the on state of the LED
     * @param on State of the LED
     */
    public void setOn(boolean on) {
        this.on = on;
    }

    /**
     * Sets the RGB color of the LED expressed as RGB value
     * @param rgb Color of the LED expressed as RGB value
     */
    public void setRgb(int rgb) {
        // Stored separately from ledColor; setting one does not update the other.
        this.rgb = rgb;
    }

    /**
     * Location of the LEDs
     */
    public enum LEDId {
        /**
         * Battery and charging status LED
         */
        LED_POWER,
        /**
         * Process signal 1
         */
        LED_PROCESS_1,
        /**
         * Process signal 2
         */
        LED_PROCESS_2,
        /**
         * Process signal 3
         */
        LED_PROCESS_3,

        /**
         * Process signal 4
         */
        LED_PROCESS_4,

        /**
         * Process signal 5
         */
        LED_PROCESS_5,

        /**
         * Bluetooth® LED
         */
        LED_BT_CONNECT
    }

    /**
     * Color of LED
     */
    public enum LEDColor {
        RED, GREEN, BLUE, CUSTOM
    }


    /**
     * LED control modes
     */
    public enum LEDControlMode{

        LED_CONTROL_MODE0,
        LED_CONTROL_MODE1,
        LED_CONTROL_MODE2;

        /**
         * Maps by declaration order, so 0 to 2 give MODE0 to MODE2. Any other value returns null,
         * and reordering the constants changes the mapping.
         */
        public static LEDControlMode GetMode(int value) {
            for (LEDControlMode mode : LEDControlMode.values()) {
                if (mode.ordinal() == value) {
                    return mode;
                }
            }
            return null;
        }
    }
}
