package com.tencent.app.ocr;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;

/** Tests against the OCR cloud stand-in: the cloud and the app's token before each test, the token forgotten after. */
public abstract class WithOcrCloud {
    @Before
    public void startCloud() throws Exception {
        TestSupport.resetStatics();
        OcrCloudSupport.startCloud();
    }

    @After
    public void forgetToken() throws Exception {
        OcrCloudSupport.forgetToken();
    }

    @AfterClass
    public static void stopCloud() {
        OcrCloudSupport.stopCloud();
    }
}
