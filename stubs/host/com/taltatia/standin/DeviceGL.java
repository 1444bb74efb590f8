// Plain stand-in for the device's GL driver (a renderer, not rebuilt here): GL10 and EGL10 objects
// that accept every call, hand out texture names, and offer a fixed set of EGL configs, so that the
// game's renderer and config chooser can run. Nothing is drawn, and the EGL stand-in makes no
// surfaces or contexts.
package com.taltatia.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public final class DeviceGL implements InvocationHandler {
    /** An EGL config of the stand-in driver, with its attributes. */
    public static final class Config extends EGLConfig {
        public final Map<Integer, Integer> attributes = new HashMap<>();

        public Config(int... attributePairs) {
            for (int i = 0; i + 1 < attributePairs.length; i += 2) {
                attributes.put(attributePairs[i], attributePairs[i + 1]);
            }
        }

        @Override
        public String toString() {
            return "Config" + attributes;
        }
    }

    private static final int ES1_ES2 = 1 | 4;

    /**
     * The configs the driver offers: 565 with depth 16, 8888 with depth 24 and stencil 8, 8888 with
     * no depth, 888 with depth 24.
     */
    public static final List<Config> CONFIGS = List.of(
            new Config(EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0,
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE, EGL10.EGL_RENDERABLE_TYPE, ES1_ES2),
            new Config(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 24, EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE,
                    EGL10.EGL_RENDERABLE_TYPE, ES1_ES2),
            new Config(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE, EGL10.EGL_RENDERABLE_TYPE, ES1_ES2),
            new Config(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 0,
                    EGL10.EGL_DEPTH_SIZE, 24, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE, EGL10.EGL_RENDERABLE_TYPE, ES1_ES2));

    private final List<String> mCalls = new ArrayList<>();
    private int mNextName = 1;

    private DeviceGL() {
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new DeviceGL());
    }

    /**
     * A class, not a proxy: loading EGL10 itself would start the framework's native EGL binding,
     * which has no library here.
     */
    public static EGL10 egl10() {
        return new Egl();
    }

    /** The names of the calls made on a GL10 from this class, in order. */
    public static List<String> calls(GL10 gl) {
        return ((DeviceGL) Proxy.getInvocationHandler(gl)).mCalls;
    }

    /** The configs with at least the sizes that the spec asks for, and its renderable type bits. */
    private static List<Config> matching(int[] spec) {
        List<Config> found = new ArrayList<>();
        for (Config config : CONFIGS) {
            boolean matches = true;
            // Each spec entry other than the renderable type only sets a minimum, and matches keep
            // list order. Real EGL also sorts them, putting larger colour buffers first. So a spec
            // asking red, green and blue sizes 5, 6, 5 matches all four configs here and gets the
            // 565 one first, where a real driver would list the 8-bit configs ahead of it.
            for (int i = 0; spec[i] != EGL10.EGL_NONE; i += 2) {
                int value = config.attributes.getOrDefault(spec[i], 0);
                matches &= spec[i] == EGL10.EGL_RENDERABLE_TYPE ? (value & spec[i + 1]) == spec[i + 1] : value >= spec[i + 1];
            }
            if (matches) {
                found.add(config);
            }
        }
        return found;
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        mCalls.add(name);
        switch (name) {
            case "glGenTextures": {
                int[] names = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) {
                    names[(int) args[2] + i] = mNextName++;
                }
                return null;
            }
            case "toString":
                return "DeviceGL";
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                break;
        }
        // Any other GL10 call is accepted with no effect: boolean results are true, int and float
        // results are zero, and the rest are null. So glGetString gives null, where a real driver
        // returns its vendor, renderer or version text.
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return true;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        return null;
    }

    private static final class Egl implements EGL10 {
        @Override
        public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] count) {
            List<Config> matching = matching(spec);
            count[0] = configs == null ? matching.size() : Math.min(size, matching.size());
            for (int i = 0; configs != null && i < count[0]; i++) {
                configs[i] = matching.get(i);
            }
            return true;
        }

        @Override
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            Integer found = ((Config) config).attributes.get(attribute);
            if (found != null) {
                value[0] = found;
            }
            return found != null;
        }

        @Override
        public int eglGetError() {
            // Always EGL_SUCCESS, unlike real EGL, which reports the last error, such as
            // EGL_BAD_ATTRIBUTE after a failed eglGetConfigAttrib.
            return EGL10.EGL_SUCCESS;
        }

        @Override
        public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
            return false;
        }

        @Override
        public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
            return null;
        }

        @Override
        public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
            return null;
        }

        @Override
        public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
            return null;
        }

        @Override
        public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
            return null;
        }

        @Override
        public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            return false;
        }

        @Override
        public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            return false;
        }

        @Override
        public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
            return eglChooseConfig(display, new int[] {EGL10.EGL_NONE}, configs, size, count);
        }

        @Override
        public EGLContext eglGetCurrentContext() {
            return null;
        }

        @Override
        public EGLDisplay eglGetCurrentDisplay() {
            return null;
        }

        @Override
        public EGLSurface eglGetCurrentSurface(int readDraw) {
            return null;
        }

        @Override
        public EGLDisplay eglGetDisplay(Object nativeDisplay) {
            // No display, where real EGL gives the default display; eglInitialize below likewise
            // fails where a real driver returns true.
            return null;
        }

        @Override
        public boolean eglInitialize(EGLDisplay display, int[] version) {
            return false;
        }

        @Override
        public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            return false;
        }

        @Override
        public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
            return false;
        }

        @Override
        public String eglQueryString(EGLDisplay display, int name) {
            return null;
        }

        @Override
        public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
            return false;
        }

        @Override
        public boolean eglReleaseThread() {
            return false;
        }

        @Override
        public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            return false;
        }

        @Override
        public boolean eglTerminate(EGLDisplay display) {
            return false;
        }

        @Override
        public boolean eglWaitGL() {
            return false;
        }

        @Override
        public boolean eglWaitNative(int engine, Object bindTarget) {
            return false;
        }
    }
}
