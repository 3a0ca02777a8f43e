package pelvatia.kdc.sdk;

public final class R {
	private R() {}
}
