package kr.co.callalin.android.sns;

/** A sign-in provider, held by NXPProviderManager under its login type. */
public interface NPAuthPlugin {
}
