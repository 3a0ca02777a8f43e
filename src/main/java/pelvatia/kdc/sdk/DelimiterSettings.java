/*
 * Holds delimiter and framing options. By default data is semicolon-separated, records end with CR
 * LF, auto-send is on, and every other flag is off.
 */
package pelvatia.kdc.sdk;

public class DelimiterSettings {
	public KDCConstants.DataDelimiter dataDelimiter;
	public KDCConstants.RecordDelimiter recordDelimiter;
	public boolean addressEnabled;
	public boolean ackEnabled;
	public boolean escapeEnabled;
	public boolean autoSend;
	public boolean verbose;

	public DelimiterSettings()
	{
		this.dataDelimiter = KDCConstants.DataDelimiter.SEMICOLON;
		this.recordDelimiter = KDCConstants.RecordDelimiter.CRnLF;
		this.addressEnabled = false;
		this.ackEnabled = false;
		this.escapeEnabled = false;
		this.autoSend = true;
		this.verbose = false;
	}
}
