package pelvatia.kdc.sdk;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Track selection for the magnetic card reader, held as one bit per track in the last byte of
 * trackData.
 */
public class KDCMSRTrack {
    private byte[] trackData;

    /**
     * The track selection is a bitmask held in the last byte of the array, where a set bit
     * enables the corresponding track and a cleared bit disables it. <br>
     * Constructor
     * @param trackData Magnetic Stripe Track data
     */
    public KDCMSRTrack(byte[] trackData){
        // The array is kept as given, not copied, so Enable and Disable also change the caller's
        // array. Null or empty input becomes a single zero byte, meaning no track is selected.
        if(trackData != null && 0 < trackData.length) {
            this.trackData = trackData;
        }
        else{
            this.trackData = new byte[1];
            this.trackData[0] = 0x00;
        }
    }

    /**
     * Disables usage of the the selected track from magnetic card reader
     * @param track Track 1, 2 or 3
     */
    public void Disable(KDCConstants.MSRTrack track){
        Enable(track, false);
    }

    /**
     * Disables all available tracks of the magnetic card reader.
     */
    public void DisableAll(){
        for(KDCConstants.MSRTrack track : KDCConstants.MSRTrack.values()){
            Disable(track);
        }
    }

    /**
     * Enables usage of the the selected track from magnetic card reader
     * @param track Track 1, 2 or 3
     */
    public void Enable(KDCConstants.MSRTrack track){
        Enable(track, true);
    }

    /**
     * Enables all available tracks of the magnetic card reader.
     */
    public void EnableAll(){
        for(KDCConstants.MSRTrack track : KDCConstants.MSRTrack.values()){
            Enable(track);
        }
    }

    /**
     * Returns the available tracks of the magnetic card reader.
     * @return ArrayList of available tracks
     */
    public ArrayList<KDCConstants.MSRTrack> GetAvailableTracks(){
        ArrayList<KDCConstants.MSRTrack> tracks = new ArrayList<>();
        // Lists every MSRTrack constant regardless of the device, and returns a new list on each
        // call.
        tracks.addAll(Arrays.asList(KDCConstants.MSRTrack.values()));
        return tracks;
    }

    /**
     * Returns the magnetic card reader tracks that are currently enabled.
     * @return ArrayList of enabled tracks
     */
    public ArrayList<KDCConstants.MSRTrack> GetSelectedTracks(){

        ArrayList<KDCConstants.MSRTrack> selectedTracks = new ArrayList<>();
        // The result follows MSRTrack declaration order.
        for(KDCConstants.MSRTrack track : KDCConstants.MSRTrack.values()){
            if(IsEnabled(track)){
                selectedTracks.add(track);
            }
        }

        return selectedTracks;
    }

    /**
     * Returns the requested magnetic card reader track data.
     * @return Track data
     */
    public byte[] GetTracks(){
        return trackData;
    }

    /**
     * Tests to see if the given track is enabled
     * @param track Track 1, 2 or 3
     * @return <code>true</code> if enabled
     * @see #Enable(KDCConstants.MSRTrack)
     * @see #EnableAll()
     */
    public boolean IsEnabled(KDCConstants.MSRTrack track){
        // The bit comes from the track's ordinal, so reordering MSRTrack moves tracks to different
        // bits.
        byte trackMask = ByteUtils.bitMask(track.ordinal());
        return (trackData[trackData.length - 1] & trackMask) > 0;
    }

    /**
     * Tests to see if Track 1 is enabled
     * @return  <code>true</code> if enabled
     */
    public boolean IsTrack1Enabled() {
        return IsEnabled(KDCConstants.MSRTrack.TRACK1);
    }

    /**
     * Tests to see if Track 2 is enabled
     * @return <code>true</code> if enabled
     */
    public boolean IsTrack2Enabled() {
        return IsEnabled(KDCConstants.MSRTrack.TRACK2);
    }

    /**
     * Tests to see if Track 3 is enabled
     * @return  <code>true</code> if enabled
     */
    public boolean IsTrack3Enabled() {
        return IsEnabled(KDCConstants.MSRTrack.TRACK3);
    }

    /**
     * Sets the requested magnetic card reader track data.
     * @param tracks Tack data
     */
    public void SetTracks(byte[] tracks){
        // Unlike the constructor, this does not replace null or empty input. IsEnabled and Enable
        // need at least one byte and throw without it.
        this.trackData = tracks;
    }

    /**
     * Enables/disables the selected magnetic card reader track data.
     * @param track Magnetic card reader track data.
     * @param enable True to enable, false to disable
     */
    public void Enable(KDCConstants.MSRTrack track, boolean enable){
        // Only the selected bit of the last byte changes; other bits and earlier bytes stay as
        // they were.
        if(enable){
            trackData[trackData.length - 1] |= ByteUtils.bitMask(track.ordinal());
        }
        else{
            trackData[trackData.length - 1] &= ~ByteUtils.bitMask(track.ordinal());
        }

    }
}
