/*
 * Configures Guice so that every injected EncryptedSharedPreferences is obtained from
 * EncryptedPreferencesProvider instead of being constructed directly.
 */
package com.welvolin.directdrive;

import com.welvolin.directdrive.persistence.EncryptedPreferencesProvider;
import com.welvolin.directdrive.persistence.EncryptedSharedPreferences;
import com.google.inject.AbstractModule;

public class RoboGuiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(EncryptedSharedPreferences.class).toProvider(EncryptedPreferencesProvider.class);
    }
}
