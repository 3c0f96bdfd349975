package uts.sdk.modules.hansScreenCapture;

public final class R {
	private R() {}
}
