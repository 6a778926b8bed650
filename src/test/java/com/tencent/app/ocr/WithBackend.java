package com.tencent.app.ocr;

import org.junit.AfterClass;
import org.junit.Before;

import stubs.server.BackendServer;

/** Tests against the backend stand-in: fresh statics and the server up before each test, stopped after the class. */
public abstract class WithBackend {
    protected static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        TestSupport.resetStatics();
        backend = TestSupport.backend();
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }
}
