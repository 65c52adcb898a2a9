package project.android.legal_bank;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
