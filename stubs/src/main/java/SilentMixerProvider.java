import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the sound device this machine lacks: one silent mixer whose Clip takes the data,
 * runs after start() and plays nothing. Registered in META-INF/services for the emulator
 * (javax.microedition.media.Manager asks javax.sound.sampled for a Clip); it is on the test and
 * start classpath only, not in the game's jar.
 */
public class SilentMixerProvider extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stub", "plays nothing", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO)
            throw new IllegalArgumentException("not this provider's mixer");
        return (Mixer) make(Mixer.class, new InvocationHandler() {
            public Object invoke(Object mixer, Method m, Object[] a) {
                if (m.getName().equals("getMixerInfo"))
                    return INFO;
                if (m.getName().equals("isLineSupported"))
                    return ((Line.Info) a[0]).getLineClass().isAssignableFrom(Clip.class);
                if (m.getName().equals("getLine"))
                    return make(Clip.class, new SilentClip());
                return plain(mixer, m, a);
            }
        });
    }

    /** A clip that reads its data and keeps running state, silently. */
    static class SilentClip implements InvocationHandler {
        boolean open, running;

        public Object invoke(Object clip, Method m, Object[] a) throws Exception {
            String n = m.getName();
            if (n.equals("open") && a != null && a.length == 1) {
                InputStream in = (InputStream) a[0];
                byte[] buf = new byte[4096];
                while (in.read(buf) > 0) {
                }
                open = true;
            } else if (n.equals("start") || n.equals("loop")) {
                running = open;
            } else if (n.equals("stop") || n.equals("close")) {
                running = false;
                open &= n.equals("stop");
            } else if (n.equals("isOpen")) {
                return open;
            } else if (n.equals("isRunning") || n.equals("isActive")) {
                return running;
            } else {
                return plain(clip, m, a);
            }
            return null;
        }
    }

    static Object make(Class type, InvocationHandler h) {
        return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class[] {type}, h);
    }

    // Object's own methods, and zero, false or null for whatever else the caller asks
    static Object plain(Object self, Method m, Object[] a) {
        if (m.getName().equals("equals"))
            return self == a[0];
        if (m.getName().equals("hashCode"))
            return System.identityHashCode(self);
        if (m.getName().equals("toString"))
            return "silent " + m.getDeclaringClass().getSimpleName();
        Class r = m.getReturnType();
        if (r == boolean.class)
            return Boolean.FALSE;
        if (r == int.class)
            return 0;
        if (r == long.class)
            return 0L;
        if (r == float.class)
            return 0f;
        return null;
    }
}
