// Part of the engine stand-in (see Engine): NativeGameLib's natives, recorded and answered.
package com.taltatia.standin;

import android.content.res.AssetManager;
import android.os.Bundle;

import com.taltatia.mortar.NativeGameLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeGameLib.class)
public class ShadowNativeGameLib {
    @Implementation
    protected static int GLESVersion() {
        Engine.record("GLESVersion");
        return Engine.glesVersion;
    }

    @Implementation
    protected static void InitFileManager(String apkPath, String saveRoot, String cacheRoot, String externalRoot, boolean useExpansionFiles) {
        Engine.record("InitFileManager", apkPath, saveRoot, cacheRoot, externalRoot, useExpansionFiles);
    }

    @Implementation
    protected static boolean InitOpenSLSoundManager(AssetManager assetManager) {
        // Records only whether an asset manager came in, not the manager itself.
        Engine.record("InitOpenSLSoundManager", assetManager != null);
        return Engine.openSLAvailable;
    }

    @Implementation
    protected static void InitJavaSoundManager() {
        Engine.record("InitJavaSoundManager");
    }

    @Implementation
    protected static void InitDeviceProperties() {
        Engine.record("InitDeviceProperties");
    }

    @Implementation
    protected static void SystemInit(int width, int height, String language) {
        Engine.record("SystemInit", width, height, language);
    }

    @Implementation
    protected static void GameInit() {
        Engine.record("GameInit");
    }

    @Implementation
    protected static boolean step() {
        Engine.record("step");
        // Does no game work; each frame just answers Engine.running, which is true by default.
        return Engine.running;
    }

    @Implementation
    protected static boolean gameRequestedQuit() {
        Engine.record("gameRequestedQuit");
        return Engine.quitRequested.getAndSet(false);
    }

    @Implementation
    protected static boolean gameRequestedRestart() {
        Engine.record("gameRequestedRestart");
        return Engine.restartRequested.getAndSet(false);
    }

    @Implementation
    protected static void onResume(byte[] pixels, int width, int height, boolean hasAlpha) {
        Engine.record("onResume", pixels, width, height, hasAlpha);
    }

    @Implementation
    protected static boolean onResumeStep() {
        Engine.record("onResumeStep");
        synchronized (Engine.class) {
            // Counts down a budget: with resumeSteps 2 this gives true, true, then false, and the
            // field keeps falling below zero, so later calls stay false.
            return Engine.resumeSteps-- > 0;
        }
    }

    @Implementation
    protected static void onPause() {
        Engine.record("onPause");
    }

    @Implementation
    protected static void saveOnExit() {
        Engine.record("saveOnExit");
    }

    @Implementation
    protected static boolean trySaveOnExit(int timeoutMilliseconds) {
        Engine.record("trySaveOnExit", timeoutMilliseconds);
        // The timeout is recorded but not waited on; the answer is Engine.saveSucceeds at once.
        return Engine.saveSucceeds;
    }

    @Implementation
    protected static void keyEvent(int keyCode, boolean down, boolean canceled, int deviceId) {
        Engine.record("keyEvent", keyCode, down, canceled, deviceId);
    }

    @Implementation
    protected static void motionEvent(int deviceId, int axis, float x, float y) {
        Engine.record("motionEvent", deviceId, axis, x, y);
    }

    @Implementation
    protected static void touchEvent(int action, long eventTime, int pointerId, float x, float y, float pressure, float size) {
        Engine.record("touchEvent", action, eventTime, pointerId, x, y, pressure, size);
    }

    @Implementation
    protected static void onGameControllerAttach(int deviceId, String name) {
        Engine.record("onGameControllerAttach", deviceId, name);
    }

    @Implementation
    protected static void onGameControllerDetach(int deviceId) {
        Engine.record("onGameControllerDetach", deviceId);
    }

    @Implementation
    protected static void onFocusLost() {
        Engine.record("onFocusLost");
    }

    @Implementation
    protected static void onFocusRetrieved() {
        Engine.record("onFocusRetrieved");
    }

    @Implementation
    protected static void pauseAudioSL() {
        Engine.record("pauseAudioSL");
    }

    @Implementation
    protected static void resumeAudioSL() {
        Engine.record("resumeAudioSL");
    }

    @Implementation
    protected static void keyboardUpdateText(String text, int selectStart, int selectEnd, int composeStart, int composeEnd) {
        Engine.record("keyboardUpdateText", text, selectStart, selectEnd, composeStart, composeEnd);
    }

    @Implementation
    protected static boolean keyboardProcessDone() {
        Engine.record("keyboardProcessDone");
        return Engine.doneAccepted;
    }

    @Implementation
    protected static void keyboardProcessCancelled() {
        Engine.record("keyboardProcessCancelled");
    }

    @Implementation
    protected static void confirmQuitRequest(boolean quit) {
        Engine.record("confirmQuitRequest", quit);
    }

    @Implementation
    protected static long CreateMessage(String type, String from, String to) {
        // Ids count up from 1 after Engine.reset. The Add calls and DispatchMessage below record
        // any id they are given, without checking that it was created or not yet dispatched.
        long id = Engine.nextMessageId();
        Engine.record("CreateMessage", type, from, to, id);
        return id;
    }

    @Implementation
    protected static void AddIntValueToMessage(long messageId, String key, long value) {
        Engine.record("AddIntValueToMessage", messageId, key, value);
    }

    @Implementation
    protected static void AddDoubleValueToMessage(long messageId, String key, double value) {
        Engine.record("AddDoubleValueToMessage", messageId, key, value);
    }

    @Implementation
    protected static void AddStringValueToMessage(long messageId, String key, String value) {
        Engine.record("AddStringValueToMessage", messageId, key, value);
    }

    @Implementation
    protected static void DispatchMessage(long messageId) {
        Engine.record("DispatchMessage", messageId);
    }

    @Implementation
    protected static void PushRegisterSuccess(String registrationId) {
        Engine.record("PushRegisterSuccess", registrationId);
    }

    @Implementation
    protected static void PushReceived(Bundle extras, boolean appActive) {
        Engine.record("PushReceived", extras, appActive);
    }

    @Implementation
    protected static void LaunchedFromUrl(String url) {
        Engine.record("LaunchedFromUrl", url);
    }

    @Implementation
    protected static void SetStartupTexture(byte[] pixels, int width, int height, boolean hasAlpha) {
        Engine.record("SetStartupTexture", pixels, width, height, hasAlpha);
    }

    @Implementation
    protected static void onViewInsetsUpdated(int left, int right, int top, int bottom) {
        Engine.record("onViewInsetsUpdated", left, right, top, bottom);
    }
}
