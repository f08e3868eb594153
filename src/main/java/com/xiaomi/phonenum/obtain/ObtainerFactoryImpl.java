package com.xiaomi.phonenum.obtain;

/**
 * Builds each obtainer type directly from its config and the handler. ObtainStrategy's iterator
 * calls one of these for each recognized method entry.
 */
public class ObtainerFactoryImpl extends ObtainerFactory {
    @Override
    public PhoneNumObtainer createDataObtainer(DataObtainer.Config config, ObtainHandler handler) {
        return new DataObtainer(config, handler);
    }

    @Override
    public PhoneNumObtainer createServerObtainer(ServerObtainer.Config config, ObtainHandler handler) {
        return new ServerObtainer(config, handler);
    }

    @Override
    public PhoneNumObtainer createSmsObtainer(SmsObtainer.Config config, ObtainHandler handler) {
        return new SmsObtainer(config, handler);
    }
}
