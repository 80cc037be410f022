package com.ke.riskplatform.dispose;

/** The picture-captcha (slide) step of a disposal run. */
public class DisposePictureCaptchaDialog {
}
