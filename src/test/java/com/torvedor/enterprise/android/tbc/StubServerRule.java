package com.torvedor.enterprise.android.tbc;

import android.content.Context;
import android.provider.Settings;

import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import keystore.standin.AndroidKeyStoreStandIn;

/**
 * What the tests against the replacement server share: the keystore stand-in, a device id, the
 * server with the app pointed at it; afterwards no reader is logged in and the server is stopped.
 */
public final class StubServerRule extends ExternalResource {

    private StubServer server;

    public StubServer server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        AndroidKeyStoreStandIn.install();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        server = StubServer.start(0);
        System.setProperty("tbc.api.base", server.baseUrl());
    }

    @Override
    protected void after() {
        LoginManager.INSTANCE.logout(RuntimeEnvironment.getApplication(), null, false);
        System.clearProperty("tbc.api.base");
        server.stop();
    }
}
